package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Shared base for member reference entries in the constant pool. Each one holds a class index and
 * a name-and-type index, and subclasses pass their own tag.
 */
public abstract class ConstantMemberRef extends ConstantInfo
{
	/**
	 * Индекс в ConstantPool элемента CONSTANT_Class,
	 * представляющего класс или интерфейс, которому принадлежит член класса.
	 */
	public int classIndex;

	/**
	 * Индекс в ConstantPool структуры CONSTANT_NameAndType.
	 */
	public int nameAndTypeIndex;

	/**
	 * Создает новый элемент ConstantPool.
	 * @param tag Тип структуры в ConstantPool.
	 * @param dis Источник данных класса.
	 * @throws IOException
	 */
	public ConstantMemberRef(byte tag, DataInputStream dis) throws IOException {
		// Java evaluates arguments left to right, so the class index is read before the
		// name-and-type index, matching the stream order.
		this(tag, dis.readUnsignedShort(), dis.readUnsignedShort());
	}

	/**
	 * Создает новый элемент ConstantPool.
	 * @param tag Тип структуры в ConstantPool.
	 */
	public ConstantMemberRef(byte tag, int classIndex, int nameAndTypeIndex) {
		super(tag);
		this.classIndex = classIndex;
		this.nameAndTypeIndex = nameAndTypeIndex;
	}

	/**
	 * Представляет этот MemberRef в виде строки.
	 * @return Строка, содержащая информацию об этом MemberRef.
	 */
	public final String toString() {
		// The indices follow ClassDumper.hexMode. Width 4 fits any 16-bit pool index, up to FFFF.
		return super.toString()
				+ "(class = "+ClassDumper.formatNumber(classIndex,4)
				+", name_and_type = "+ClassDumper.formatNumber(nameAndTypeIndex,4)
				+ ")";
	}
}
