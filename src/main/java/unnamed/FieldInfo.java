package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Поле в классе. Например, public static int version = 25;
 */
public final class FieldInfo extends MemberInfo {

	/**
	 * Создает поле класса.
	 * @param dis Источник данных файла класса.
	 * @param pool Берется пул констант из данных о классе, которому принадлежит это поле.
	 */
	public FieldInfo(DataInputStream dis, ConstantPool pool)
			throws IOException, ClassFormatException {
		super(dis, pool);
	}

	/**
	 * Возвращает атрибут ConstantValue поля.
	 * @return ConstantValueAttribute поля или null.
	 */
	private ConstantValueAttribute getConstantValueAttribute() {
		for (int i = 0; i < attributeCount; i++) {
			if (attributes[i].tag == 1) {
				return (ConstantValueAttribute) attributes[i];
			}
		}
		return null;
	}

	/**
	 * Возвращает текстовое представление этого поля.
	 * @return Представление поля в виде строки
	 */
	public final String toString() {
		StringBuffer buf;

		String decl = SignatureFormatter.accessFlagsToString(accessFlags);
		// The space is added only when there are modifiers, so fields with no modifiers get no
		// leading space.
		if (!decl.equals("")) {
			decl += " ";
		}

		final String sig = SignatureFormatter.formatType(getDescriptor());
		final String name = getName();
		buf = new StringBuffer(decl + sig + " " + name);

		// добавить значение атрибута
		ConstantValueAttribute cva;
		if ((cva = getConstantValueAttribute()) != null) {
			buf.append(" = " + cva);
		}

		for (int i = 0; i < attributeCount; i++) {
			final Attribute attr = attributes[i];
			// значение уже выведено выше
			if (attr instanceof ConstantValueAttribute) {
				continue;
			}
			buf.append(" [" + attr.toString() + "]");
		}
		return buf.toString();
	}
}
