package com.vellelia.myerp.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reads an INI text: "[section]" lines open a section, "key=value" lines fill it, and blank lines
 * and lines starting with ';' or '#' are skipped. Names and values are trimmed; section and key
 * names are looked up ignoring case. Text is read as UTF-8 unless a charset is given.
 */
public class IniReader {

	private final LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<String, LinkedHashMap<String, String>>();

	public IniReader(byte[] data) {
		this(data, StandardCharsets.UTF_8.name());
	}

	public IniReader(byte[] data, String charset) {
		String text = data == null ? "" : new String(data, Charset.forName(charset));
		if (text.length() > 0 && text.charAt(0) == '\uFEFF')
			text = text.substring(1);
		parse(text);
	}

	public IniReader(File file) throws IOException {
		this(Files.readAllBytes(file.toPath()));
	}

	public IniReader(String fileName) throws IOException {
		this(new File(fileName));
	}

	private void parse(String text) {
		try {
			BufferedReader reader = new BufferedReader(new StringReader(text));
			LinkedHashMap<String, String> current = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
					continue;
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1).trim();
					current = findSection(name);
					if (current == null) {
						current = new LinkedHashMap<String, String>();
						sections.put(name, current);
					}
					continue;
				}
				if (current == null)
					continue;
				int pos = line.indexOf('=');
				if (pos < 0)
					continue;
				String key = line.substring(0, pos).trim();
				String value = line.substring(pos + 1).trim();
				String existing = findKey(current, key);
				current.put(existing == null ? key : existing, value);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private LinkedHashMap<String, String> findSection(String name) {
		for (Map.Entry<String, LinkedHashMap<String, String>> e : sections.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name))
				return e.getValue();
		}
		return null;
	}

	private static String findKey(Map<String, String> section, String key) {
		for (String k : section.keySet()) {
			if (k.equalsIgnoreCase(key))
				return k;
		}
		return null;
	}

	/**
	 * The section names in file order.
	 */
	public Set<String> keySet() {
		return sections.keySet();
	}

	/**
	 * The key names of a section in file order, or null when there is no such section.
	 */
	public ArrayList<String> getKeys(String section) {
		LinkedHashMap<String, String> s = findSection(section);
		return s == null ? null : new ArrayList<String>(s.keySet());
	}

	/**
	 * The value, or null when the section or key is missing.
	 */
	public String getValue(String section, String key) {
		LinkedHashMap<String, String> s = findSection(section);
		if (s == null)
			return null;
		String k = findKey(s, key);
		return k == null ? null : s.get(k);
	}
}
