/*
 * Writes class-file fragments into an in-memory stream and reads them back through ConstantPool,
 * CodeAttribute and LocalVariableTable, checking parsed entries, an instruction listing and
 * SignatureFormatter's method headers. JUnit gives each test a fresh instance, so bytes starts
 * empty. Tests that need a pool write and parse it first, then reset bytes so the next structure
 * is read from its own start while the parsed pool stays usable.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

/**
 * Разбор пула констант, декодирование инструкций и объявления методов.
 */
public class DisassemblerTest {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	/**
	 * Пишет пул: 1 Utf8 java/util/List, 2 Class, 3 Long (3-4), 5 Double (5-6),
	 * 7-9 size:()I, 10 InterfaceMethodref, 11-14 Utf8 big, J, n, I.
	 */
	private void writePool() throws IOException {
		// The count 15 is one more than the last index 14; Long at 3 and Double at 5 each take two
		// indexes, so size lands at 7.
		out.writeShort(15);
		out.writeByte(1); out.writeUTF("java/util/List");
		out.writeByte(7); out.writeShort(1);
		out.writeByte(5); out.writeLong(5L);
		out.writeByte(6); out.writeDouble(1.5);
		out.writeByte(1); out.writeUTF("size");
		out.writeByte(1); out.writeUTF("()I");
		// NameAndType 9 joins name 7 and descriptor 8, and InterfaceMethodref 10 joins class 2
		// with it.
		out.writeByte(12); out.writeShort(7); out.writeShort(8);
		out.writeByte(11); out.writeShort(2); out.writeShort(9);
		out.writeByte(1); out.writeUTF("big");
		out.writeByte(1); out.writeUTF("J");
		out.writeByte(1); out.writeUTF("n");
		out.writeByte(1); out.writeUTF("I");
	}

	/** Поток для чтения всего, что записано в out. */
	private DataInputStream input() {
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	private ConstantPool readPool() throws IOException {
		writePool();
		return new ConstantPool(input());
	}

	@Test
	public void longAndDoubleTakeTwoSlots() throws IOException {
		writePool();
		// A marker after the pool checks that the reader stops right after entry 14.
		out.writeShort(0x1234);
		DataInputStream dis = input();
		ConstantPool pool = new ConstantPool(dis);
		assertEquals(0x1234, dis.readShort());
		assertEquals("Long(5)", pool.getEntryOfType(3, (byte) 5).toString());
		assertEquals("Double(1.5)", pool.getEntryOfType(5, (byte) 6).toString());
		assertEquals("size", pool.resolveString(7, (byte) 1));
	}

	@Test(expected = ClassFormatException.class)
	public void unknownTagIsClassFormatException() throws IOException {
		out.writeShort(2);
		// Count 2 declares one entry, whose tag 2 is no constant kind.
		out.writeByte(2);
		new ConstantPool(input());
	}

	@Test
	public void getEntryOfTypeRejectsWrongTagAndOutOfRange() throws IOException {
		ConstantPool pool = readPool();
		// Index 1 holds a Utf8, not a Class, and 15 equals the count, one past the last entry.
		int[] indexes = {1, 15};
		for (int i = 0; i < indexes.length; i++) {
			try {
				pool.getEntryOfType(indexes[i], (byte) 7);
				fail("index " + indexes[i]);
			} catch (ClassFormatException expected) {
			}
		}
	}

	@Test
	public void resolveStringOfClassGivesInternalName() throws IOException {
		assertEquals("java/util/List", readPool().resolveString(2, (byte) 7));
	}

	@Test
	public void dumpDecodesInstructions() throws Exception {
		ConstantPool pool = readPool();
		bytes.reset();
		// tableswitch at 1 is padded to offset 4, and its default 57 and targets 23 and 43 are
		// relative to 1: 58, 24, 44. lookupswitch at 24 pads to 28; default 34 gives 58 and key -5
		// with 26 gives 50. wide iinc reads 0x012C = 300 and 0xFC18 = -1000; goto -50 from 50
		// reaches 0.
		byte[] code = {
				0x1A, // 0: iload_0
				(byte) 0xAA, 0, 0, // 1: tableswitch, два байта выравнивания
				0, 0, 0, 57, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 23, 0, 0, 0, 43,
				(byte) 0xAB, 0, 0, 0, // 24: lookupswitch, три байта выравнивания
				0, 0, 0, 34, 0, 0, 0, 1, -1, -1, -1, -5, 0, 0, 0, 26,
				(byte) 0xC4, (byte) 0x84, 1, 44, -4, 24, // 44: wide iinc 300, -1000
				(byte) 0xA7, -1, -50, // 50: goto 0
				(byte) 0xB9, 0, 10, 1, 0, // 53: invokeinterface #10, 1
				(byte) 0xB1 // 58: return
		};
		// Code attribute body: max_stack 1, max_locals 1, code length and code, then empty
		// exception and attribute tables.
		out.writeShort(1);
		out.writeShort(1);
		out.writeInt(code.length);
		out.write(code);
		out.writeShort(0);
		out.writeShort(0);
		CodeAttribute ca = new CodeAttribute(0, bytes.size(), input(), pool);

		ByteArrayOutputStream listing = new ByteArrayOutputStream();
		// dump writes to the static ClassDumper.output, and hexMode is switched off so the listing
		// has the form compared below.
		ClassDumper.output = new DataOutputStream(listing);
		ClassDumper.hexMode = false;
		ca.dump(false);
		assertEquals("\tstack = 1, locals = 1\n"
				+ "\t0: iload_0\n"
				+ "\t1: tableswitch {1: 24, 2: 44, default: 58}\n"
				+ "\t24: lookupswitch {-5: 50, default: 58}\n"
				+ "\t44: wide iinc 300, -1000\n"
				+ "\t50: goto 0\n"
				+ "\t53: invokeinterface #10 java/util/List.size:()I, 1\n"
				+ "\t58: return\n", listing.toString("UTF-8"));
	}

	@Test
	public void formatMethodWithoutTableGivesTypesOnly() {
		assertEquals("public static void f(int, java.lang.String[], long)",
				SignatureFormatter.formatMethod("(I[Ljava/lang/String;J)V", "f",
						"public static", true, null));
	}

	@Test
	public void formatMethodTakesParameterNamesFromTable() throws IOException {
		ConstantPool pool = readPool();
		bytes.reset();
		// у нестатического метода big занимает ячейки 1-2, n - ячейку 3
		out.writeShort(2);
		// Each entry is start_pc 0, length 9, name index, descriptor index and slot.
		out.writeShort(0); out.writeShort(9); out.writeShort(11); out.writeShort(12); out.writeShort(1);
		out.writeShort(0); out.writeShort(9); out.writeShort(13); out.writeShort(14); out.writeShort(3);
		LocalVariableTable table = new LocalVariableTable(0, bytes.size(), input(), pool);
		assertEquals("java.lang.Object g(long big, int n)",
				SignatureFormatter.formatMethod("(JI)Ljava/lang/Object;", "g", "", true, table));
	}
}
