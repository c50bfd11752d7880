package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LineNumberEntry {

	/**
	 * Начальный индекс в коде.
	 */
	private int startPc;

	/**
	 * Соответствующий номер строки.
	 */
	private int lineNumber;

	/**
	 * Создает информационный элемент LineNumberEntry.
	 * @param dis Источник данных класса.
	 */
	public LineNumberEntry(DataInputStream dis) throws IOException {
		// Left-to-right evaluation reads startPc first and then lineNumber, as they appear in the
		// stream.
		this(dis.readUnsignedShort(), dis.readUnsignedShort());
	}

	private LineNumberEntry(int startPc, int lineNumber) {
		this.startPc = startPc;
		this.lineNumber = lineNumber;
	}

	/**
	 * Возвращает строку, которая представляет информацию об этой записи.
	 * @return Строка вида LineNumber(startPc, lineNumber).
	 */
	public final String toString() {
		return "LineNumber(" + startPc + ", " + lineNumber + ")";
	}
}
