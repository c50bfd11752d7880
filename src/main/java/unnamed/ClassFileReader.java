package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;

/**
 * Reads one .class file in a single pass. The stream is closed at the end of readClass, so each
 * reader serves one call.
 */
public final class ClassFileReader {
	/**
	 * Источник данных из файла класса.
	 */
	private DataInputStream input = null;

	/**
	 * Имя читаемого файла.
	 */
	private String fileName;

	private int thisClassIndex;
	private int superClassIndex;
	private int minorVersion;
	private int majorVersion;
	private int accessFlags;

	/**
	 * Индексы интерфейсов класса в пуле констант.
	 */
	private int[] interfaceIndexes;

	/**
	 * Константная структура, содержащая строки, массивы,
	 * типы и адреса для Java-класса.
	 */
	private ConstantPool constantPool;

	/**
	 * Поля класса.
	 */
	private FieldInfo[] fields;

	/**
	 * Методы класса.
	 */
	private MethodInfo[] methods;

	/**
	 * Атрибуты класса.
	 */
	private Attribute[] attributes;

	/**
	 * Признак формата файла .class, передаваемый в ClassFile.
	 */
	private boolean legacyFormat = false;

	/**
	 * Создает объект класса ClassFileReader, использующийся для чтения файла.
	 */
	public ClassFileReader(String fileName) throws IOException {
		this.fileName = fileName;

		// The cast requires Connector to return a DataInputStream for this URL.
		input = (DataInputStream) Connector.openInputStream("file:///"+fileName);
	}

	/**
	 * Создает и заполняет объект класса ClassFile данными,
	 * прочитанными из потока DataInputStream (соответствующему входному файлу).
	 * @throws IOException, ClassFormatException
	 */
	public final ClassFile readClass() throws IOException {
		// The steps follow the layout of the class file. Each one reads from the same stream, so
		// their order cannot change. The stream is closed also when a step fails.
		try {
		checkMagic(); // проверка магического числа
		readVersion(); // получить версию
		readConstantPool(); // построить пул констант
		readAccessAndSuper(); // получить доступ класса и ссылки на суперкласс
		readInterfaces(); // получить интерфейсы, если таковые имеются
		readFields(); // получить поля, если таковые имеются
		readMethods(); // получить методы, если таковые имеются
		readAttributes(); // получить атрибуты, если таковые имеются
		} finally {
		input.close();
		}
		return new ClassFile(thisClassIndex, superClassIndex, fileName,
							minorVersion, majorVersion, accessFlags,
							constantPool, interfaceIndexes,
							fields, methods, attributes,
							((legacyFormat) ? (byte) 3 : (byte) 2));
	}

	/**
	 * Получает массив атрибутов и их данные о Java class.
	 * @throws IOException
	 */
	private final void readAttributes() throws IOException {
		// Reads a 16-bit count followed by that many attributes, resolved against the pool that
		// was already read.
		int count = input.readUnsignedShort();
		attributes = new Attribute[count];
		for (int i = 0; i < count; i++) {
			attributes[i] = Attribute.readAttribute(input, constantPool);
		}
	}

	/**
	 * Читает флаги доступа класса и индексы класса и суперкласса.
	 */
	private final void readAccessAndSuper() throws IOException {
		// Flags are read as an unsigned 16-bit value.
		accessFlags = input.readUnsignedShort();
		
		// проверить ключи доступа
		// классы с ключем интерфейса обязаны быть абстрактными.
		// недопустимые ключи:
		//    ACC_INTERFACE и ACC_FINAL (финальные интерфейсы? шутить изволите?);
		//    ACC_FINAL и ACC_ABSTRACT (класс не может быть одновременно финальным и абстрактным).
		if (((accessFlags & 0x200) != 0)) { // ACC_INTERFACE
			accessFlags |= 0x400; // ACC_ABSTRACT
		}
		if (((accessFlags & 0x400) != 0)
				&& ((accessFlags & 0x10) != 0)) { // ACC_ABSTRACT и ACC_FINAL
			throw new ClassFormatException("Class \u043f\u043e\u0447\u0435\u043c\u0443-\u0442\u043e final \u0438 abstract");
		}

		// Both are constant pool indices. The super-class index may be 0.
		thisClassIndex = input.readUnsignedShort(); // класс
		superClassIndex = input.readUnsignedShort(); //superclass
	}

	/**
	 * Читает константы с данными для бинарного класса.
	 * @throws IOException
	 */
	private final void readConstantPool() throws IOException {
		constantPool = new ConstantPool(input);
	}

	/**
	 * Читает из файла класса поля (если они есть).
	 */
	private final void readFields() throws IOException {
		int count = input.readUnsignedShort();
		fields = new FieldInfo[count];
		for (int i = 0; i < count; i++) {
			fields[i] = new FieldInfo(input, constantPool);
		}
	}

	/**
	 * Проверяет, тот ли это файл класса, которому надо быть.
	 * @throws IOException
	 */
	private final void checkMagic() throws IOException {
		if (input.readInt() != 0xCAFEBABE) {
			throw new ClassFormatException(
					fileName + " \u044d\u0442\u043e \u043d\u0435 Java .class");
		}
	}

	/**
	 * Считывает индексы интерфейсов данного класса в пуле констант.
	 */
	private final void readInterfaces() throws IOException {
		// Reads a 16-bit count and then one 16-bit pool index per interface. A count of 0 gives an
		// empty array.
		int count = input.readUnsignedShort();
		interfaceIndexes = new int[count];
		for (int i = 0; i < count; i++) {
			interfaceIndexes[i] = input.readUnsignedShort();
		}
	}

	/**
	 * Читает все методы данного класса в массив methods.
	 */
	private final void readMethods() throws IOException {
		// Each MethodInfo reads its own attributes, so the methods are read strictly one after
		// another.
		int count = input.readUnsignedShort();
		methods = new MethodInfo[count];
		for (int i = 0; i < count; i++) {
			methods[i] = new MethodInfo(input, constantPool);
		}
	}

	/**
	 * Сохраняет информацию о версии класса: minorVersion и majorVersion.
	 * @throws IOException
	 */
	private final void readVersion() throws IOException {
		minorVersion = input.readUnsignedShort(); // пока не используется
		majorVersion = input.readUnsignedShort();
	}
}
