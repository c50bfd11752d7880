package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Атрибут Code: байт-код метода, таблица исключений и атрибуты кода.
 */
public final class CodeAttribute extends Attribute {

	/**
	 * Мнемоники инструкций по их кодам 0..201.
	 */
	private static final String[] MNEMONICS = {
		"nop", "aconst_null", "iconst_m1", "iconst_0", "iconst_1", "iconst_2", "iconst_3", "iconst_4", // 0
		"iconst_5", "lconst_0", "lconst_1", "fconst_0", "fconst_1", "fconst_2", "dconst_0", "dconst_1", // 8
		"bipush", "sipush", "ldc", "ldc_w", "ldc2_w", "iload", "lload", "fload", // 16
		"dload", "aload", "iload_0", "iload_1", "iload_2", "iload_3", "lload_0", "lload_1", // 24
		"lload_2", "lload_3", "fload_0", "fload_1", "fload_2", "fload_3", "dload_0", "dload_1", // 32
		"dload_2", "dload_3", "aload_0", "aload_1", "aload_2", "aload_3", "iaload", "laload", // 40
		"faload", "daload", "aaload", "baload", "caload", "saload", "istore", "lstore", // 48
		"fstore", "dstore", "astore", "istore_0", "istore_1", "istore_2", "istore_3", "lstore_0", // 56
		"lstore_1", "lstore_2", "lstore_3", "fstore_0", "fstore_1", "fstore_2", "fstore_3", "dstore_0", // 64
		"dstore_1", "dstore_2", "dstore_3", "astore_0", "astore_1", "astore_2", "astore_3", "iastore", // 72
		"lastore", "fastore", "dastore", "aastore", "bastore", "castore", "sastore", "pop", // 80
		"pop2", "dup", "dup_x1", "dup_x2", "dup2", "dup2_x1", "dup2_x2", "swap", // 88
		"iadd", "ladd", "fadd", "dadd", "isub", "lsub", "fsub", "dsub", // 96
		"imul", "lmul", "fmul", "dmul", "idiv", "ldiv", "fdiv", "ddiv", // 104
		"irem", "lrem", "frem", "drem", "ineg", "lneg", "fneg", "dneg", // 112
		"ishl", "lshl", "ishr", "lshr", "iushr", "lushr", "iand", "land", // 120
		"ior", "lor", "ixor", "lxor", "iinc", "i2l", "i2f", "i2d", // 128
		"l2i", "l2f", "l2d", "f2i", "f2l", "f2d", "d2i", "d2l", // 136
		"d2f", "i2b", "i2c", "i2s", "lcmp", "fcmpl", "fcmpg", "dcmpl", // 144
		"dcmpg", "ifeq", "ifne", "iflt", "ifge", "ifgt", "ifle", "if_icmpeq", // 152
		"if_icmpne", "if_icmplt", "if_icmpge", "if_icmpgt", "if_icmple", "if_acmpeq", "if_acmpne", "goto", // 160
		"jsr", "ret", "tableswitch", "lookupswitch", "ireturn", "lreturn", "freturn", "dreturn", // 168
		"areturn", "return", "getstatic", "putstatic", "getfield", "putfield", "invokevirtual", "invokespecial", // 176
		"invokestatic", "invokeinterface", "invokedynamic", "new", "newarray", "anewarray", "arraylength", "athrow", // 184
		"checkcast", "instanceof", "monitorenter", "monitorexit", "wide", "multianewarray", "ifnull", "ifnonnull", // 192
		"goto_w", "jsr_w" // 200
	};

	/**
	 * Вид операндов каждой инструкции по ее коду:
	 * 0 - нет, b - байт, s - short, l - номер переменной, i - iinc,
	 * c - индекс в пуле (1 байт), C - индекс в пуле (2 байта), I - invokeinterface,
	 * d - invokedynamic, n - newarray, m - multianewarray,
	 * j - переход (2 байта), J - переход (4 байта), t - tableswitch, k - lookupswitch.
	 */
	private static final String OPERANDS =
			"0000000000000000bscCClllll00000000000000" // 0
			+ "00000000000000lllll000000000000000000000" // 40
			+ "0000000000000000000000000000000000000000" // 80
			+ "000000000000i00000000000000000000jjjjjjj" // 120
			+ "jjjjjjjjjltk000000CCCCCCCIdCnC00CC000mjj" // 160
			+ "JJ"; // 200

