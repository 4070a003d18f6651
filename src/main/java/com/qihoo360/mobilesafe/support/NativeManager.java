package com.qihoo360.mobilesafe.support;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** File checks that RootUtils uses on the su binary, in plain Java. */
public final class NativeManager {

	/** As access(2): 0 when the file allows every bit of mode (4 read, 2 write, 1 execute), else -1. */
	public static int access(String path, int mode) {
		File file = new File(path);
		boolean ok = file.exists() && ((mode & 4) == 0 || file.canRead()) && ((mode & 2) == 0 || file.canWrite())
				&& ((mode & 1) == 0 || file.canExecute());
		return ok ? 0 : -1;
	}

	/** "mode:owner:group", the mode as a decimal st_mode. */
	public static String getugname(String path) throws Exception {
		Path file = Paths.get(path);
		int mode = (Integer) Files.getAttribute(file, "unix:mode");
		return mode + ":" + Files.getOwner(file).getName() + ":"
				+ Files.readAttributes(file, java.nio.file.attribute.PosixFileAttributes.class).group().getName();
	}
}
