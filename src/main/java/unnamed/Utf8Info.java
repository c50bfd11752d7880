package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Элемент CONSTANT_Utf8: строка в модифицированной кодировке UTF-8.
 */
public final class Utf8Info extends ConstantInfo {

	/**
	 * Текст элемента.
	 */
	public String text;

	/**
	 * @param dis Источник данных класса.
	 */
	public Utf8Info(DataInputStream dis) throws IOException {
		super((byte) 1);
		text = dis.readUTF();
	}

	/**
	 * @return Вид и текст элемента.
	 */
	public final String toString() {
		return super.toString() + "(" + text + ")";
	}
}
