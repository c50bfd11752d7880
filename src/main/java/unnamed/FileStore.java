package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Доступ к файлам телефона через JSR-75. Пути задаются относительно "file:///",
 * например "c/dir/a.bin"; имена папок в списках оканчиваются на '/'.
 */
public final class FileStore {

	/**
	 * @return Корни файловой системы, например "c/".
	 */
	public static String[] listRoots() {
		return toArray(FileSystemRegistry.listRoots());
	}

	/**
	 * @param dir Папка, например "c/dir/".
	 * @param includeHidden Показывать ли скрытые файлы.
	 * @return Имена файлов и папок или пустой массив, если папку не прочитать.
	 */
	public static String[] listFiles(String dir, boolean includeHidden) {
		try {
			FileConnection fc = (FileConnection) Connector.open("file:///" + dir, Connector.READ);
			try {
				return toArray(fc.list("*", includeHidden));
			} finally {
				fc.close();
			}
		} catch (IOException e) {
			return new String[0];
		}
	}

	/**
	 * @return Содержимое файла или пустой массив, если файл не прочитать.
	 */
	public static byte[] readFile(String path) {
		try {
			FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
			try {
				byte[] bytes = new byte[(int) fc.fileSize()];
				DataInputStream in = fc.openDataInputStream();
				in.readFully(bytes);
				in.close();
				return bytes;
			} finally {
				fc.close();
			}
		} catch (IOException e) {
			return new byte[0];
		}
	}

	public static boolean exists(String path) {
		try {
			FileConnection fc = (FileConnection) Connector.open("file:///" + path, Connector.READ);
			boolean exists = fc.exists();
			fc.close();
			return exists;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean delete(String path) {
		try {
			FileConnection fc = (FileConnection) Connector.open("file:///" + path);
			fc.delete();
			fc.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Записывает байты в файл, создавая его, если его нет.
	 * @return true, если файл записан.
	 */
	public static boolean writeFile(String path, byte[] bytes) {
		try {
			FileConnection fc = (FileConnection) Connector.open("file:///" + path);
			try {
				if (!fc.exists()) {
					fc.create();
				}
				OutputStream out = fc.openOutputStream();
				out.write(bytes);
				out.close();
				return true;
			} finally {
				fc.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	private static String[] toArray(Enumeration names) {
		Vector list = new Vector();
		while (names.hasMoreElements()) {
			list.addElement(names.nextElement());
		}
		String[] result = new String[list.size()];
		list.copyInto(result);
		return result;
	}
}
