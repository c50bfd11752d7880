package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Атрибут Exceptions: исключения, которые объявляет метод.
 */
public final class ExceptionsAttribute extends Attribute {

	/**
	 * Имена классов исключений через запятую.
	 */
	private String classes;

	/**
	 * Читает атрибут из потока.
	 * @param dis Источник данных класса.
	 */
	public ExceptionsAttribute(int name_index, int length, DataInputStream dis,
			ConstantPool constantPool) throws IOException {
		super((byte) 3, name_index, length, constantPool);
		StringBuffer buf = new StringBuffer();
		for (int i = 0, n = dis.readUnsignedShort(); i < n; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			buf.append(SignatureFormatter.toClassName(
					constantPool.resolveString(dis.readUnsignedShort(), (byte) 7), false));
		}
		classes = buf.toString();
	}

	/**
	 * @return Классы исключений через запятую или "", если их нет.
	 */
	public final String toString() {
		return classes;
	}
}
