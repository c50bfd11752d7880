package unnamed;

import com.siemens.mp.io.file.FileConnection;

import pellarel.pellarel_2;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * Используется для вывода дизассемблированного кода в файл.
 */
public final class ClassDumper {
	/**
	 * Соединение с выходным файлом .dis.
	 */
	private FileConnection file;
	/**
	 * Поток для записи результатов работы дизассемблера.
	 */
	public static DataOutputStream output;
	/**
	 * Если значение этого поля равно true, то в качестве основы для числовых
	 * индексов будет использоваться 16-ричная система счисления, иначе - десятичная.
	 */
	public static boolean hexMode;

	/**
	 * Создает дампер и вызывает его для дизассемблирования кода.
	 * @param fileName Путь к файлу с кодом Java-класса.
	 */
	public ClassDumper(String fileName) throws Exception {
		// Any previous .dis file is deleted and an empty one created and closed before the output
		// stream is opened on the same path. The stream therefore always starts writing into a
		// fresh file.
		try {
			// прочитать класс - получить его внутреннее представление
			ClassFile cfile = (new ClassFileReader(fileName)).readClass();

            file = (FileConnection) Connector.open("file:///"+fileName+".dis");
            if (file.exists()){
                file.delete();
            }
            file.create();
            ((Connection)file).close();
			output = Connector.openDataOutputStream("file:///"+fileName+".dis");

			// вывести название класса
			writeLine("class "+cfile.className.toString()+" \n");
			// вывести пул констант
			writeLine("CONSTANT POOL.\n"+
					"count = "+formatNumber(cfile.constantPool.count,4)+" \n");
			cfile.constantPool.toString();
			writeLine("CONSTANT POOL END.\n");
			// вывести тело класса
			dumpMethods(cfile.methods, true);
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			// The connection and the output stream are closed also when the dump fails.
			if (file != null) ((Connection)file).close();
			if (output != null) output.close();
		}
	}

	/**
	 * Вернет представление числа n длиной len символов в текущей системе счисления.
	 * @param n Форматируемое число.
	 * @param len Длина возвращаемой строки.
	 * @return Текстовое представление числа n в виде строки длины как минимум len.
	 */
	public static String formatNumber(int n, int len) {
		String result = "";
		if (hexMode) {
			try	{
				result = Long.toString(n, 16).toUpperCase();
			}catch(NumberFormatException nfe) {
			}
			for (int i = 0, l = len - result.length(); i < l; i++) {
				result = "0" + result;
			}
		} else {
			result += n;
		}
		return result;
	}

	/**
	 * Дизассемблирует и записывает в поток вывода все методы.
	 */
	private static void dumpMethods(MethodInfo[] methods, boolean doubleIO) throws Exception {
		CodeAttribute ca;
		for (int i = 0; i < methods.length; i++) {
			writeLine("\n"+methods[i].toString()+"\n");
			if ((ca = methods[i].getCodeAttribute()) != null) {
				ca.dump(doubleIO);
			}
		}
	}

	/**
	 * Записывает строку в выходной поток (файл с именем file+".dis").
	 */
	public static void writeLine(String line) {
		try {
            output.write(pellarel_2.toUtf8Bytes(line));
		} catch (IOException io) {}
	}
}
