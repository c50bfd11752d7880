package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Атрибут ConstantValue: значение константного поля.
 */
public final class ConstantValueAttribute extends Attribute {

	/**
	 * Текст значения, например Integer(5) или "abc".
	 */
	private String value;

	/**
	 * Читает атрибут из потока.
	 * @param dis Источник данных класса.
	 */
	public ConstantValueAttribute(int name_index, int length, DataInputStream dis,
			ConstantPool constantPool) throws IOException {
		super((byte) 1, name_index, length, constantPool);
		value = constantPool.formatConstant(dis.readUnsignedShort());
	}

	/**
	 * @return Значение поля.
	 */
	public final String toString() {
		return value;
	}
}
