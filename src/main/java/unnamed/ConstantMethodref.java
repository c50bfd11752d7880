package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Элемент CONSTANT_Methodref: ссылка на метод класса.
 */
public final class ConstantMethodref extends ConstantMemberRef {

	/**
	 * @param dis Источник данных класса.
	 */
	public ConstantMethodref(DataInputStream dis) throws IOException {
		super((byte) 10, dis);
	}
}
