/*
 * Parses INI text into a two-level Hashtable that maps each section name to a Hashtable of that
 * section's keys and string values. Lines are read one at a time, with blank lines skipped and
 * whitespace trimmed. Each line is then treated as a section header, a key=value pair, or a line
 * starting with "->" that adds to the value of the most recent key. The text must open with a
 * section header, and each call replaces the stored result table.
 */
package com.garroren.po.mof.ini;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class INIFileLoader {

	/**
	 * 分割字符
	 */
	private final static String SPLIT_STR = "=";

	/**
	 * 载入的section字段
	 */
	private Hashtable section;

	/**
	 * 从文件中载入ini配置文件
	 * 
	 * @param file
	 *            装载的ini文件
	 * @throws Exception
	 */
	public Hashtable loadIniFromFile(File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		try {
			return loadIniFromStream(fis);
		} finally {
			// The stream is closed here even when parsing throws.
			fis.close();
		}
	}

	/**
	 * 从输入流中载入ini配置文件
	 * 
	 * @param is
	 *            装载的ini文件
	 * @throws Exception
	 */
	public Hashtable loadIniFromStream(InputStream is) throws Exception {
		InputStreamReader ireader = new InputStreamReader(is);
		BufferedReader breader = new BufferedReader(ireader);

		section = new Hashtable();
		String strSection = null;
		String strKey = null;

		String strLine = null;

		strLine = readLineIgnoreBlank(breader);

		if (strLine == null) {
			return section;
		}

		// Empty or blank-only input returns an empty table; otherwise the first non-blank line
		// must be a header.
		if (!isSection(strLine)) {
			throw new Exception("INI file's format error.");
		}

		while (strLine != null) {
			if (isSection(strLine)) {
				strSection = getSection(strLine);
				// A repeated header puts a fresh table in place of the earlier one, so keys read
				// under the first occurrence are dropped.
				section.put(strSection, new Hashtable());
			} else if (isKey(strLine)) {
				strKey = getKey(strLine);
				String value = getValue(strLine);
				((Hashtable) section.get(strSection)).put(strKey, value);
			} else if (isContinueValue(strLine)) {
				StringBuffer buf = new StringBuffer();

				String bef = (String) (((Hashtable) (section.get(strSection)))
						.get(strKey));

				buf.append(bef);
				// Skips the two-character "->" marker, so a key holding "ab" followed by the line
				// "->cd" ends up holding "abcd".
				buf.append(strLine.substring(2, strLine.length()));
				((Hashtable) section.get(strSection)).remove(strKey);
				((Hashtable) section.get(strSection)).put(strKey, buf
						.toString());
			} else {
				throw new Exception("INI file load error.");
			}

			strLine = readLineIgnoreBlank(breader);
		}

		breader.close();
		ireader.close();

		return section;
	}

	private String getSection(String str) {
		if (str == null)
			return null;

		if (str.indexOf("[") != 0)
			return null;

		if (!str.endsWith("]"))
			return null;

		StringTokenizer st = new StringTokenizer(str, "[]");
		// Returns the first token between the brackets, so "[db]" gives "db".
		return st.nextToken();

	}

	private String getKey(String str) {
		if (str == null)
			return null;

		// Lines starting with "->" are excluded here so they reach the continuation branch instead
		// of being read as keys.
		if (str.indexOf("->") == 0 || str.indexOf(SPLIT_STR) < 0)
			return null;

		// Splits at the first "=", so "a=b=c" gives key "a" and value "b=c".
		return str.substring(0, str.indexOf(SPLIT_STR));
	}

	private String getValue(String str) {
		if (str == null)
			return null;

		return str.substring(str.indexOf(SPLIT_STR) + 1, str.length());
	}

	private boolean isSection(String str) {
		return getSection(str) != null;
	}

	private boolean isKey(String str) {
		return getKey(str) != null;
	}

	private boolean isContinueValue(String str) {
		return (str.indexOf("->") == 0);
	}

	private String readLineIgnoreBlank(BufferedReader in) throws Exception {
		String result = null;

		do {
			result = in.readLine();
			if (result == null)
				return null;
		} while (result.trim().length() == 0);

		return result.trim();
	}

}
