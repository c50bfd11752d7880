package unnamed;

/**
 * Переводит имена, флаги доступа и дескрипторы из формата файла класса
 * в запись, похожую на исходный текст Java.
 */
public final class SignatureFormatter {

	/**
	 * Флаги доступа в порядке модификаторов в исходном тексте.
	 */
	private static final int[] FLAGS = {0x0001, 0x0004, 0x0002, 0x0400, 0x0008,
			0x0010, 0x0080, 0x0040, 0x0020, 0x0100, 0x0800};

	/**
	 * Модификаторы, соответствующие флагам FLAGS.
	 */
	private static final String[] MODIFIERS = {"public", "protected", "private",
			"abstract", "static", "final", "transient", "volatile", "synchronized",
			"native", "strictfp"};

	/**
	 * Простые типы в порядке их букв в строке "BCDFIJSZV".
	 */
	private static final String[] PRIMITIVES = {"byte", "char", "double", "float",
			"int", "long", "short", "boolean", "void"};

	private SignatureFormatter() {}

	/**
	 * Переводит внутреннее имя класса (java/lang/Object) в обычное (java.lang.Object).
	 * @param shortName true - отбросить пакет (Object).
	 */
	public static String toClassName(String name, boolean shortName) {
		if (shortName) {
			name = name.substring(name.lastIndexOf('/') + 1);
		}
		return name.replace('/', '.');
	}

	/**
	 * @param flags Флаги доступа.
	 * @return Модификаторы через пробел или "", если их нет.
	 */
	public static String accessFlagsToString(int flags) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < FLAGS.length; i++) {
			if ((flags & FLAGS[i]) != 0) {
				if (buf.length() > 0) {
					buf.append(' ');
				}
				buf.append(MODIFIERS[i]);
			}
		}
		return buf.toString();
	}

	/**
	 * Переводит дескриптор поля в тип: "I" - int, "[Ljava/lang/String;" - java.lang.String[].
	 */
	public static String formatType(String descriptor) {
		StringBuffer buf = new StringBuffer();
		appendType(descriptor, 0, buf);
		return buf.toString();
	}

	/**
	 * Строит объявление метода, например public static void main(java.lang.String[] args).
	 * @param descriptor Дескриптор метода.
	 * @param name Имя метода.
	 * @param modifiers Модификаторы (accessFlagsToString).
	 * @param paramNames true - добавить имена параметров из таблицы.
	 * @param table Таблица локальных переменных или null.
	 */
	public static String formatMethod(String descriptor, String name, String modifiers,
			boolean paramNames, LocalVariableTable table) {
		StringBuffer buf = new StringBuffer();
		if (!modifiers.equals("")) {
			buf.append(modifiers).append(' ');
		}
		StringBuffer params = new StringBuffer();
		// у нестатического метода ячейку 0 занимает this
		int slot = (modifiers.indexOf("static") < 0) ? 1 : 0;
		int pos = 1;
		while (descriptor.charAt(pos) != ')') {
			if (pos > 1) {
				params.append(", ");
			}
			char c = descriptor.charAt(pos);
			pos = appendType(descriptor, pos, params);
			if (paramNames && table != null && table.getName(slot) != null) {
				params.append(' ').append(table.getName(slot));
			}
			// long и double занимают две ячейки
			slot += (c == 'J' || c == 'D') ? 2 : 1;
		}
		appendType(descriptor, pos + 1, buf);
		buf.append(' ').append(name).append('(').append(params.toString()).append(')');
		return buf.toString();
	}

	/**
	 * Добавляет в buf тип, который начинается в дескрипторе с позиции pos.
	 * @return Позиция за типом.
	 */
	private static int appendType(String descriptor, int pos, StringBuffer buf) {
		int dims = 0;
		while (descriptor.charAt(pos) == '[') {
			dims++;
			pos++;
		}
		char c = descriptor.charAt(pos++);
		if (c == 'L') {
			int end = descriptor.indexOf(';', pos);
			buf.append(toClassName(descriptor.substring(pos, end), false));
			pos = end + 1;
		} else {
			buf.append(PRIMITIVES["BCDFIJSZV".indexOf(c)]);
		}
		for (; dims > 0; dims--) {
			buf.append("[]");
		}
		return pos;
	}
}
