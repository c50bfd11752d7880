package unnamed;

/**
 * Открывает в редакторе листинг дизассемблера (файл .dis).
 */
public final class DisFileLoader {

	/**
	 * Загружает листинг в буфер редактора, ставит курсор в начало и рисует его.
	 * Если листинга нет, в редакторе остается прежний файл.
	 * @param path Путь к файлу .dis.
	 */
	public DisFileLoader(String path, HexEditor editor) {
		if (FileStore.exists(path)) {
			HexEditor.data = FileStore.readFile(path);
			editor.cursorOffset = 0;
			editor.topRow = 0;
			HexEditor.drawnRow = -1;
			editor.handleKey(0);
		}
	}
}
