package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Пул констант класса: строки, числа, имена классов и ссылки на члены.
 */
public final class ConstantPool {

	/**
	 * Значение constant_pool_count из файла: число элементов плюс один.
	 */
	public int count;

	/**
	 * Элементы пула по их индексам. Ячейка 0 и вторые ячейки Long и Double пусты.
	 */
	private ConstantInfo[] entries;

	/**
	 * Читает пул констант из потока.
	 * @param dis Источник данных класса.
	 * @throws ClassFormatException Неизвестный тег элемента.
	 */
	public ConstantPool(DataInputStream dis) throws IOException {
		count = dis.readUnsignedShort();
		entries = new ConstantInfo[count];
		for (int i = 1; i < count; i++) {
			int tag = dis.readUnsignedByte();
			switch (tag) {
			case 1: entries[i] = new Utf8Info(dis); break;
			case 3: entries[i] = new ConstantInteger(dis); break;
			case 4: entries[i] = new ConstantFloat(dis); break;
			// Long и Double занимают по две ячейки
			case 5: entries[i++] = new ConstantLong(dis); break;
			case 6: entries[i++] = new ConstantDouble(dis); break;
			case 7: entries[i] = new ConstantClass(dis); break;
			case 8: entries[i] = new ConstantString(dis); break;
			case 9: entries[i] = new ConstantFieldref(dis); break;
			case 10: entries[i] = new ConstantMethodref(dis); break;
			case 11: entries[i] = new ConstantInterfaceMethodref(dis); break;
			case 12: entries[i] = new ConstantNameAndType(dis); break;
			default:
				throw new ClassFormatException("\u041d\u0435\u0438\u0437\u0432\u0435\u0441\u0442\u043d\u044b\u0439 \u0442\u0435\u0433 \u0432 \u043f\u0443\u043b\u0435 \u043a\u043e\u043d\u0441\u0442\u0430\u043d\u0442: " + tag);
			}
		}
	}

	/**
	 * Возвращает элемент пула, проверив его тег.
	 * @param index Индекс элемента.
	 * @param tag Ожидаемый тег.
	 * @throws ClassFormatException Индекс вне пула или элемент другого вида.
	 */
	public ConstantInfo getEntryOfType(int index, byte tag) throws ClassFormatException {
		if (index < 0 || index >= count || entries[index] == null
				|| entries[index].tag != tag) {
			throw new ClassFormatException("\u041d\u0435\u0432\u0435\u0440\u043d\u044b\u0439 \u044d\u043b\u0435\u043c\u0435\u043d\u0442 \u043f\u0443\u043b\u0430 \u043a\u043e\u043d\u0441\u0442\u0430\u043d\u0442: " + index);
		}
		return entries[index];
	}

	/**
	 * Возвращает текст, который называет элемент: строку Utf8 и String,
	 * внутреннее имя класса (java/lang/Object), "имя:дескриптор" для NameAndType,
	 * "класс.имя:дескриптор" для ссылки на член, значение с видом для чисел.
	 * @param index Индекс элемента.
	 * @param tag Ожидаемый тег.
	 */
	public String resolveString(int index, byte tag) throws ClassFormatException {
		ConstantInfo e = getEntryOfType(index, tag);
		switch (tag) {
		case 1:
			return ((Utf8Info) e).text;
		case 7:
			return resolveString(((ConstantClass) e).nameIndex, (byte) 1);
		case 8:
			return resolveString(((ConstantString) e).stringIndex, (byte) 1);
		case 9: case 10: case 11:
			ConstantMemberRef ref = (ConstantMemberRef) e;
			return resolveString(ref.classIndex, (byte) 7) + "."
					+ resolveString(ref.nameAndTypeIndex, (byte) 12);
		case 12:
			ConstantNameAndType nt = (ConstantNameAndType) e;
			return resolveString(nt.nameIndex, (byte) 1) + ":"
					+ resolveString(nt.descriptorIndex, (byte) 1);
		}
		return e.toString();
	}

	/**
	 * Текст константы по индексу, какого бы вида она ни была; строка берется в кавычки.
	 * @param index Индекс элемента.
	 */
	public String formatConstant(int index) throws ClassFormatException {
		byte tag = entries[index].tag;
		String s = resolveString(index, tag);
		return (tag == 8) ? "\"" + s + "\"" : s;
	}

	/**
	 * Записывает элементы пула через ClassDumper.writeLine, по одному в строке:
	 * индекс и описание элемента.
	 * @return Пустая строка: результат пишется в файл.
	 */
	public String toString() {
		for (int i = 1; i < count; i++) {
			if (entries[i] != null) {
				ClassDumper.writeLine(ClassDumper.formatNumber(i, 4) + ": " + entries[i] + "\n");
			}
		}
		return "";
	}
}
