/*
 * Stand-in for the Siemens phone's file API, which can't be had here: only the members that
 * ClassDumper calls. emulator.SiemensFileSystem hands out MicroEmulator's JSR-75 file connections
 * as this type too.
 */
package com.siemens.mp.io.file;

import java.io.IOException;

public interface FileConnection {
	boolean exists();

	void delete() throws IOException;

	void create() throws IOException;
}
