package unnamed;

/**
 * Общая основа класса и его членов: хранит флаги доступа.
 */
public abstract class ClassElement {

	/**
	 * Флаги доступа (ACC_PUBLIC, ACC_STATIC и т.д.).
	 */
	public int accessFlags;
}
