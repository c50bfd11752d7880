package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Один кадр атрибута StackMapTable: смещение от предыдущего кадра
 * и типы локальных переменных и стека.
 */
public final class StackMapFrame {

	/**
	 * Типы проверки по их тегам 0..6; тег 7 - объект, 8 - неинициализированный объект.
	 */
	private static final String[] TYPES = {"top", "int", "float", "double", "long",
			"null", "uninitializedThis"};

	/**
	 * Представление кадра в виде строки.
	 */
	private String text;

	/**
	 * Читает кадр из потока.
	 * @param dis Источник данных класса.
	 * @param pool Пул констант класса.
	 * @throws ClassFormatException Зарезервированный тип кадра (128..246).
	 */
	public StackMapFrame(DataInputStream dis, ConstantPool pool) throws IOException {
		int type = dis.readUnsignedByte();
		StringBuffer buf = new StringBuffer();
		if (type < 64) {
			buf.append("same(" + type);
		} else if (type < 128) {
			buf.append("same_locals_1_stack_item(" + (type - 64) + ", stack = ");
			appendTypes(1, dis, pool, buf);
		} else if (type < 247) {
			throw new ClassFormatException("\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u0442\u0438\u043f \u043a\u0430\u0434\u0440\u0430: " + type);
		} else {
			int delta = dis.readUnsignedShort();
			if (type == 247) {
				buf.append("same_locals_1_stack_item_extended(" + delta + ", stack = ");
				appendTypes(1, dis, pool, buf);
			} else if (type < 251) {
				buf.append("chop(" + delta + ", " + (251 - type));
			} else if (type == 251) {
				buf.append("same_frame_extended(" + delta);
			} else if (type < 255) {
				buf.append("append(" + delta + ", locals = ");
				appendTypes(type - 251, dis, pool, buf);
			} else {
				buf.append("full_frame(" + delta + ", locals = ");
				appendTypes(dis.readUnsignedShort(), dis, pool, buf);
				buf.append(", stack = ");
				appendTypes(dis.readUnsignedShort(), dis, pool, buf);
			}
		}
		text = buf.append(')').toString();
	}

	/**
	 * Читает count типов проверки и добавляет их в buf в квадратных скобках.
	 */
	private static void appendTypes(int count, DataInputStream dis, ConstantPool pool,
			StringBuffer buf) throws IOException {
		buf.append('[');
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				buf.append(", ");
			}
			int tag = dis.readUnsignedByte();
			if (tag == 7) {
				buf.append(pool.resolveString(dis.readUnsignedShort(), (byte) 7));
			} else if (tag == 8) {
				// смещение инструкции new, создавшей объект
				buf.append("uninitialized(" + dis.readUnsignedShort() + ")");
			} else {
				buf.append(TYPES[tag]);
			}
		}
		buf.append(']');
	}

	/**
	 * @return Вид кадра, смещение от предыдущего кадра и типы.
	 */
	public final String toString() {
		return text;
	}
}
