package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Иконки 16x16 инструментов буфера обмена (0-5), уложенные в строку в одном изображении.
 * Рисунков нет: /icons.png - пустая заготовка.
 */
public final class IconRenderer {
	private static Image icons;

	public IconRenderer() throws IOException {
		icons = Image.createImage("/icons.png");
	}

	public static void drawIcon(Graphics g, int index, int x, int y) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setClip(x, y, 16, 16);
		g.drawImage(icons, x - index * 16, y, Graphics.TOP | Graphics.LEFT);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