	/**
	 * Типы элементов массива newarray по кодам 4..11.
	 */
	private static final String[] ARRAY_TYPES = {"boolean", "char", "float", "double",
			"byte", "short", "int", "long"};

	/**
	 * Наибольшая глубина стека операндов.
	 */
	private int maxStack;

	/**
	 * Число ячеек локальных переменных.
	 */
	private int maxLocals;

	/**
	 * Байт-код метода.
	 */
	private byte[] code;

	/**
	 * Таблица исключений: по четыре числа на запись -
	 * start_pc, end_pc, handler_pc, catch_type.
	 */
	private int[] exceptionTable;

	/**
	 * Атрибуты кода (LineNumberTable, LocalVariableTable, StackMapTable...).
	 */
	private Attribute[] attributes;

	/**
	 * Строки листинга, по одной на инструкцию; заполняет process().
	 */
	private Vector lines;

	/**
	 * Читает атрибут Code из потока.
	 * @param dis Источник данных класса.
	 */
	public CodeAttribute(int name_index, int length, DataInputStream dis,
			ConstantPool constantPool) throws IOException {
		super((byte) 2, name_index, length, constantPool);
		maxStack = dis.readUnsignedShort();
		maxLocals = dis.readUnsignedShort();
		code = new byte[dis.readInt()];
		dis.readFully(code);
		exceptionTable = new int[dis.readUnsignedShort() * 4];
		for (int i = 0; i < exceptionTable.length; i++) {
			exceptionTable[i] = dis.readUnsignedShort();
		}
		attributes = new Attribute[dis.readUnsignedShort()];
		for (int i = 0; i < attributes.length; i++) {
			attributes[i] = Attribute.readAttribute(dis, constantPool);
		}
	}

	/**
	 * @return Таблица локальных переменных или null, если ее нет.
	 */
	public LocalVariableTable getLocalVariableTable() {
		for (int i = 0; i < attributes.length; i++) {
			if (attributes[i] instanceof LocalVariableTable) {
				return (LocalVariableTable) attributes[i];
			}
		}
		return null;
	}

