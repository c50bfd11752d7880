package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Элемент CONSTANT_Fieldref: ссылка на поле.
 */
public final class ConstantFieldref extends ConstantMemberRef {

	/**
	 * @param dis Источник данных класса.
	 */
	public ConstantFieldref(DataInputStream dis) throws IOException {
		super((byte) 9, dis);
	}
}
