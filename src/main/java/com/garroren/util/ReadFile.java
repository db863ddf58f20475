/*
 * Reads a whole file into one byte array through NIO, so the file must fit in memory; IOException
 * reaches the caller unchanged.
 */
package com.garroren.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * 文件读取工具
 */
public class ReadFile {

	/**
	 * 读取文件的全部字节
	 */
	public static byte[] readFromByteFile(String path) throws IOException {
		return Files.readAllBytes(new File(path).toPath());
	}
}
