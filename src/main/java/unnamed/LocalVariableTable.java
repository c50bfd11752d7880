package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Атрибут LocalVariableTable: имена и типы локальных переменных метода.
 */
public final class LocalVariableTable extends Attribute {

	/**
	 * Смещения, с которых действует каждая переменная.
	 */
	private int[] startPcs;

	/**
	 * Номера ячеек переменных.
	 */
	private int[] slots;

	/**
	 * Имена переменных.
	 */
	private String[] names;

	/**
	 * Представление таблицы в виде строки.
	 */
	private String text;

	/**
	 * Читает атрибут из потока.
	 * @param dis Источник данных класса.
	 */
	public LocalVariableTable(int name_index, int length, DataInputStream dis,
			ConstantPool constantPool) throws IOException {
		super((byte) 5, name_index, length, constantPool);
		int count = dis.readUnsignedShort();
		startPcs = new int[count];
		slots = new int[count];
		names = new String[count];
		StringBuffer buf = new StringBuffer("LocalVariableTable(");
		for (int i = 0; i < count; i++) {
			// start_pc, length, name_index, descriptor_index, index
			startPcs[i] = dis.readUnsignedShort();
			int len = dis.readUnsignedShort();
			names[i] = constantPool.resolveString(dis.readUnsignedShort(), (byte) 1);
			String descriptor = constantPool.resolveString(dis.readUnsignedShort(), (byte) 1);
			slots[i] = dis.readUnsignedShort();
			if (i > 0) {
				buf.append(", ");
			}
			buf.append("LocalVariable(" + startPcs[i] + ", " + len + ", " + slots[i]
					+ ", " + names[i] + ", " + descriptor + ")");
		}
		text = buf.append(')').toString();
	}

	/**
	 * Имя переменной, которая занимает ячейку slot с начала метода (параметра).
	 * @return Имя или null, если такой переменной нет.
	 */
	public String getName(int slot) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == slot && startPcs[i] == 0) {
				return names[i];
			}
		}
		return null;
	}

	/**
	 * @return Записи таблицы: начало, длина, ячейка, имя и дескриптор.
	 */
	public final String toString() {
		return text;
	}
}
