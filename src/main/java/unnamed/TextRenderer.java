package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Вывод служебных надписей редактора (строка выделения, названия инструментов буфера)
 * мелким шрифтом.
 */
public final class TextRenderer {
	private static Font font;

	/**
	 * Высота строки надписи.
	 */
	public static int fontHeight;

	public TextRenderer() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = font.getHeight();
	}

	/**
	 * Рисует строку текущим цветом; шрифт g остается прежним.
	 */
	public static void drawText(Graphics g, String text, int x, int y) {
		Font previous = g.getFont();
		g.setFont(font);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		g.setFont(previous);
	}
}
