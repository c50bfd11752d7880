package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Элемент CONSTANT_Long: длинное целое (long), занимает две ячейки пула.
 */
public final class ConstantLong extends ConstantInfo {

	/**
	 * Значение константы.
	 */
	private long value;

	/**
	 * @param dis Источник данных класса.
	 */
	public ConstantLong(DataInputStream dis) throws IOException {
		super((byte) 5);
		value = dis.readLong();
	}

	/**
	 * @return Вид и значение константы, например Long(5).
	 */
	public final String toString() {
		return super.toString() + "(" + value + ")";
	}
}
