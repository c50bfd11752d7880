package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class StackMapTableAttribute extends Attribute {

	/**
	 * Число элементов в массиве entries.
	 */
	private int entryCount;

	/**
	 * Массив кадров стека.
	 */
	private StackMapFrame[] entries;

	private StackMapTableAttribute(int name_index, int length,
			StackMapFrame[] entries, ConstantPool constantPool) {
		super((byte) 11, name_index, length, constantPool);
		setEntries(entries);
	}

	public StackMapTableAttribute(int name_index, int length,
			DataInputStream dis, ConstantPool constantPool) throws IOException {
		// The null array sets entryCount to 0. The real count and frames are then read from the
		// stream.
		this(name_index, length, (StackMapFrame []) null, constantPool);
		entryCount = dis.readUnsignedShort();
		entries = new StackMapFrame[entryCount];
		for (int i = 0; i < entryCount; i++) {
			entries[i] = new StackMapFrame(dis, constantPool);
		}
	}

	/**
	 * Устанавливает массив кадров и обновляет entryCount.
	 */
	private void setEntries(StackMapFrame[] entries) {
		this.entries = entries;
		entryCount = (entries == null) ? 0 : entries.length;
	}

	/**
	 * Возвращает строку, которая представляет данные об этом атрибуте.
	 * @return Строка с кадрами стека.
	 */
	public final String toString() {
		StringBuffer buf = new StringBuffer("StackMap(");

		// The separator is left out after the last frame. An empty table prints "StackMap()".
		for (int i = 0; i < entryCount; i++) {
			buf.append(entries[i].toString());
			if (i < entryCount - 1) {
				buf.append(", ");
			}
		}
		buf.append(')');
		return buf.toString();
	}
}
