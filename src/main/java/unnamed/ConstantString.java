package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Элемент CONSTANT_String: строковая константа.
 */
public final class ConstantString extends ConstantInfo {

	/**
	 * Индекс элемента Utf8 с текстом строки.
	 */
	public int stringIndex;

	/**
	 * @param dis Источник данных класса.
	 */
	public ConstantString(DataInputStream dis) throws IOException {
		super((byte) 8);
		stringIndex = dis.readUnsignedShort();
	}

	/**
	 * @return Вид элемента и индекс текста.
	 */
	public final String toString() {
		return super.toString() + "(string = " + ClassDumper.formatNumber(stringIndex, 4) + ")";
	}
}
