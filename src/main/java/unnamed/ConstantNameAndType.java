package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Класс, представляющий структуру CONSTANT_NameAndType в константной структуре.
 */
public final class ConstantNameAndType extends ConstantInfo {

	/**
	 * Индекс в ConstantPool, который позволяет по адресу найти константу с информацией о имени.
	 */
	public int nameIndex;

	/**
	 * Индекс дескриптора (signature) в ConstantPool.
	 */
	public int descriptorIndex;

	public ConstantNameAndType(DataInputStream dis) throws IOException {
		// Left-to-right evaluation reads the name index before the descriptor index, matching the
		// stream.
		this(dis.readUnsignedShort(), dis.readUnsignedShort());
	}

	private ConstantNameAndType(int nameIndex, int descriptorIndex) {
        // Tag 12 is CONSTANT_NameAndType.
        super((byte) 12);
        this.nameIndex = nameIndex;
        this.descriptorIndex = descriptorIndex;
	}

	/**
	 * Представляет данные об этой структуре ConstantPool и номера из нее в виде строки.
	 * @return Информация об элементе 'пула констант' в виде строки.
	 */
	public final String toString() {
		return super.toString()
			+ "(name = "+ClassDumper.formatNumber(nameIndex,4)
			+", signature = "+ClassDumper.formatNumber(descriptorIndex,4)
			+ ")";
	}
}
