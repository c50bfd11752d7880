/*
 * Runs the MIDlet once for the whole class in a windowless MicroEmulator and checks browsing,
 * editing, search, clipboard, saving, settings, transliteration, translation and disassembly by
 * replaying key presses and commands. Every test shares the static hex, app and root that start
 * sets up, and nothing resets the MIDlet between tests. Each test therefore reopens its file
 * through open or choose, which first brings the display back to the browser's root. Every key and
 * command helper ends with settle, so assertions see the state after the display has handled the
 * input.
 */
package pellarel;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import translator.TranslatorServer;
import unnamed.ConfigStore;
import unnamed.HexEditor;

/**
 * The MIDlet started in MicroEmulator without a window and driven as a user drives it: keys
 * through HexEditor.keyPressed, commands through pellarel_2.commandAction, on files in a
 * temporary file-system folder (root c/).
 */
public class MidletTest {
	static File root;
	static HexEditor hex;
	static pellarel_2 app;
	static String[] startRoots;
	static byte[] startColours;

	@BeforeClass
	public static void start() throws Exception {
		// user.home is redirected before the emulator starts, so the file-system root it serves as
		// c/ lies under this temporary folder; the folder must exist before the MIDlet lists its
		// roots.
		File home = Files.createTempDirectory("pellarel").toFile();
		System.setProperty("user.home", home.getPath());
		root = new File(home, ".microemulator/filesystem/c");
		root.mkdirs();
		// The record store is kept in memory, and the second --impl follows the first because
		// SiemensFileSystem looks up the already registered file implementation and wraps it.
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"--impl", "org.microemu.cldc.file.FileSystem", "--impl", "emulator.SiemensFileSystem",
				"pellarel.pellarel_2" });
		// Start-up runs on other threads, so this polls until the display exists and shows the
		// editor.
		while (pellarel_2.disp == null || !(pellarel_2.disp.getCurrent() instanceof HexEditor)) {
			Thread.sleep(50);
		}
		hex = (HexEditor) pellarel_2.disp.getCurrent();
		app = hex.app;
		// The roots and the first CONFIG record are captured here, before any test can change
		// them, because the settings test rewrites that record and test order is not fixed.
		startRoots = hex.entries;
		RecordStore config = RecordStore.openRecordStore("CONFIG", false);
		startColours = config.getRecord(1);
		config.closeRecordStore();
	}

	static void key(int... codes) throws InterruptedException {
		for (int code : codes) {
			hex.keyPressed(code);
		}
		settle();
	}

	static void command(Command c) throws InterruptedException {
		app.commandAction(c, pellarel_2.disp.getCurrent());
		settle();
	}

	/** Waits until the display has carried out what the MIDlet asked of it. */
	static void settle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// callSerially queues the countdown behind work already handed to the display, so await
		// returns only after that work has run.
		pellarel_2.disp.callSerially(done::countDown);
		done.await();
	}

	/** Chooses an item of the list "Вставить:" that key 5 opens. */
	static void listItem(int index) throws InterruptedException {
		key('5');
		List list = (List) pellarel_2.disp.getCurrent();
		// Selecting an index and sending SELECT_COMMAND mirrors a user's choice; the tests use 1
		// for a character, 3 for text, 4 to insert, 5 to delete and 8 to disassemble.
		list.setSelectedIndex(index, true);
		command(List.SELECT_COMMAND);
	}

	static void type(String text, Command c) throws InterruptedException {
		((TextBox) pellarel_2.disp.getCurrent()).setString(text);
		command(c);
	}

	/** Writes the file into c/ and opens it from the browser's root. */
	static void open(String name, byte[] bytes) throws Exception {
		Files.write(new File(root, name).toPath(), bytes);
		choose(name);
	}

	/** Chooses an entry of c/ in the browser, as from the start. */
	static void choose(String name) throws InterruptedException {
		// A previous test may have left a form, text box or alert showing, or the editor's menu
		// open, so the editor is shown, its menu closed with -1 and editing left with -4 first.
		pellarel_2.disp.setCurrent(hex);
		if (hex.menuOpen) {
			key(-1);
		}
		if (hex.editing) {
			key(-4);
		}
		// Key 4 climbs one folder level at a time until the root list is shown.
		while (hex.depth > 0) {
			key('4');
		}
		// At depth 0 the only entry is c/, so key 5 enters it.
		key('5');
		// Key 8 steps the browser cursor down until it rests on name; if name is not in c/ this
		// never ends.
		while (!hex.entries[hex.cursor[1]].equals(name)) {
			key('8');
		}
		key('5');
	}

	static byte[] read(String name) throws Exception {
		return Files.readAllBytes(new File(root, name).toPath());
	}

	@Test
	public void startShowsTheRootsAndWritesDefaultSettings() {
		assertEquals(Arrays.asList("c/"), Arrays.asList(startRoots));
		assertArrayEquals(new byte[] { 0, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF }, startColours);
	}

	@Test
	public void browseEntersAndLeavesFoldersThenGoesToTheEditor() throws Exception {
		new File(root, "dir").mkdir();
		Files.write(new File(root, "dir/inner.bin").toPath(), new byte[] { 1 });
		choose("dir/");
		// pathStack[depth] holds the full path of the folder shown, here c/dir/ at depth 2.
		assertEquals("c/dir/", hex.pathStack[hex.depth]);
		assertEquals(Arrays.asList("inner.bin"), Arrays.asList(hex.entries));
		key('4');
		assertEquals(1, hex.depth);
		// From depth 1 one press of 4 shows the roots and the next leaves the browser for the
		// editor.
		key('4', '4');
		assertTrue(hex.editing);
		assertFalse(hex.browsing);
	}

	@Test
	public void viewMovesTheCursorCyclesViewsAndReturnsToTheBrowser() throws Exception {
		byte[] bytes = new byte[100];
		bytes[0] = 7;
		open("view.bin", bytes);
		assertArrayEquals(bytes, HexEditor.data);
		key('6');
		assertEquals(1, hex.cursorOffset);
		// Key 8 moves down one row, that is bytesPerRow bytes, so from offset 1 it lands on 1 +
		// bytesPerRow.
		key('8');
		assertEquals(1 + hex.bytesPerRow, hex.cursorOffset);
		key('2', '4');
		assertEquals(0, hex.cursorOffset);
		int mode = HexEditor.viewMode;
		// Key 0 cycles through three views, wrapping from the last back to the first.
		key('0');
		assertEquals((mode + 1) % 3, HexEditor.viewMode);
		key(-4);
		assertTrue(hex.browsing);
	}

	@Test
	public void editsTheByteAtTheCursorAsHexCharacterAndDecimal() throws Exception {
		open("edit.bin", new byte[] { 0, 0, 0 });
		key('3');
		assertEquals("HEX (00-FF)", ((TextBox) pellarel_2.disp.getCurrent()).getTitle());
		// Key 3 opens the hex entry, and lower-case digits are accepted: 4f is stored as 0x4F.
		type("4f", app.ok);
		key('6', '1');
		// The entry opened by key 1 takes decimal, and only the low eight bits are kept: 300 is
		// stored as 300 - 256 = 44.
		type("300", app.ok);
		key('6');
		// List item 1 enters the byte as a character.
		listItem(1);
		type("Z", app.ok);
		assertArrayEquals(new byte[] { 0x4F, 44, 'Z', 0 }, HexEditor.data);
		assertSame(hex, pellarel_2.disp.getCurrent());
	}

	@Test
	public void insertsAndDeletesBytes() throws Exception {
		open("insert.bin", new byte[] { 1, 2, 3 });
		key('6');
		listItem(4);
		// Insert (item 4) with count 2 puts two zero bytes before the byte at the cursor, offset
		// 1: {1, 2, 3} becomes {1, 0, 0, 2, 3}.
		type("2", app.ok);
		assertArrayEquals(new byte[] { 1, 0, 0, 2, 3 }, HexEditor.data);
		listItem(5);
		// Delete (item 5) with count 3 removes three bytes from the cursor on, dropping 0, 0, 2
		// and leaving {1, 3}.
		type("3", app.ok);
		assertArrayEquals(new byte[] { 1, 3 }, HexEditor.data);
	}

	@Test
	public void textReplacesAClassFileStringAndRewritesItsLength() throws Exception {
		// The bytes form a CONSTANT_Utf8 entry (tag 1, two-byte length 3, the text abc) followed
		// by a byte X that must survive the edit.
		open("text.bin", new byte[] { 1, 0, 3, 'a', 'b', 'c', 'X' });
		key('6', '6', '6');
		// Three presses of 6 put the cursor on the first text byte, offset 3, and item 3 opens the
		// string found there.
		listItem(3);
		assertEquals("abc", ((TextBox) pellarel_2.disp.getCurrent()).getString());
		type("привет", app.ok);
		// The six Cyrillic letters take two UTF-8 bytes each, so the length byte becomes 12 and X
		// moves to offset 15 of 16.
		byte[] word = "привет".getBytes("UTF-8");
		byte[] expected = new byte[4 + word.length];
		expected[0] = 1;
		expected[2] = (byte) word.length;
		System.arraycopy(word, 0, expected, 3, word.length);
		expected[expected.length - 1] = 'X';
		assertArrayEquals(expected, HexEditor.data);
	}

	@Test
	public void positionMovesTheCursorWithinTheFile() throws Exception {
		open("position.bin", new byte[10]);
		key('7');
		// Positions are entered from 1, so 5 means offset 4, and 99 is clamped to the last offset,
		// 9.
		type("5", app.ok);
		assertEquals(4, hex.cursorOffset);
		key('7');
		type("99", app.ok);
		assertEquals(9, hex.cursorOffset);
	}

	@Test
	public void searchFindsHighlightsAndFindsTheNext() throws Exception {
		open("search.bin", "xxabcxxabc".getBytes("UTF-8"));
		key('9');
		app.pT.setString("ab");
		// textHexDec fills the hex and decimal fields from the text: ab gives 6162 and 097 098,
		// three digits and a space per byte.
		command(app.textHexDec);
		assertEquals("6162", app.pH.getString());
		assertEquals("097 098 ", app.pD.getString());
		command(app.ok);
		// highlightEnd is the offset of the match's last byte: ab at 2 ends at 3.
		assertEquals(2, hex.cursorOffset);
		assertEquals(3, hex.highlightEnd);
		// # searches on from the cursor: the second ab starts at 7, and a third search finds none,
		// sets matchCount to 0 and leaves the cursor where it was.
		key('#');
		assertEquals(7, hex.cursorOffset);
		key('#');
		assertEquals(0, app.matchCount);
		assertEquals(7, hex.cursorOffset);
		// The last number counts without a space after it.
		key('9');
		app.pT.setString("");
		// 98 100 stands for b then d, which never occur together in the data, so nothing is found.
		app.pD.setString("98 100");
		command(app.ok);
		assertEquals(0, app.matchCount);
		assertEquals(7, hex.cursorOffset);
		key('9');
		app.pT.setString("");
		app.pH.setString("");
		// With the text and hex fields emptied, the decimal pattern 98 99 (b, c) is searched from
		// the cursor at 7 and found at 8; the bc at 3 lies before the cursor.
		app.pD.setString("98 99 ");
		command(app.ok);
		assertEquals(8, hex.cursorOffset);
		// A match that would run past the end of the data is no match.
		open("end.txt", "Hello hex editor world, hello again!\n".getBytes("UTF-8"));
		key('9');
		// 0A41 is a newline then A; the newline is the file's last byte, so the match would need a
		// byte past the end and is rejected, leaving no highlight (-1).
		app.pH.setString("0A41");
		command(app.ok);
		assertSame(hex, pellarel_2.disp.getCurrent());
		assertEquals(0, app.matchCount);
		assertEquals(0, hex.cursorOffset);
		assertEquals(-1, hex.highlightEnd);
		key('#');
		assertEquals(0, app.matchCount);
		key('9');
		// The search is case-sensitive: Hello at 0 is skipped and hello at 24 is found.
		app.pT.setString("hello");
		command(app.ok);
		assertEquals(24, hex.cursorOffset);
		// With the cursor on the last byte, # finds nothing.
		key('7');
		// 37 is the position of the last byte of the 37-byte file, offset 36.
		type("37", app.ok);
		assertEquals(36, hex.cursorOffset);
		key('#');
		assertEquals(0, app.matchCount);
		assertEquals(36, hex.cursorOffset);
		assertEquals(-1, hex.highlightEnd);
		key('7');
		// Back at offset 0 the same search again finds hello at 24.
		type("1", app.ok);
		key('9');
		app.pT.setString("hello");
		command(app.ok);
		assertEquals(24, hex.cursorOffset);
	}

	static void tool(int index) throws InterruptedException {
		key('5');
		// With a selection started by *, key 5 opens the clipboard tools; key 6 steps toolIndex
		// until it equals index, then 5 applies that tool.
		while (hex.toolIndex != index) {
			key('6');
		}
		key('5');
	}

	@Test
	public void selectionCutsCopiesPastesDeletesAndAppendsToTheClipboard() throws Exception {
		open("clip.bin", "0123456789".getBytes("UTF-8"));
		// * marks offset 0 and two presses of 6 extend the selection over 01, which tool 1 copies
		// while the editor stays in editing.
		key('*', '6', '6');
		tool(1);
		assertArrayEquals("01".getBytes("UTF-8"), hex.clipboard);
		assertTrue(hex.editing);
		key('6', '6', '6', '6', '6', '6', '6', '6', '6', '6');
		key('*');
		// The paste lands after the last byte, so 01 is appended, giving 012345678901.
		tool(2);
		assertEquals("012345678901", new String(HexEditor.data, "UTF-8"));
		key('4', '4', '4', '4', '4', '4', '4', '4', '4', '4', '4', '4');
		key('*', '6', '6', '6');
		// Cut (tool 0) removes the selected 012 and makes it the clipboard.
		tool(0);
		assertEquals("345678901", new String(HexEditor.data, "UTF-8"));
		assertArrayEquals("012".getBytes("UTF-8"), hex.clipboard);
		key('*', '6');
		// Append (tool 4) adds the selected 3 to the clipboard and keeps the tools menu open until
		// 6 and 5 close it.
		tool(4);
		assertArrayEquals("0123".getBytes("UTF-8"), hex.clipboard);
		assertTrue(hex.clipboardMenuOpen);
		key('6', '5');
		assertFalse(hex.clipboardMenuOpen);
		key('*', '6', '6');
		// Delete (tool 3) removes the two selected bytes 34.
		tool(3);
		assertEquals("5678901", new String(HexEditor.data, "UTF-8"));
	}

	static void menuItem(int index) throws InterruptedException {
		if (!hex.menuOpen) {
			key(-1);
		}
		// -1 opens the menu, 8 moves down to index and 5 chooses it.
		while (hex.menuIndex != index) {
			key('8');
		}
		key('5');
	}

	@Test
	public void menuSavesSavesAsAndSavesTheClipboard() throws Exception {
		open("save.bin", new byte[] { 1, 2 });
		key('3');
		type("AA", app.ok);
		// Item 0 saves over the open file.
		menuItem(0);
		assertArrayEquals(new byte[] { (byte) 0xAA, 2 }, read("save.bin"));
		menuItem(1);
		type("copy.bin", app.save);
		assertArrayEquals(new byte[] { (byte) 0xAA, 2 }, read("copy.bin"));
		key(-1, '3');
		type("BB", app.ok);
		// A second Save As to an existing name leaves copy.bin as it was, even though the data now
		// starts with BB.
		menuItem(1);
		type("copy.bin", app.save);
		assertArrayEquals(new byte[] { (byte) 0xAA, 2 }, read("copy.bin"));
		// With no clipboard, item 2 writes no buf_save.bin.
		hex.clipboard = null;
		menuItem(2);
		assertFalse(new File(root, "buf_save.bin").exists());
		key(-1, '*', '6');
		tool(1);
		menuItem(2);
		assertArrayEquals(new byte[] { (byte) 0xBB }, read("buf_save.bin"));
		open("a_name_longer_than_thirty_characters.bin", new byte[] { 3 });
		menuItem(1);
		// The Save As box shows the full name even beyond thirty characters.
		assertEquals("a_name_longer_than_thirty_characters.bin", ((TextBox) pellarel_2.disp.getCurrent()).getString());
	}

	@Test
	public void settingsApplyAtOnceAndAreKeptForTheNextStart() throws Exception {
		open("settings.bin", new byte[] { 1 });
		menuItem(3);
		Form form = (Form) pellarel_2.disp.getCurrent();
		assertEquals("Настройки", form.getTitle());
		// In the settings form pH and pD hold the text and background colours as six hex digits.
		app.pH.setString("FF0000");
		app.pD.setString("00FF00");
		app.fontSizeChoice.setSelectedIndex(2, true);
		app.extra.setSelectedFlags(new boolean[] { true, true });
		command(app.ok);
		assertEquals(0xFF0000, HexEditor.textColor);
		// The statics are cleared and new ConfigStore() reads the record store again, so the
		// checks below see only what was stored.
		HexEditor.textColor = 0;
		pellarel_2.fontSizeIndex = 0;
		new ConfigStore();
		assertEquals(0xFF0000, HexEditor.textColor);
		assertEquals(0x00FF00, HexEditor.backgroundColor);
		assertEquals(2, pellarel_2.fontSizeIndex);
		menuItem(3);
		// An invalid colour such as XYZ makes OK show an alert instead.
		app.pH.setString("XYZ");
		app.pD.setString("FFFFFF");
		command(app.ok);
		assertTrue("" + pellarel_2.disp.getCurrent(), pellarel_2.disp.getCurrent() instanceof Alert);
	}

	@Test
	public void transliteratesInTheTextBoxAndTheSearchForm() throws Exception {
		// extraFlags[1] enables the transliteration commands checked here.
		pellarel_2.extraFlags[1] = true;
		open("translit.bin", new byte[] { 1 });
		listItem(3);
		// Latin letter groups such as kh map to single letters: privet becomes привет, khorosho
		// хорошо.
		type("privet", app.latinToCyrillic);
		assertEquals("привет", app.tb.getString());
		type("Мир", app.cyrillicToLatin);
		assertEquals("Mir", app.tb.getString());
		key('9');
		app.pT.setString("khorosho");
		command(app.latinToCyrillic);
		assertEquals("хорошо", app.pT.getString());
	}

	/** Gives a translation command and waits for the text box that shows its result. */
	static void translate(String text, Command c) throws InterruptedException {
		TextBox box = app.tb;
		type(text, c);
		// The result arrives on another thread as a new text box, so this waits until app.tb is
		// replaced; with no answer it loops until the test timeout.
		while (app.tb == box) {
			Thread.sleep(20);
		}
	}

	@Test(timeout = 30000)
	public void translatesThroughTheWebServiceAndReportsAFailure() throws Exception {
		// extraFlags[0] enables translation, and the server listens on http.proxyPort, where the
		// MIDlet's requests go.
		pellarel_2.extraFlags[0] = true;
		HttpServer server = TranslatorServer.start(Integer.getInteger("http.proxyPort"));
		try {
			open("translate.bin", new byte[] { 1 });
			listItem(3);
			translate("hello world", app.engToRus);
			assertEquals("привет мир", app.tb.getString());
			translate("Привет мир", app.rusToEng);
			assertEquals("hello world", app.tb.getString());
		} finally {
			server.stop(0);
		}
		// With the server stopped the request fails and the result box reads Ошибка!.
		translate("hello", app.engToRus);
		assertEquals("Ошибка!", app.tb.getString());
		// The command returns while the service has not answered.
		TextBox box = app.tb;
		// A socket with backlog 1 accepts the connection but never answers, so the command must
		// return with app.tb unchanged; closing it at the end of the block makes the request fail.
		try (ServerSocket silent = new ServerSocket(Integer.getInteger("http.proxyPort"), 1, InetAddress.getLoopbackAddress())) {
			type("hello", app.engToRus);
			assertSame(box, app.tb);
		}
		while (app.tb == box) {
			Thread.sleep(20);
		}
		assertEquals("Ошибка!", app.tb.getString());
	}

	@Test
	public void disassemblesAClassFileAndShowsTheListing() throws Exception {
		byte[] classFile = Files.readAllBytes(new File(Sample.class.getResource("Sample.class").toURI()).toPath());
		open("Sample.class", classFile);
		// Item 8 disassembles the open data, writes the listing to Sample.class.dis beside it and
		// loads that listing into the editor.
		listItem(8);
		String listing = new String(read("Sample.class.dis"), "UTF-8");
		assertArrayEquals(read("Sample.class.dis"), HexEditor.data);
		assertTrue(listing, listing.startsWith("class pellarel.Sample"));
		assertTrue(listing, listing.contains("CONSTANT POOL."));
		assertTrue(listing, listing.contains("tableswitch"));
		assertTrue(listing, listing.contains("lookupswitch"));
		// Reopening the listing through the browser shows the same bytes.
		open("Sample.class.dis", read("Sample.class.dis"));
		assertArrayEquals(read("Sample.class.dis"), HexEditor.data);

		byte[] bad = Arrays.copyOf(classFile, classFile.length);
		// A zero first byte spoils the class file's magic number, so disassembly writes no listing
		// and leaves the data as it was, and key 6 still moves the cursor.
		bad[0] = 0;
		open("Bad.class", bad);
		listItem(8);
		assertFalse(new File(root, "Bad.class.dis").exists());
		assertArrayEquals(bad, HexEditor.data);
		key('6');
		assertEquals(1, hex.cursorOffset);
	}
}
