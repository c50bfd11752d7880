package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Атрибут класса, поля, метода или кода. Сам этот класс представляет атрибуты,
 * которые дизассемблер не разбирает: они пропускаются и показываются по имени.
 */
public class Attribute {

	/**
	 * Вид атрибута: 0 - неразбираемый, 1 - ConstantValue, 2 - Code, 3 - Exceptions,
	 * 4 - LineNumberTable, 5 - LocalVariableTable, 10 - Signature, 11 - StackMapTable.
	 */
	public byte tag;

	/**
	 * Индекс имени атрибута в пуле констант.
	 */
	private int nameIndex;

	/**
	 * Пул констант класса, которому принадлежит атрибут.
	 */
	protected ConstantPool pool;

	/**
	 * @param tag Вид атрибута.
	 * @param nameIndex Индекс имени атрибута в пуле констант.
	 * @param length Длина атрибута в байтах.
	 * @param pool Пул констант класса.
	 */
	public Attribute(byte tag, int nameIndex, int length, ConstantPool pool) {
		this.tag = tag;
		this.nameIndex = nameIndex;
		this.pool = pool;
	}

	/**
	 * Читает атрибут из потока и создает объект по его имени.
	 * @param dis Источник данных класса.
	 * @param pool Пул констант класса.
	 */
	public static Attribute readAttribute(DataInputStream dis, ConstantPool pool)
			throws IOException {
		int nameIndex = dis.readUnsignedShort();
		int length = dis.readInt();
		String name = pool.resolveString(nameIndex, (byte) 1);
		if (name.equals("ConstantValue")) {
			return new ConstantValueAttribute(nameIndex, length, dis, pool);
		}
		if (name.equals("Code")) {
			return new CodeAttribute(nameIndex, length, dis, pool);
		}
		if (name.equals("Exceptions")) {
			return new ExceptionsAttribute(nameIndex, length, dis, pool);
		}
		if (name.equals("LineNumberTable")) {
			return new LineNumberTableAttribute(nameIndex, length, dis, pool);
		}
		if (name.equals("LocalVariableTable")) {
			return new LocalVariableTable(nameIndex, length, dis, pool);
		}
		if (name.equals("Signature")) {
			return new SignatureAttribute(nameIndex, length, dis, pool);
		}
		if (name.equals("StackMapTable")) {
			return new StackMapTableAttribute(nameIndex, length, dis, pool);
		}
		// прочие атрибуты пропускаются
		dis.readFully(new byte[length]);
		return new Attribute((byte) 0, nameIndex, length, pool);
	}

	/**
	 * @return Имя атрибута.
	 */
	public String toString() {
		try {
			return pool.resolveString(nameIndex, (byte) 1);
		} catch (ClassFormatException cfe) {
			// имя уже проверено при чтении атрибута
			return null;
		}
	}
}
