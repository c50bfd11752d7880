package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds only the pool index. The signature text is looked up each time toString runs.
 */
public final class SignatureAttribute extends Attribute {

	/**
	 * Индекс сигнатуры в пуле констант.
	 */
	private int signatureIndex;

	/**
	 * Создает атрибут "Signature" для данного класса из указанного потока данных.
	 * @param dis Источник данных класса: input file stream.
	 * @throws IOException
	 */
	public SignatureAttribute(int name_index, int length, DataInputStream dis,
			ConstantPool constantPool) throws IOException {
		// The attribute body is a single 16-bit pool index.
		this(name_index, length, dis.readUnsignedShort(), constantPool);
	}

	private SignatureAttribute(int name_index, int length,
			int signature_index, ConstantPool constantPool) {
		super((byte) 10, name_index, length, constantPool);
		this.signatureIndex = signature_index;
	}
	
	/**
	 * Вытаскивается сама сигнатура.
	 */
	private String getSignature() {
		// The entry at signatureIndex must be a Utf8 entry (tag 1).
		Utf8Info sign = null;
		try {
			// получить сигнатуру
			sign = (Utf8Info) pool.getEntryOfType(signatureIndex, (byte) 1);
		} catch (ClassFormatException cfe) {
			return cfe.getMessage();
		}
		return sign.text;
	}

	/**
	 * Возвращает представление этой структуры в строке.
	 * @return Строка, содержащая информацию об этой сигнатуре.
	 */
	public final String toString() {
		String sig = getSignature();
		return "Signature(" + sig + ")";
	}
}
