package unnamed;

import pellarel.pellarel_2;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class HexEditor extends Canvas
{
	private Font boldFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	private Font plainFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public String[] pathStack;       // directory path at each browsing depth
	public String[] entries;         // listing entries for the current directory
	public String currentPath;       // full path of the currently selected file
	public int depth;                // current browsing depth (index into pathStack)
	public int[] cursor;             // selected entry index at each depth
	public int[] scrollOffset;       // scroll offset (entry index) at each depth
	public int listY;                // vertical draw position in the browser list
	public int listIndex;            // entry index being drawn in the browser list
	public int selectedRowY;         // y position of the currently selected row
	public int visibleRows;          // number of visible rows in the browser list
	public int lastVisibleRow;       // last row to draw, relative to the scroll offset
	public int lineHeight;           // plain small font line height
	public int headerHeight;         // bold small font line height
	public int selectedRowHeight;    // bold medium font line height
	public boolean browsing;         // file browser is active
	public boolean redrawHeader;     // header needs repaint
	public static int drawnRow;      // top row drawn in full; -1 forces a full redraw
	public int cursorRow;            // screen row of the cursor
	public int drawOffset;           // byte offset being drawn
	public int lastDrawRow;          // last screen row to draw
	public int scrollBarY;           // scroll bar thumb y position
	public boolean inSelection;
	public boolean clipboardMenuOpen;
	public byte[] clipboard;         // clipboard buffer for cut/copy/paste
	public int selectionDelta;       // selection extent (cursor - anchor) in bytes
	public int selectionAnchor;      // selection anchor offset
	public int rowPadding;
	public int toolIndex;            // highlighted index in clipboard popup (0..5)
	public int highlightEnd;         // offset where highlighting stops, else -1
	public boolean highlighting;     // currently drawing inside the selection
	public pellarel_2 app;             // owning app
	public Graphics g;               // offscreen graphics
	public Image offscreenImage;     // offscreen buffered image
	public int bytesPerRow;          // bytes per row in hex view
	public int textColumnX;          // x position of the text column
	public static byte[] data;       // the loaded file bytes
	public int column;               // current rendered column
	public int row;                  // current rendered row
	public int textAnchor;           // text alignment anchor (Graphics.LEFT|TOP)
	public int cursorOffset;         // byte offset of the cursor in data
	public int topRow;               // first visible row
	public static int fontSize;
	public static int fontStyle;
	public static int viewMode;      // 0=hex, 1=decimal, 2=text only
	public static int backgroundColor;
	public static int textColor;
	public char currentChar;         // current character
	public int selectedRow;          // row number of the selected byte
	public int selectedColumn;       // column number of the selected byte
	public int cellHeight;           // character cell height
	public int numberCellWidth;      // cell width of a hex/decimal number
	public int charCellWidth;        // cell width of a text character
	public int rowsPerScreen;        // visible rows per screen
	public boolean editing;          // editor view is active
	public boolean menuOpen;         // main menu is active
	private String lastClassPath;    // path of the last class file passed to ClassDumper
	public int menuIndex;            // highlighted main menu item (0..4)
	private static int gameAction;   // game action of the last key
	private static String keyName;   // name of the last key
	public int menuLineHeight;
	public boolean menuKeyDisabled;  // disables the menu toggle on key -1

	public HexEditor(pellarel_2 parent) throws IOException
	{
		this.lastClassPath = "";
		this.setFullScreenMode(true);
		this.redrawHeader = true;
		this.browsing = true;
		this.depth = 0;
		// Browsing depth is bounded by these 1000-slot arrays; slot 0 is the root list with an
		// empty path.
		this.cursor = new int[1000];
		this.scrollOffset = new int[1000];
		this.pathStack = new String[1000];
		this.cursor[this.depth] = 0;
		this.scrollOffset[this.depth] = 0;
		this.pathStack[this.depth] = "";
		this.entries = null;
		this.entries = FileStore.listRoots();
		this.lineHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
		this.headerHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
		this.selectedRowHeight = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM).getHeight();
		// Rows that fit under the header, less one: height 320, header 16, line 14 gives 304/14 -
		// 1 = 20.
		this.visibleRows = (this.getHeight() - this.headerHeight) / this.lineHeight - 1;
		drawnRow = -1;
		this.cursorRow = 0;
		this.clipboardMenuOpen = false;
		this.inSelection = false;
		this.clipboard = null;
		this.selectionDelta = 0;
		this.selectionAnchor = 0;
		this.rowPadding = 0;
		this.toolIndex = 0;
		this.menuOpen = false;
		this.editing = false;
		this.menuKeyDisabled = false;
		this.highlighting = false;
		this.highlightEnd = -1;
		// data holds placeholder text so the editor has bytes to draw before a file is chosen;
		// layoutFont below reads data.length.
		data = pellarel_2.toUtf8Bytes("Не выбрано!");
		this.textAnchor = Graphics.TOP | Graphics.LEFT;
		this.cursorOffset = 0;
		this.topRow = 0;
		this.app = parent;
		this.offscreenImage = Image.createImage(this.getWidth(), this.getHeight());
		this.g = this.offscreenImage.getGraphics();
		viewMode = 2;
		// Must come after g is created, since layoutFont sets the font on it.
		this.layoutFont(viewMode, fontStyle, fontSize);
	}

	/**
	 * A .class path goes to ClassDumper only when it differs from the last one passed; its
	 * failures are ignored and the path plus ".dis" is loaded either way.
	 */
	public final void openFile() throws Exception
	{
		// a class file is passed to ClassDumper once per path before its .dis listing is loaded
		if(!this.lastClassPath.equals(this.app.folder + this.app.fileName) & this.app.fileName.endsWith("class"))
		{
			try
			{
				this.lastClassPath = this.app.folder + this.app.fileName;
				new ClassDumper(this.app.folder + this.app.fileName);
			}
			catch(Exception ignored)
			{
			}
		}

		new DisFileLoader(this.app.folder + this.app.fileName + ".dis", this);
		drawnRow = -1;
	}

	/**
	 * Accepts only '0'..'9' and uppercase 'A'..'F'; any other character reaches Integer.parseInt
	 * and throws NumberFormatException.
	 */
	public static int hexDigitValue(char digit)
	{
		if(digit == 'A')
		{
			return 10;
		} else if(digit == 'B')
		{
			return 11;
		} else if(digit == 'C')
		{
			return 12;
		} else if(digit == 'D')
		{
			return 13;
		} else if(digit == 'E')
		{
			return 14;
		} else
		{
			return digit == 'F' ? 15 : Integer.parseInt("" + digit);
		}
	}

	/**
	 * Unsigned, two uppercase digits: -1 gives "FF", 10 gives "0A".
	 */
	public static String toHexByte(byte value)
	{
		String text;
		if((text = Integer.toHexString(value & 255).toUpperCase()).length() == 1)
		{
			text = "0" + text;
		}

		return text;
	}

	/**
	 * Unsigned, padded to three digits: 5 gives "005", 42 gives "042", -1 gives "255".
	 */
	public static String toDecimalByte(byte value)
	{
		String text;
		if((text = "" + (value & 255)).length() == 1)
		{
			text = "00" + text;
		}

		if(text.length() == 2)
		{
			text = "0" + text;
		}

		return text;
	}

	// decodes the second byte of a two-byte UTF-8 Cyrillic letter; Ё and ё sit at the end of the table
	public static char toCyrillicChar(byte lead, byte next)
	{
		String letters = "\u0440\u0441\u0442\u0443\u0444\u0445\u0446\u0447\u0448\u0449\u044a\u044b\u044c\u044d\u044e\u044f\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f\u0430\u0431\u0432\u0433\u0434\u0435\u0436\u0437\u0438\u0439\u043a\u043b\u043c\u043d\u043e\u043f\u0401\u0451";
		int index = next & 255;
		if(lead == -48 & index == 129)
		{
			index = 192;
		}

		if(lead == -47 & index == 145)
		{
			index = 193;
		}

		try
		{
			return letters.charAt(index - 128);
		} catch(Exception e)
		{
			return (char)lead;
		}
	}

	public final void handleKey(int key)
	{
		int code = key;
		// Key 42 ('*') toggles selection mode; either way the anchor moves to the cursor, so a new
		// selection starts empty.
		if(key == 42)
		{
			if(this.inSelection)
			{
				this.inSelection = false;
				drawnRow = -1;
			} else
			{
				this.inSelection = true;
			}

			drawnRow = -1;
			this.selectionAnchor = this.cursorOffset;
		} else if(key == 48)
		{
			// Cycles 0 hex, 1 decimal, 2 text only, then back to 0; layoutFont recomputes the grid
			// for the new mode.
			viewMode += 1;
			if(viewMode > 2)
			{
				viewMode = 0;
			}

			this.layoutFont(viewMode, fontStyle, fontSize);
		} else if(code == 52 | code == -61)
		{
			--this.cursorOffset;
			if(this.selectedColumn == 1)
			{
				--this.cursorRow;
			}

			if(this.selectedRow == 0 & this.selectedColumn == 1)
			{
				--this.topRow;
				--this.cursorRow;
			}
		} else if(code == 54 | code == -62)
		{
			++this.cursorOffset;
			if(this.selectedRow >= this.rowsPerScreen - 1 - this.rowPadding & this.selectedColumn == this.bytesPerRow)
			{
				++this.topRow;
				++this.cursorRow;
			}
		} else if(code == 56)
		{
			this.cursorOffset += this.bytesPerRow;
			if(this.selectedRow >= this.rowsPerScreen - 1 - this.rowPadding)
			{
				++this.topRow;
			}

			++this.cursorRow;
		} else if(code == 50)
		{
			this.cursorOffset -= this.bytesPerRow;
			if(this.selectedRow == 0)
			{
				--this.topRow;
			}

			--this.cursorRow;
		} else if(code == -60)
		{
			drawnRow = -1;
			this.cursorOffset += this.rowsPerScreen * this.bytesPerRow;
			this.topRow += this.rowsPerScreen;
			// Paging past the end of data undoes the page step for topRow; cursorOffset is clamped
			// to data.length below.
			if(this.bytesPerRow * this.topRow > data.length)
			{
				this.topRow -= this.rowsPerScreen;
			}
		} else if(code == -59)
		{
			drawnRow = -1;
			this.cursorOffset -= this.rowsPerScreen * this.bytesPerRow;
			this.topRow -= this.rowsPerScreen;
		} else if(code == 55)
		{
			this.app.Sprav("Oznac", "6");
		} else if(code == 53 | code == -26)
		{
			if(!this.inSelection)
			{
				this.app.loadStringAtCursor();
				this.app.Sprav("Меню", "");
			} else
			{
				this.handleClipboardMenu(0);
			}
		}

		// In selection mode code, gameAction and keyName are cleared so the edit and command keys
		// below do nothing; the empty keyName also keeps the "Start" test false.
		if(this.inSelection)
		{
			code = 0;
			gameAction = 0;
			keyName = "";
		}

		if(code == -10 | keyName.equals("Start"))
		{
			this.app.dobavitj(this.cursorOffset, 1);
		} else if(code == -12)
		{
			this.app.udalitj(this.cursorOffset, 1);
		} else
		{
			// Leaves the editor for the file browser and draws it; the return skips the hex
			// redraw.
			if(code == -4)
			{
				this.redrawHeader = true;
				this.browsing = true;
				this.editing = false;
				drawnRow = -1;
				this.handleBrowseKey(0);
				return;
			}

			if(code == 51)
			{
				this.app.Sprav("Oznac", "0");
			} else if(code == 49)
			{
				this.app.Sprav("Oznac", "2");
			} else if(code == 57)
			{
				this.app.Sprav("Oznac", "7");
			} else if(code == 35 & this.app.matchCount > 0)
			{
				this.app.findNext(this.app.find);
			}
		}

		try
		{
			boolean redrawAbove = true;
			if(this.cursorOffset < 0)
			{
				this.cursorOffset = 0;
			}

			// cursorOffset may equal data.length, one past the last byte; the loop draws that
			// position as a thin red bar after the data.
			if(this.cursorOffset > data.length)
			{
				this.cursorOffset = data.length;
			}

			if(this.topRow < 0)
			{
				this.topRow = 0;
			}

			// same top row as last time: only the rows around the cursor are redrawn
			if(drawnRow == this.topRow)
			{
				if(this.cursorRow < 1)
				{
					this.cursorRow = 0;
					redrawAbove = false;
				}

				// Only rows cursorRow-1 to cursorRow+1 are cleared and redrawn, or rows 0 and 1
				// when the cursor is on the top row. With cursorRow 5 and cellHeight 12 the clear
				// covers y 48 to 84, and drawing starts at byte bytesPerRow*(topRow+4).
				this.row = this.cursorRow - (redrawAbove ? 1 : 0);
				this.drawOffset = this.bytesPerRow * (this.topRow + this.row);
				this.lastDrawRow = this.cursorRow + 1;
				this.g.setColor(backgroundColor);
				this.g.fillRect(0, this.row * this.cellHeight, this.getWidth(), this.cellHeight * (2 + (redrawAbove ? 1 : 0)));
			} else
			{
				try
				{
					// Offset scaled to screen height: offset 50 in 101 bytes on a 320-pixel screen
					// gives 50*320/100 = 160. A one-byte buffer divides by zero and the catch puts
					// the thumb at 0.
					this.scrollBarY = (int)Math.ceil(this.cursorOffset * this.getHeight() / (data.length - 1));
				} catch(Exception e)
				{
					this.scrollBarY = 0;
				}

				this.drawOffset = this.bytesPerRow * this.topRow;
				this.lastDrawRow = this.rowsPerScreen;
				drawnRow = this.topRow;
				this.row = 0;
				this.fillBackground(backgroundColor);
			}

			if(this.inSelection)
			{
				this.selectionDelta = this.cursorOffset - this.selectionAnchor;
				this.highlighting = true;
				this.highlightEnd = this.selectionDelta < 0 ? this.selectionAnchor : -1;
			}

			this.column = 0;
			this.g.setColor(textColor);

			while(true)
			{
				if(this.drawOffset > data.length - 1)
				{
					// cursor behind the last byte
					if(this.drawOffset == this.cursorOffset)
					{
						this.g.setColor(16711680);
						this.g.fillRect(this.textColumnX + 2 + this.column * this.charCellWidth, this.row * this.cellHeight, 1, this.cellHeight);
						this.cursorRow = this.row;
						drawnRow = -1;
					}

					break;
				}

				// Columns are 1-based because column is incremented before use; byte cells sit at
				// (column-1)*cellWidth, and a new row starts once column passes bytesPerRow.
				++this.column;
				if(this.column > this.bytesPerRow)
				{
					this.column = 1;
					++this.row;
				}

				if(this.drawOffset == this.cursorOffset)
				{
					this.selectedRow = this.row;
					this.selectedColumn = this.column;
					this.cursorRow = this.row;
				}

				if(this.row > this.lastDrawRow)
				{
					break;
				}

				this.g.setColor(textColor);
				if(this.inSelection)
				{
					if(this.selectionDelta == 0 & this.drawOffset == this.cursorOffset)
					{
						this.g.setColor(16711680);
						if(viewMode != 2)
						{
							this.g.fillRect((this.column - 1) * this.numberCellWidth, this.row * this.cellHeight, 1, this.cellHeight);
						}

						this.g.fillRect(this.textColumnX + 2 + (this.column - 1) * this.charCellWidth, this.row * this.cellHeight, 1, this.cellHeight);
					}

					if(this.selectionDelta != 0)
					{
						if(this.selectionDelta >= 1 && this.drawOffset == this.cursorOffset)
						{
							this.highlighting = false;
						}

						if(this.drawOffset == this.highlightEnd & this.selectionDelta < 0)
						{
							this.highlighting = false;
						}

						// Highlighting is true from the first drawn byte and is switched off at
						// the cursor (forward) or at highlightEnd (backward), so the filled
						// cells form the half-open range from the lower offset to the higher.
						// Anchor 10, cursor 14 fills bytes 10..13; anchor 14, cursor 10 fills
						// 10..13 as well, stopping at boundary 14.
						if(this.highlighting & (this.drawOffset >= this.cursorOffset | this.drawOffset >= this.selectionAnchor))
						{
							this.g.setColor(8421504);
							if(viewMode != 2)
							{
								this.g.fillRect((this.column - 1) * this.numberCellWidth, this.row * this.cellHeight, this.numberCellWidth, this.cellHeight);
							}

							this.g.fillRect(this.textColumnX + 2 + (this.column - 1) * this.charCellWidth, this.row * this.cellHeight, this.charCellWidth, this.cellHeight);
						}
					}

					this.g.setColor(textColor);
				} else if((this.drawOffset == this.cursorOffset | this.highlighting & this.drawOffset >= this.cursorOffset) & !this.inSelection)
				{
					if(this.highlighting)
					{
						this.g.setColor(16711680);
					}

					if(this.drawOffset == this.highlightEnd)
					{
						this.highlighting = false;
					}

					if(viewMode != 2)
					{
						this.g.fillRect((this.column - 1) * this.numberCellWidth, this.row * this.cellHeight, this.numberCellWidth, this.cellHeight);
					}

					this.g.fillRect(this.textColumnX + 2 + (this.column - 1) * this.charCellWidth, this.row * this.cellHeight, this.charCellWidth, this.cellHeight);
					this.g.setColor(backgroundColor);
				}

				if(viewMode != 2)
				{
					String number = viewMode == 1 ? toDecimalByte(data[this.drawOffset]) : toHexByte(data[this.drawOffset]);
					this.g.drawString("" + number, (this.column - 1) * this.numberCellWidth, this.row * this.cellHeight, this.textAnchor);
				}

				// Bytes 0xD0 and 0xD1 (-48, -47) are combined with the next byte into one Cyrillic
				// letter; that next byte is still drawn again in its own cell. A lead byte in the
				// last position reads past data, and the ArrayIndexOutOfBoundsException ends this
				// redraw in the catch below.
				this.currentChar = data[this.drawOffset] == -48 | data[this.drawOffset] == -47 ? toCyrillicChar(data[this.drawOffset], data[this.drawOffset + 1]) : (char)data[this.drawOffset];
				this.g.drawString("" + this.currentChar, this.textColumnX + 2 + (this.column - 1) * this.charCellWidth, this.row * this.cellHeight, this.textAnchor);
				++this.drawOffset;
			}

			this.highlighting = false;
			if(viewMode != 2)
			{
				this.g.setColor(16711680);
				this.g.drawLine(this.textColumnX, 0, this.textColumnX, this.getHeight());
			}

			if(this.inSelection)
			{
				this.g.setColor(16711680);
				this.g.fillRect(0, this.getHeight() - TextRenderer.fontHeight, this.getWidth(), this.cellHeight);
				this.g.setColor(16777215);
				// The range is always shown lower offset first with a positive length: anchor 14,
				// cursor 10 shows 10 to 14 = 4.
				String info = "От " + this.selectionAnchor + " до " + this.cursorOffset;
				info = info + " = " + (this.cursorOffset - this.selectionAnchor);
				if(this.selectionDelta < 0)
				{
					info = "От " + this.cursorOffset + " до " + this.selectionAnchor;
					info = info + " = " + (this.selectionAnchor - this.cursorOffset);
				}

				TextRenderer.drawText(this.g, info, 0, this.getHeight() - TextRenderer.fontHeight);
			}

			this.g.setColor(255);
			this.g.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight());
			this.g.fillRect(this.getWidth() - 2, this.scrollBarY - 2, 2, 4);
			// Drawn after the view so the message stays on top of it.
			if(code == 35 & this.app.matchCount == 0)
			{
				this.showMessage("Не найдено.", 16711680);
			}
		} catch(ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Redraws the whole menu on every key; menuIndex wraps within 0..4 and confirm acts on the
	 * highlighted item.
	 */
	private void handleMenuKey(int key, String name)
	{
		this.g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		this.menuLineHeight = this.g.getFont().getHeight();
		this.fillBackground(7303167);
		this.g.setColor(16777215);
		this.drawShadowedText("Назад", 2, this.getHeight() - this.menuLineHeight - 2, 20);
		// Position is shown 1-based in decimal and hex: offset 255 shows "256 (100)".
		this.g.drawString("Позиция: " + (this.cursorOffset + 1) + " (" + Integer.toHexString(this.cursorOffset + 1).toUpperCase() + ")", 2, this.menuLineHeight * 7, 20);
		if(key == -59 | key == 50)
		{
			--this.menuIndex;
			if(this.menuIndex < 0)
			{
				this.menuIndex = 4;
			}
		} else if(key == -60 | key == 56)
		{
			++this.menuIndex;
			if(this.menuIndex > 4)
			{
				this.menuIndex = 0;
			}
		}

		String[] items = new String[] { "Сохранить", "Сохранить как", "Сохранить Буфер", "Настройки", "Выход" };
		int itemY = 2;

		for(int item = 0; item < 5; ++item)
		{
			this.g.setColor(16777215);
			this.drawShadowedText(items[item], 2, itemY, 20);
			if(this.menuIndex == item)
			{
				this.g.fillRect(2, itemY, this.getWidth() - 4, this.menuLineHeight);
				this.g.setColor(0);
				this.g.drawString(items[item], 2, itemY, 20);
			}

			itemY += this.menuLineHeight;
		}

		this.g.setColor(16711680);
		this.g.drawString(this.app.fileName, 2, this.menuLineHeight * 5, 20);
		this.g.drawString("Размер: " + data.length + " б", 2, this.menuLineHeight * 6, 20);
		// Requesting a collection first brings the used-memory figure closer to live objects.
		Runtime.getRuntime().gc();
		this.g.drawString("Занято: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()), 2, this.menuLineHeight * 8, 20);
		this.g.drawString("Свободно/Всего:", 2, this.menuLineHeight * 9, 20);
		this.g.drawString("" + Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory(), 2, this.menuLineHeight * 10, 20);
		this.g.drawRect(0, 0, this.getWidth() - 1, this.getHeight() - 1);
		if(key == -26 | key == 53)
		{
			if(this.menuIndex == 0)
			{
				if(this.app.fileName != "")
				{
					String message = "Сохранено!";
					// The old file is deleted before writing; the message reports an overwrite
					// only when it existed and was deleted, and a failed write replaces it with
					// the error text.
					if(FileStore.exists(this.app.folder + this.app.fileName) && FileStore.delete(this.app.folder + this.app.fileName))
					{
						message = "Перезаписано!";
					}

					if(!FileStore.writeFile(this.app.folder + this.app.fileName, data))
					{
						message = "Ошибка!";
					}

					this.showMessage(message, 16711680);
				}
			} else if(this.menuIndex == 1)
			{
				if(this.app.fileName != "")
				{
					this.app.tb = new TextBox("Новое имя", this.app.fileName, Math.max(30, this.app.fileName.length()), TextField.ANY);
					this.app.tb.addCommand(this.app.save);
					this.app.tb.addCommand(this.app.back);
					this.app.tb.setCommandListener(this.app);
					pellarel_2.disp.setCurrent(this.app.tb);
				}
			} else if(this.menuIndex == 2)
			{
				try
				{
					if(this.clipboard == null)
					{
						this.showMessage("Буфер пуст!", 16711680);
					} else
					{
						String message = "Сохранено!";
						if(FileStore.exists(this.app.folder + "buf_" + this.app.fileName) && FileStore.delete(this.app.folder + "buf_" + this.app.fileName))
						{
							message = "Перезаписано!";
						}

						// The clipboard is saved beside the open file under the same name with a
						// "buf_" prefix.
						if(!FileStore.writeFile(this.app.folder + "buf_" + this.app.fileName, this.clipboard))
						{
							message = "Ошибка!";
						}

						this.showMessage(message, 16711680);
					}
				} catch(Exception e)
				{
				}
			} else if(this.menuIndex == 3)
			{
				// Item 3 returns to the editor with a full redraw before calling app.Sprav("n").
				this.editing = true;
				this.menuOpen = false;
				drawnRow = -1;
				this.app.Sprav("n");
			} else if(this.menuIndex == 4)
			{
				this.quit();
			}
		}

	}

	/**
	 * Centred on the current clip with the current font; drawnRow -1 makes the next editor key
	 * redraw the whole screen, which removes the message.
	 */
	public final void showMessage(String text, int color)
	{
		Font font = this.g.getFont();
		this.g.setColor(color);
		this.g.fillRect(this.g.getClipWidth() / 2 - font.stringWidth(text) / 2, this.g.getClipHeight() / 2 - font.getHeight() / 2, font.stringWidth(text), font.getHeight());
		this.g.setColor(16777215);
		this.g.drawString(text, this.g.getClipWidth() / 2 - font.stringWidth(text) / 2, this.g.getClipHeight() / 2 - font.getHeight() / 2, 20);
		drawnRow = -1;
	}

	private void fillBackground(int color)
	{
		this.g.setColor(color);
		this.g.fillRect(0, 0, this.getWidth(), this.getHeight());
	}

	private void quit()
	{
		try
		{
			this.app.destroyApp(true);
		} catch(Exception e)
		{
		}

		this.app.notifyDestroyed();
	}

	public final void keyRepeated(int keyCode)
	{
		this.onKey(keyCode);
	}

	public final void keyPressed(int keyCode)
	{
		this.onKey(keyCode);
	}

	private void onKey(int keyCode)
	{
		try
		{
			// getGameAction throws IllegalArgumentException for codes that are not valid keys;
			// -999 marks that case.
			gameAction = this.getGameAction(keyCode);
		} catch(Exception e)
		{
			gameAction = -999;
		}

		try
		{
			keyName = this.getKeyName(keyCode);
		} catch(Exception e)
		{
			keyName = "";
		}

		// key -1 toggles between the editor and the main menu
		if(!this.menuKeyDisabled && keyCode == -1)
		{
			if(this.editing)
			{
				this.menuOpen = true;
				this.editing = false;
				this.handleMenuKey(0, "");
			} else if(this.menuOpen)
			{
				this.editing = true;
				this.menuOpen = false;
				drawnRow = -1;
				this.layoutFont(viewMode, fontStyle, fontSize);
			}
		}

		// The toggle above runs before this dispatch, so key -1 is then handed to the newly active
		// handler, which draws the menu or editor for it. The clipboard popup takes priority over
		// the browser, and the browser over the editor.
		if(this.clipboardMenuOpen)
		{
			this.handleClipboardMenu(keyCode);
		} else if(this.browsing)
		{
			this.handleBrowseKey(keyCode);
		} else if(this.editing)
		{
			this.handleKey(keyCode);
		} else if(this.menuOpen)
		{
			this.handleMenuKey(keyCode, keyName);
		}

		this.repaint();
	}

	/**
	 * All drawing goes to offscreenImage in the key handlers; paint only copies it, anchor 20
	 * being TOP|LEFT.
	 */
	public final void paint(Graphics graphics)
	{
		graphics.drawImage(this.offscreenImage, 0, 0, 20);
	}

	/**
	 * In text-only mode each byte gets one character cell and textColumnX -2 puts the text at x 0.
	 * Otherwise, with width 240, "4D" 14 px and "W" 10 px: 239/14/2 = 8, the loop runs once giving
	 * 9 bytes per row, numbers end at x 126 and text spans 128 to 218.
	 */
	public final void layoutFont(int mode, int style, int size)
	{
		this.rowsPerScreen = 0;
		this.g.setFont(Font.getFont(Font.FACE_MONOSPACE, style, size));
		String sample = "4D";
		if(size == Font.SIZE_SMALL)
		{
			sample = "4D";
		}

		if(mode == 1)
		{
			// Decimal cells are sized for three digits.
			sample = "255";
		}

		Font font = this.g.getFont();
		this.cellHeight = font.getHeight();
		this.numberCellWidth = font.stringWidth("" + sample);
		this.charCellWidth = font.stringWidth("W");
		this.bytesPerRow = this.getWidth() - 1;
		if(viewMode == 2)
		{
			this.numberCellWidth = this.charCellWidth;
			this.bytesPerRow /= this.numberCellWidth;
			this.textColumnX = -2;
		} else
		{
			this.bytesPerRow /= this.numberCellWidth;
			this.bytesPerRow /= 2;

			do
			{
				this.textColumnX = this.numberCellWidth * this.bytesPerRow;
				++this.bytesPerRow;
			} while(this.getWidth() <= this.textColumnX + 2 + this.bytesPerRow * this.charCellWidth);

			this.textColumnX = this.numberCellWidth * this.bytesPerRow;
		}

		this.rowsPerScreen = this.getHeight() / this.cellHeight;
		drawnRow = -1;
		// Only for files longer than one screen, topRow moves to the cursor's row: offset 100 with
		// 16 bytes per row gives row 6.
		if(data.length > this.rowsPerScreen * this.bytesPerRow)
		{
			this.topRow = (int)Math.ceil(this.cursorOffset / this.bytesPerRow);
		}

	}

	private void drawShadowedText(String text, int x, int y, int anchor)
	{
		int color = this.g.getColor();
		this.g.setColor(0);
		this.g.drawString(text, x + 1, y + 1, anchor);
		this.g.setColor(color);
		this.g.drawString(text, x, y, anchor);
	}

	/**
	 * Labels and icons share index 0..5, wrapping at both ends. Each tool first makes the lower
	 * end of the selection the cursor: a forward selection moves cursorOffset to the anchor, a
	 * backward one already starts there.
	 */
	private void handleClipboardMenu(int key)
	{
		this.clipboardMenuOpen = true;
		this.editing = false;
		String[] labels = new String[] { "Вырезать", "Копировать", "Вставить", "Удалить", "+Буфер", "Редактировать" };
		// Byte count of the selection regardless of its direction.
		int length = Math.abs(this.selectionDelta);
		if(key == -61 | key == 52)
		{
			--this.toolIndex;
			if(this.toolIndex < 0)
			{
				this.toolIndex = 5;
			}
		}

		if(key == -62 | key == 54)
		{
			++this.toolIndex;
			if(this.toolIndex >= 6)
			{
				this.toolIndex = 0;
			}
		}

		int barY = this.getHeight() - TextRenderer.fontHeight - 18;
		this.g.setColor(16777215);
		this.g.fillRect(0, barY - 9, 108, 27);

		int index;
		for(index = 0; index < 6; ++index)
		{
			IconRenderer.drawIcon(this.g, index, 1 + index * 18, barY + 1);
			if(this.toolIndex == index)
			{
				this.g.setColor(16777215);
				this.g.fillRect(index * 18 - 1, barY - 1, 16, 19);
				this.g.setColor(255);
				this.g.drawRect(index * 18, barY - 1, 16, 18);
				IconRenderer.drawIcon(this.g, index, 1 + index * 18, barY);
			}
		}

		TextRenderer.drawText(this.g, labels[this.toolIndex], 3, barY - 8);
		if(key == 53 | key == -26)
		{
			if(this.toolIndex == 0 & length > 0)
			{
				this.clipboard = new byte[length];
				if(this.selectionDelta > 0)
				{
					this.cursorOffset = this.selectionAnchor;
				}

				try
				{
					// If the range runs past the end of data, copying stops at the exception and
					// the remaining clipboard bytes stay 0.
					for(index = this.cursorOffset; index < this.clipboard.length + this.cursorOffset; ++index)
					{
						this.clipboard[index - this.cursorOffset] = data[index];
					}
				} catch(Exception e)
				{
					System.out.println("virezatj " + e);
				}

				this.app.udalitj(this.cursorOffset, length);
				this.selectionDelta = 0;
				this.selectionAnchor = this.cursorOffset;
			}

			if(this.toolIndex == 1 & length > 0)
			{
				this.clipboard = new byte[length];
				if(this.selectionDelta > 0)
				{
					this.cursorOffset = this.selectionAnchor;
				}

				try
				{
					for(index = this.cursorOffset; index < this.clipboard.length + this.cursorOffset; ++index)
					{
						this.clipboard[index - this.cursorOffset] = data[index];
					}
				} catch(Exception e)
				{
					System.out.println("kopirovatj " + e);
				}

				this.selectionAnchor = this.cursorOffset;
			}

			if(this.toolIndex == 2)
			{
				if(this.selectionDelta > 0)
				{
					this.cursorOffset = this.selectionAnchor;
				}

				// With a selection the clipboard replaces its bytes; with none, zamenitj gets
				// length 0 at the cursor.
				if(this.selectionDelta != 0)
				{
					try
					{
						this.app.zamenitj(this.cursorOffset, length, this.clipboard);
					} catch(Exception e)
					{
						System.out.println("vstavitj1 " + e);
					}
				} else
				{
					try
					{
						this.app.zamenitj(this.cursorOffset, 0, this.clipboard);
					} catch(Exception e)
					{
						System.out.println("vstavitj2 " + e);
					}
				}

				this.selectionAnchor = this.cursorOffset;
			}

			if(this.toolIndex == 3 & length > 0)
			{
				if(this.selectionDelta > 0)
				{
					this.cursorOffset = this.selectionAnchor;
				}

				this.app.udalitj(this.cursorOffset, length);
				this.selectionDelta = 0;
				this.selectionAnchor = this.cursorOffset;
			}

			// Needs an existing clipboard; the selected bytes are appended after its current
			// contents.
			if(this.toolIndex == 4 & length > 0 & this.clipboard != null)
			{
				// append the selection to the clipboard
				System.out.println("+ Bufer ");
				byte[] selected = new byte[length];
				if(this.selectionDelta > 0)
				{
					this.cursorOffset = this.selectionAnchor;
				}

				for(index = this.cursorOffset; index < selected.length + this.cursorOffset; ++index)
				{
					selected[index - this.cursorOffset] = data[index];
				}

				byte[] merged = new byte[this.clipboard.length + selected.length];

				int next;
				try
				{
					next = 0;

					for(int i = 0; i < merged.length; ++i)
					{
						if(i < this.clipboard.length)
						{
							merged[i] = this.clipboard[i];
						} else
						{
							merged[i] = selected[next++];
						}
					}
				} catch(Exception e)
				{
					System.out.println("buf1 " + e);
				}

				this.clipboard = null;
				this.clipboard = merged;
				this.selectionAnchor = this.cursorOffset;
			} else
			{
				this.clipboardMenuOpen = false;
				this.editing = true;
				this.inSelection = false;
				this.layoutFont(viewMode, fontStyle, fontSize);
				drawnRow = -1;
				this.handleKey(0);
			}
		}

	}

	/**
	 * Per-depth cursor and scrollOffset keep each directory's position while deeper levels are
	 * browsed.
	 */
	public final void handleBrowseKey(int key)
	{
		drawnRow = 0;
		if(key == -59 | key == 50)
		{
			this.cursor[this.depth]--;
			if(this.cursor[this.depth] < 0)
			{
				// Wrapping up from the first entry jumps to the last and scrolls so it is on the
				// last page.
				this.cursor[this.depth] = this.entries.length - 1;
				this.scrollOffset[this.depth] = this.entries.length - 1 - this.visibleRows;
			}

			// Scrolling uses where the highlighted row was drawn last time, so the list moves only
			// once the highlight passes mid-screen.
			if(this.selectedRowY < this.getHeight() / 2 & this.listIndex - this.visibleRows != 1)
			{
				this.scrollOffset[this.depth]--;
			}

			if(this.scrollOffset[this.depth] < 0)
			{
				this.scrollOffset[this.depth] = 0;
			}
		} else if(key == -60 | key == 56)
		{
			this.cursor[this.depth]++;
			if(this.cursor[this.depth] > this.entries.length - 1)
			{
				this.cursor[this.depth] = 0;
				this.scrollOffset[this.depth] = 0;
			}

			if(this.selectedRowY > this.getHeight() / 2 & this.listIndex < this.entries.length)
			{
				this.scrollOffset[this.depth]++;
			}
		} else if(key == -26 | key == 53)
		{
			this.redrawHeader = true;
			++this.depth;
			this.pathStack[this.depth] = this.pathStack[this.depth - 1] + this.entries[this.cursor[this.depth - 1]];
			// entries not ending in '/' are files
			if(this.pathStack[this.depth].charAt(this.pathStack[this.depth].length() - 1) != '/')
			{
				this.currentPath = null;
				this.currentPath = this.pathStack[this.depth];
				// Depth is popped back so pathStack[depth] stays the directory; loadSelectedFile
				// uses it as folder.
				--this.depth;
				this.loadSelectedFile();
				return;
			}

			this.entries = null;
			this.entries = FileStore.listFiles(this.pathStack[this.depth], true);
		} else if(key == -61 | key == 52 | key == -12)
		{
			this.redrawHeader = true;
			this.scrollOffset[this.depth] = 0;
			this.cursor[this.depth] = 0;
			--this.depth;
			// Backing out of the root returns to the editor, which draws itself in place of the list.
			if(this.depth == -1)
			{
				this.depth = 0;
				this.browsing = false;
				this.editing = true;
				drawnRow = -1;
				this.handleKey(0);
				return;
			}

			if(this.depth == 0)
			{
				this.entries = null;
				this.entries = FileStore.listRoots();
			} else
			{
				this.entries = null;
				this.entries = FileStore.listFiles(this.pathStack[this.depth], true);
			}
		}

		this.g.setColor(2096927);
		this.g.fillRect(0, this.headerHeight, this.getWidth(), this.getHeight());
		if(this.redrawHeader)
		{
			this.g.setFont(this.boldFont);
			this.g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			this.g.setColor(8421504);
			this.g.fillRect(0, 0, this.getWidth(), this.boldFont.getHeight());
			this.g.setColor(2096927);
			// Anchor 24 is TOP|RIGHT, so the path is right-aligned and a long path loses its start
			// past the left edge.
			this.g.drawString("/" + this.pathStack[this.depth] + " ", this.getWidth() - 1, 1, 24);
			this.repaint(0, 0, this.getWidth(), this.headerHeight);
			this.redrawHeader = false;
			this.g.setFont(Font.getFont(Font.FACE_MONOSPACE, fontStyle, fontSize));
		}

		this.listY = this.headerHeight;
		this.lastVisibleRow = this.visibleRows;
		// Short lists draw only the entries they have.
		if(this.lastVisibleRow > this.entries.length - 1)
		{
			this.lastVisibleRow = this.entries.length - 1;
		}

		for(this.listIndex = this.scrollOffset[this.depth]; this.listIndex <= this.lastVisibleRow + this.scrollOffset[this.depth]; ++this.listIndex)
		{
			this.g.setFont(this.plainFont);
			this.g.setColor(327935);
			this.g.drawString(this.entries[this.listIndex] + "", 2, this.listY, 20);
			if(this.listIndex == this.cursor[this.depth])
			{
				try
				{
					// A one-entry list divides by zero and the catch puts the thumb at 0.
					this.scrollBarY = (int)Math.ceil((this.getHeight() - this.headerHeight) * this.listIndex / (this.entries.length - 1));
				} catch(Exception e)
				{
					this.scrollBarY = 0;
				}

				this.selectedRowY = this.listY;
				this.g.setColor(16776960);
				this.g.fillRect(0, this.listY, this.getWidth(), this.selectedRowHeight);
				this.g.setColor(255);
				this.g.fillRect(1, this.listY + 1, this.getWidth() - 3, this.selectedRowHeight - 2);
				this.g.setColor(16777215);
				this.g.drawString(this.entries[this.listIndex] + "", 2, this.listY, 20);
				// The highlighted row is taller, so following rows are pushed down by the height
				// difference.
				this.listY += this.selectedRowHeight - this.lineHeight;
			}

			this.listY += this.lineHeight;
		}

		this.g.setColor(255);
		this.g.drawLine(this.getWidth() - 1, this.headerHeight, this.getWidth() - 1, this.getHeight());
		this.g.fillRect(this.getWidth() - 2, this.headerHeight + this.scrollBarY, 2, 4);
	}

	/**
	 * With currentPath "e:/docs/a.bin" and folder "e:/docs/", fileName becomes "a.bin". Files
	 * ending in "dis" go to DisFileLoader; others are drawn at once through handleKey(0).
	 */
	private void loadSelectedFile()
	{
		this.cursorOffset = 0;
		this.topRow = 0;
		drawnRow = -1;
		this.app.folder = this.pathStack[this.depth];
		this.app.fileName = "";

		// the file name is the part of the path after the directory
		for(int index = this.app.folder.length(); index < this.currentPath.length(); ++index)
		{
			this.app.fileName += this.currentPath.charAt(index);
		}

		data = FileStore.readFile(this.currentPath);
		this.browsing = false;
		this.editing = true;
		drawnRow = -1;
		if(this.app.fileName.endsWith("dis"))
		{
			new DisFileLoader(this.app.folder + this.app.fileName, this);
		} else
		{
			this.handleKey(0);
		}

	}
}
