package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Элемент CONSTANT_Float: число с плавающей точкой (float).
 */
public final class ConstantFloat extends ConstantInfo {

	/**
	 * Значение константы.
	 */
	private float value;

	/**
	 * @param dis Источник данных класса.
	 */
	public ConstantFloat(DataInputStream dis) throws IOException {
		super((byte) 4);
		value = dis.readFloat();
	}

	/**
	 * @return Вид и значение константы, например Float(5).
	 */
	public final String toString() {
		return super.toString() + "(" + value + ")";
	}
}
