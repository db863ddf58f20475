/*
 * Reads an ini-style settings file into a table of sections, each a table of keys to values, and
 * answers lookups by section and key. Any failure while loading is rethrown as a NewCSSException
 * with code -11100020.
 */
package com.garroren.po.mof.ini;

import com.garroren.po.mof.exception.NewCSSException;

import java.io.File;
import java.util.Hashtable;

/**
 * 应用配置文件（ini 格式），由 INIFileLoader 载入
 */
public class ProFile {

	/**
	 * Maps a section name to a Hashtable of key to String value; starts empty so lookups before
	 * load return null.
	 */
	private Hashtable sections = new Hashtable();

	/**
	 * 载入配置文件，读取失败时抛出 NewCSSException（-11100020）
	 */
	public void load(String path) throws NewCSSException {
		try {
			// The field is replaced only when loading succeeds, so a failed load keeps the earlier
			// sections.
			sections = new INIFileLoader().loadIniFromFile(new File(path));
		} catch (Exception e) {
			throw new NewCSSException("-11100020", "无法获取应用配置信息:" + path, e);
		}
	}

	public String[] getSections() {
		// Names come in Hashtable order, which is unspecified; callers that need an order must
		// sort.
		return (String[]) sections.keySet().toArray(new String[0]);
	}

	public String getValue(String section, String key) {
		Hashtable values = (Hashtable) sections.get(section);
		// An unknown section gives null rather than an exception, as does an unknown key.
		return values == null ? null : (String) values.get(key);
	}
}