	/**
	 * Декодирует байт-код в строки листинга (поле lines): смещение, мнемоника и операнды.
	 */
	public void process() {
		lines = new Vector();
		int pc = 0;
		while (pc < code.length) {
			int start = pc;
			int op = code[pc++] & 0xFF;
			StringBuffer buf = new StringBuffer("\t" + ClassDumper.formatNumber(start, 4)
					+ ": " + MNEMONICS[op]);
			// wide расширяет операнды следующей инструкции до двух байт
			boolean wide = (op == 196);
			if (wide) {
				op = code[pc++] & 0xFF;
				buf.append(' ').append(MNEMONICS[op]);
			}
			switch (OPERANDS.charAt(op)) {
			case 'b':
				buf.append(' ').append(code[pc++]);
				break;
			case 's':
				buf.append(' ').append((short) u2(pc));
				pc += 2;
				break;
			case 'l':
				buf.append(' ').append(ClassDumper.formatNumber(wide ? u2(pc) : code[pc] & 0xFF, 2));
				pc += wide ? 2 : 1;
				break;
			case 'i':
				if (wide) {
					buf.append(' ').append(ClassDumper.formatNumber(u2(pc), 2))
							.append(", ").append((short) u2(pc + 2));
					pc += 4;
				} else {
					buf.append(' ').append(ClassDumper.formatNumber(code[pc] & 0xFF, 2))
							.append(", ").append(code[pc + 1]);
					pc += 2;
				}
				break;
			case 'c':
				buf.append(constant(code[pc++] & 0xFF));
				break;
			case 'C':
				buf.append(constant(u2(pc)));
				pc += 2;
				break;
			case 'I':
				// индекс, число слов аргументов и нулевой байт
				buf.append(constant(u2(pc))).append(", ").append(code[pc + 2] & 0xFF);
				pc += 4;
				break;
			case 'd':
				buf.append(constant(u2(pc)));
				pc += 4;
				break;
			case 'n':
				buf.append(' ').append(ARRAY_TYPES[code[pc++] - 4]);
				break;
			case 'm':
				buf.append(constant(u2(pc))).append(", ").append(code[pc + 2] & 0xFF);
				pc += 3;
				break;
			case 'j':
				buf.append(' ').append(ClassDumper.formatNumber(start + (short) u2(pc), 4));
				pc += 2;
				break;
			case 'J':
				buf.append(' ').append(ClassDumper.formatNumber(start + s4(pc), 4));
				pc += 4;
				break;
			case 't':
				// операнды выровнены на 4 байта от начала кода
				pc = (start + 4) & ~3;
				int low = s4(pc + 4);
				int high = s4(pc + 8);
				buf.append(" {");
				for (int i = 0; i <= high - low; i++) {
					buf.append((low + i) + ": "
							+ ClassDumper.formatNumber(start + s4(pc + 12 + i * 4), 4) + ", ");
				}
				buf.append("default: " + ClassDumper.formatNumber(start + s4(pc), 4) + "}");
				pc += 12 + (high - low + 1) * 4;
				break;
			case 'k':
				pc = (start + 4) & ~3;
				int pairs = s4(pc + 4);
				buf.append(" {");
				for (int i = 0; i < pairs; i++) {
					buf.append(s4(pc + 8 + i * 8) + ": "
							+ ClassDumper.formatNumber(start + s4(pc + 12 + i * 8), 4) + ", ");
				}
				buf.append("default: " + ClassDumper.formatNumber(start + s4(pc), 4) + "}");
				pc += 8 + pairs * 8;
				break;
			}
			lines.addElement(buf.append('\n').toString());
		}
	}

	/**
	 * Записывает через ClassDumper.writeLine размеры стека и переменных, затем
	 * инструкции по одной в строке.
	 * @param tables true - записать также таблицу исключений и атрибуты кода.
	 */
	public void dump(boolean tables) throws ClassFormatException {
		ClassDumper.writeLine("\tstack = " + maxStack + ", locals = " + maxLocals + "\n");
		process();
		for (int i = 0; i < lines.size(); i++) {
			ClassDumper.writeLine((String) lines.elementAt(i));
		}
		if (tables) {
			for (int i = 0; i < exceptionTable.length; i += 4) {
				// catch_type 0 перехватывает все исключения (finally)
				int type = exceptionTable[i + 3];
				ClassDumper.writeLine("\tcatch "
						+ ((type == 0) ? "any" : pool.resolveString(type, (byte) 7))
						+ " from " + ClassDumper.formatNumber(exceptionTable[i], 4)
						+ " to " + ClassDumper.formatNumber(exceptionTable[i + 1], 4)
						+ " target " + ClassDumper.formatNumber(exceptionTable[i + 2], 4) + "\n");
			}
			for (int i = 0; i < attributes.length; i++) {
				ClassDumper.writeLine("\t" + attributes[i] + "\n");
			}
		}
	}

	/**
	 * Операнд - индекс в пуле констант и то, что он называет.
	 */
	private String constant(int index) {
		String s;
		try {
			s = pool.formatConstant(index);
		} catch (ClassFormatException cfe) {
			s = cfe.getMessage();
		}
		return " #" + ClassDumper.formatNumber(index, 4) + " " + s;
	}

	/**
	 * Беззнаковое 16-битное число из кода.
	 */
	private int u2(int pos) {
		return ((code[pos] & 0xFF) << 8) | (code[pos + 1] & 0xFF);
	}

	/**
	 * 32-битное число со знаком из кода.
	 */
	private int s4(int pos) {
		return (u2(pos) << 16) | u2(pos + 2);
	}
}
