package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Элемент CONSTANT_Class: класс или интерфейс.
 */
public final class ConstantClass extends ConstantInfo {

	/**
	 * Индекс элемента Utf8 с внутренним именем класса (java/lang/Object).
	 */
	public int nameIndex;

	/**
	 * @param dis Источник данных класса.
	 */
	public ConstantClass(DataInputStream dis) throws IOException {
		super((byte) 7);
		nameIndex = dis.readUnsignedShort();
	}

	/**
	 * @return Вид элемента и индекс имени.
	 */
	public final String toString() {
		return super.toString() + "(name = " + ClassDumper.formatNumber(nameIndex, 4) + ")";
	}
}
