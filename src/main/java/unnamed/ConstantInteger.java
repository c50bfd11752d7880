package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Элемент CONSTANT_Integer: целое число (int).
 */
public final class ConstantInteger extends ConstantInfo {

	/**
	 * Значение константы.
	 */
	private int value;

	/**
	 * @param dis Источник данных класса.
	 */
	public ConstantInteger(DataInputStream dis) throws IOException {
		super((byte) 3);
		value = dis.readInt();
	}

	/**
	 * @return Вид и значение константы, например Integer(5).
	 */
	public final String toString() {
		return super.toString() + "(" + value + ")";
	}
}
