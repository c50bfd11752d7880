package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Элемент MethodInfo описывает методы класса - интерфейса.
 */
public final class MethodInfo extends MemberInfo {
	/**
	 * Leaves attributeCount at 0, so the attribute lookups below return null.
	 */
	public MethodInfo() {}
	/**
	 * Создает новый информационный элемент о методе.
	 * @param dis Источник данных класса.
	 * @param pool Пул констант того класса, которому принадлежит этот метод.
	 */
	public MethodInfo(DataInputStream dis, ConstantPool pool)
			throws IOException, ClassFormatException {
		super(dis, pool);
	}

	/**
	 * @return Первый найденный атрибут Code или null.
	 */
	public final CodeAttribute getCodeAttribute() {
		for (int i = 0; i < attributeCount; i++) {
			if (attributes[i] instanceof CodeAttribute) {
				return (CodeAttribute) attributes[i];
			}
		}
		return null;
	}

	/**
	 * Возвращает атрибут Exceptions, если он существует.
	 * @return Первый найденный атрибут Exceptions или null.
	 */
	private ExceptionsAttribute getExceptionsAttribute() {
		for (int i = 0; i < attributeCount; i++) {
			if (attributes[i] instanceof ExceptionsAttribute) {
				return (ExceptionsAttribute) attributes[i];
			}
		}
		return null;
	}

	/**
	 * @return Таблицу локальных переменных этого метода
	 * или null, если таблица недоступна.
	 */
	private LocalVariableTable getLocalVariableTable() {
		CodeAttribute ca;
		return ((ca = getCodeAttribute()) != null) ? ca.getLocalVariableTable() : null;
	}

	/**
	 * Предоставляет представление этой структуры в виде строки.
	 * @return Строка, содержащая информацию об этом методе.
	 */
	public final String toString() {
		StringBuffer buf = null;

		try {
			// модификаторы доступа
			String typeDecl = SignatureFormatter.accessFlagsToString(accessFlags);
			// найти и получить сигнатуру
			Utf8Info sig = (Utf8Info) constantPool.getEntryOfType(
					descriptorIndex, (byte) 1);
			// найти и получить название метода
			Utf8Info name = (Utf8Info) constantPool.getEntryOfType(nameIndex,
					(byte) 1);

			// The local variable table is taken from the Code attribute and is null when there is
			// none.
			String s = SignatureFormatter.formatMethod(sig.text, name.text, typeDecl, true, getLocalVariableTable());

			buf = new StringBuffer(s);
			for (int i = 0; i < attributeCount; i++) {
				Attribute attr = attributes[i];
				// атрибуты Code и Exceptions выводятся отдельно
				if (attr instanceof CodeAttribute) {
					continue;
				}
				if (attr instanceof ExceptionsAttribute) {
					continue;
				}

				// пусть он сам скажет, что о себе думает
				buf.append(" [" + attr.toString() + "]");
			}
			// добавить исключения
			ExceptionsAttribute ea = getExceptionsAttribute();
			if (ea != null) {
				String exc = ea.toString();
				// An empty exceptions string adds no throws clause.
				if (!exc.equals("")) {
					buf.append("\n\t\tthrows " + exc);
				}
			}
		} catch (ClassFormatException cfe) {
			buf = new StringBuffer(cfe.getMessage());
		}

		return buf.toString();
	}
}
