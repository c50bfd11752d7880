package unnamed;

import java.io.IOException;

/**
 * Ошибка формата файла класса. Наследует IOException, поэтому ее бросают
 * и методы, объявляющие только IOException.
 */
public final class ClassFormatException extends IOException {

	/**
	 * @param message Описание ошибки.
	 */
	public ClassFormatException(String message) {
		super(message);
	}
}
