package unnamed;

/**
 * Основа элементов пула констант.
 */
public abstract class ConstantInfo {

	/**
	 * Названия видов элементов по их тегам.
	 */
	private static final String[] KINDS = {null, "Utf8", null, "Integer", "Float",
			"Long", "Double", "Class", "String", "Fieldref", "Methodref",
			"InterfaceMethodref", "NameAndType"};

	/**
	 * Тег, задающий вид элемента (1 - Utf8, 7 - Class и т.д.).
	 */
	public byte tag;

	/**
	 * @param tag Тег элемента.
	 */
	public ConstantInfo(byte tag) {
		this.tag = tag;
	}

	/**
	 * @return Название вида элемента, например Methodref.
	 */
	public String toString() {
		return KINDS[tag];
	}
}
