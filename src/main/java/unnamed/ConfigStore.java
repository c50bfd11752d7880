package unnamed;

import pellarel.pellarel_2;

import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Settings live in the "CONFIG" record store as three 6-byte records (IDs 1 to 3). Each record
 * packs two 24-bit big-endian values.
 */
public final class ConfigStore {
	
	/**
	 * Создает объект для чтения настроечной информации и вызывает метод
	 * loadConfig();
	 */
	public ConfigStore() {
		try {
			loadConfig();
		} catch ( IOException io ) {
		}
	}
	
	/**
	 * Читает из настроечной RecordStore `CONFIG` параметры конфигурации:
	 * цвета, индексы размера и стиля шрифта и два флага.
	 * @throws IOException
	 */
	private void loadConfig() throws IOException {
		// Открыть хранилище настроек; если его нет, оно создается.
		RecordStore rsCfg = null;
		try {
			RecordEnumeration rsEnumeration = (rsCfg = RecordStore.openRecordStore("CONFIG", true))
												.enumerateRecords(null, null, false);
			// Defaults are written only into an empty store. In a new store these become records
			// 1, 2 and 3, the IDs read below.
			if (rsEnumeration.numRecords() == 0) {
				// Записи по умолчанию
				rsCfg.addRecord(encodeRecord(0x000000, 0xFFFFFF), 0, 6); // цвета
				rsCfg.addRecord(encodeRecord(0x000000, 0x000002), 0, 6); // индексы размера и стиля шрифта
				rsCfg.addRecord(encodeRecord(0x000000, 0x000000), 0, 6); // флаги
			}
			// Применить текущие настройки цвета.
			byte[] configRecord1 = rsCfg.getRecord(1);
			HexEditor.textColor = readUInt24(configRecord1, 0);
			HexEditor.backgroundColor = readUInt24(configRecord1, 3);
			
			// Применить текущие настройки размера и стиля шрифта.
			byte[] configRecord2 = rsCfg.getRecord(2);
			pellarel_2.fontSizeIndex = readUInt24(configRecord2, 0);
			// The stored indices must be within fontSizes and fontStyles. An out-of-range index is
			// not a RecordStoreException, so it is not caught here; the store is still closed.
			HexEditor.fontSize = pellarel_2.fontSizes[pellarel_2.fontSizeIndex];
			pellarel_2.fontStyleIndex = readUInt24(configRecord2, 3);
			HexEditor.fontStyle = pellarel_2.fontStyles[pellarel_2.fontStyleIndex];
			
			byte[] configRecord3 = rsCfg.getRecord(3);
			int translation = readUInt24(configRecord3, 0);
			int transliteration = readUInt24(configRecord3, 3);
			// A flag is set only when its value is exactly 1. Any other value leaves the flag as
			// it was and never clears it.
			if (translation == 1) {
				pellarel_2.extraFlags[0] = true;
			}
			if (transliteration == 1) {
				pellarel_2.extraFlags[1] = true;
			}
		} catch ( RecordStoreException e ) {
		} finally {
			try {
				if (rsCfg != null) {
					rsCfg.closeRecordStore();
				}
			} catch (RecordStoreException e) {
			}
		}
	}

	/**
	 * Сохраняет настройки в хранилище `CONFIG`.
	 */
	public static void saveConfig(int textColor, int backgroundColor,
			int fontSizeIndex, int fontStyleIndex, int translation, int transliteration) {
		RecordStore rsCfg = null;
		try {
			// setRecord needs records 1 to 3 to exist, which loadConfig ensures. Any
			// RecordStoreException is swallowed, so the settings are then not saved.
			rsCfg = RecordStore.openRecordStore("CONFIG", true);
			// Сохранить настройки цвета и стиля в соответствующие записи.
			rsCfg.setRecord(1, encodeRecord(textColor, backgroundColor), 0, 6); // текст, фон
			rsCfg.setRecord(2, encodeRecord(fontSizeIndex, fontStyleIndex), 0, 6); // размер, стиль
			rsCfg.setRecord(3, encodeRecord(translation, transliteration), 0, 6); // перевод, транслит
		} catch (RecordStoreException e) {
		} finally {
			try {
				if (rsCfg != null) {
					rsCfg.closeRecordStore();
				}
			} catch (RecordStoreException e) {
			}
		}
	}

	/**
	 * Читает 24-битное беззнаковое число из массива по указанному смещению.
	 */
	private static int readUInt24(byte[] data, int offset) throws IOException {
		return ((data[offset] & 0xFF) << 16) | ((data[offset + 1] & 0xFF) << 8)
				| ((data[offset + 2] & 0xFF));
	}

	/**
	 * Создает запись типа byte[] для хранения в RecordStore `CONFIG`:
	 * два 24-битных значения в 6 байтах.
	 * @return byte[] array.
	 */
	private static byte[] encodeRecord(int value1, int value2) {
		byte[] configRecord = new byte[6];
		configRecord[0] = (byte) ((value1 >> 16) & 0xFF);
		configRecord[1] = (byte) ((value1 >> 8) & 0xFF);
		configRecord[2] = (byte) (value1 & 0xFF);
		configRecord[3] = (byte) ((value2 >> 16) & 0xFF);
		configRecord[4] = (byte) ((value2 >> 8) & 0xFF);
		configRecord[5] = (byte) (value2 & 0xFF);
		return configRecord;
	}
}
