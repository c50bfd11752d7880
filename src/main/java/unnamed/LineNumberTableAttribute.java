package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Атрибут LineNumberTable: соответствие смещений в коде номерам строк исходника.
 */
public final class LineNumberTableAttribute extends Attribute {

	/**
	 * Записи таблицы.
	 */
	private LineNumberEntry[] entries;

	/**
	 * Читает атрибут из потока.
	 * @param dis Источник данных класса.
	 */
	public LineNumberTableAttribute(int name_index, int length, DataInputStream dis,
			ConstantPool constantPool) throws IOException {
		super((byte) 4, name_index, length, constantPool);
		entries = new LineNumberEntry[dis.readUnsignedShort()];
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new LineNumberEntry(dis);
		}
	}

	/**
	 * @return Записи таблицы через запятую.
	 */
	public final String toString() {
		StringBuffer buf = new StringBuffer("LineNumberTable(");
		for (int i = 0; i < entries.length; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			buf.append(entries[i].toString());
		}
		buf.append(')');
		return buf.toString();
	}
}
