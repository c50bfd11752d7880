package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Элемент CONSTANT_InterfaceMethodref: ссылка на метод интерфейса.
 */
public final class ConstantInterfaceMethodref extends ConstantMemberRef {

	/**
	 * @param dis Источник данных класса.
	 */
	public ConstantInterfaceMethodref(DataInputStream dis) throws IOException {
		super((byte) 11, dis);
	}
}
