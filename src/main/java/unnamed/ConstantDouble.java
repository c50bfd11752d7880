package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Элемент CONSTANT_Double: число двойной точности (double), занимает две ячейки пула.
 */
public final class ConstantDouble extends ConstantInfo {

	/**
	 * Значение константы.
	 */
	private double value;

	/**
	 * @param dis Источник данных класса.
	 */
	public ConstantDouble(DataInputStream dis) throws IOException {
		super((byte) 6);
		value = dis.readDouble();
	}

	/**
	 * @return Вид и значение константы, например Double(5).
	 */
	public final String toString() {
		return super.toString() + "(" + value + ")";
	}
}
