package unnamed;

/**
 * Представляет внутреннюю структуру файла класса.
 */
public final class ClassFile extends ClassElement {

	/**
	 * Название класса, например java.lang.Object
	 */
	public String className;

	/**
	 * Имя суперкласса или java.lang.Object, если суперкласс не указан.
	 */
	private String superClassName;

	/**
	 * Имена интерфейсов, которые реализует данный класс.
	 */
	private String[] interfaceNames;

	/**
	 * Константная структура, содержащая строки, массивы данных,
	 * типы и адреса для Java-класса
	 */
	public ConstantPool constantPool;

	/**
	 * Методы класса.
	 */
	public MethodInfo[] methods;

	/**
	 * Создается после чтения всех свойств класса из файла .class.
	 */
	public ClassFile(int thisClassIndex,
			int superClassIndex,
			String fileName,
			int minorVersion,
			int majorVersion,
			int accessFlags,
			ConstantPool pool,
			int[] if_idx,
			FieldInfo[] fields,
			MethodInfo[] meth,
			Attribute[] attributes,
			byte fileFormatVersion) {
		// Проверить аргументы на действительность
		if (if_idx == null) {
			// Null interface or method arrays become empty arrays, so the loops below need no null
			// checks.
			if_idx = new int[0];	// установить значение по умолчанию
		}
		if (meth == null) {
			meth = new MethodInfo[0];
		}

		this.accessFlags = accessFlags;
		constantPool = pool;
		methods = meth;

		// attributes must not be null. Only the first CodeAttribute found is processed.
		for (int i = 0; i < attributes.length; i++) {
			if (attributes[i] instanceof CodeAttribute) {
				((CodeAttribute) attributes[i]).process();
				break;
			}
		}

		// If a pool lookup fails, the names not yet resolved stay null; a class name that could
		// not be resolved is replaced by the error message.
		try {
			// получить название класса (7 - CONSTANT_Class)
			className = constantPool.resolveString(thisClassIndex,
					(byte) 7);
			className = SignatureFormatter.toClassName(className, false);

			int dotIndex;
			if ((dotIndex = className.lastIndexOf('.')) >= 0) {
				// имя пакета
				className.substring(0, dotIndex);
			}
			// получить класс-суперкласс
			if (superClassIndex > 0) {
				superClassName = constantPool.resolveString(superClassIndex,
						(byte) 7);
				superClassName = SignatureFormatter.toClassName(superClassName, false);
			} else {
				superClassName = "java.lang.Object";
			}

			interfaceNames = new String[if_idx.length];
			for (int intf = 0; intf < if_idx.length; intf++) {
				String tmp = constantPool.resolveString(if_idx[intf],
									(byte) 7);
				interfaceNames[intf] = SignatureFormatter.toClassName(tmp, false);
			}
		} catch (ClassFormatException cfe) {
			if (className == null) {
				className = cfe.getMessage();
			}
		}
	}
}
