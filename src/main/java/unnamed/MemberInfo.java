package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Элемент MemberInfo описывает поля и методы класса.
 */
public abstract class MemberInfo extends ClassElement {

	/**
	 * Индекс в массиве ConstantPool, который позволяет по адресу
	 * найти константу с информацией о имени.
	 */
	public int nameIndex;

	/**
	 * Индекс дескриптора в массиве ConstantPool.
	 */
	public int descriptorIndex;

	/**
	 * Число закрепленных за членом класса атрибутов.
	 */
	public int attributeCount;

    /**
     * Массив атрибутов члена класса.
     */
    public Attribute[] attributes;

    /**
	 * Массив различных констант для бинарного класса.
	 */
	public ConstantPool constantPool;

	/**
	 * Создает элемент, содержащий информацию о члене класса.
	 */
	public MemberInfo() {}

	public MemberInfo(int accessFlags, int nameIndex,
			int descriptorIndex, Attribute[] attributes, ConstantPool pool) {
		this.accessFlags = accessFlags;
		this.nameIndex = nameIndex;
		this.descriptorIndex = descriptorIndex;
		constantPool = pool;
		setAttributes(attributes);
	}

	/**
	 * Устанавливает поле attributes этого объекта и обновляет attributeCount.
	 */
	public final void setAttributes(Attribute[] attributes) {
		this.attributes = attributes;
		attributeCount = (attributes == null) ? 0 : attributes.length;
	}

	/**
	 * Создает экземпляр MemberInfo из данных из потока DataInputStream в пуле констант.
	 * @param dis DataInputStream, из которого читается формат Java class.
	 * @param pool Пул констант класса.
	 */
	public MemberInfo(DataInputStream dis, ConstantPool pool)
			throws IOException, ClassFormatException {
		// The arguments are read left to right: access flags, name index, descriptor index. The
		// attributes come after them in the stream.
		this(dis.readUnsignedShort(), dis.readUnsignedShort(),
				dis.readUnsignedShort(), null, pool);
		// This replaces the null attributes set by the constructor call above with the count read
		// from the stream.
		attributeCount = dis.readUnsignedShort();
		attributes = new Attribute[attributeCount];
		for (int i = 0; i < attributeCount; i++) {
			attributes[i] = Attribute.readAttribute(dis, pool);
		}
	}

	/**
	 * @return Имя члена класса.
	 */
	public final String getName() {
		Utf8Info name = null;
		try {
			// получить элемент Utf8 из пула констант
			name = (Utf8Info) constantPool.getEntryOfType(nameIndex,
					(byte) 1);
		} catch (ClassFormatException cfe) {
			return cfe.getMessage();
		}
		return name.text;
	}

	/**
	 * Returns the text of the Utf8 entry (tag 1) at descriptorIndex.
	 */
	public final String getDescriptor() {
		Utf8Info name = null;
		try {
			// получить элемент Utf8 из пула констант
			name = (Utf8Info) constantPool.getEntryOfType(descriptorIndex,
					(byte) 1);
		} catch (ClassFormatException cfe) {
			return cfe.getMessage();
		}
		return name.text;
	}
}
