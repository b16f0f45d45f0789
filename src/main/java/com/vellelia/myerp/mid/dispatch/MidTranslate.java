/*
 * Translates interface strings into a chosen language from XML dictionaries in the server's
 * MultiLanguage folder. A single instance holds the dictionary for one language. A request for
 * another language rebuilds it by reading LangConfig.xml, which lists dictionary files with
 * priorities, and merging those files in priority order. Lookups ignore case because both stored
 * keys and queried text are lowercased.
 */
package com.vellelia.myerp.mid.dispatch;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class MidTranslate {
	private MidTranslate() {
		
	}
	
	private LangXMLMidResolver resolver = new LangXMLMidResolver();
	
	private static MidTranslate instance = null;

	/** 当前的语种 */
	private int curLang;

	/** 翻译字典 */
	private HashMap<String, String> dic;
	
	public static MidTranslate getTranslate() {
		if (instance == null)
			instance = new MidTranslate();
		return instance;
	}

	/**
	 * 获取一个翻译
	 * 
	 * @param str
	 * @param langId
	 * @return 译文, 没有时返回原文
	 */
	public String T(String str, int langId) {
		// Switching languages discards the whole dictionary, so alternating langIds reload every
		// file on each change.
		if (curLang != langId) {
			init(langId);
		}

		String loc = dic.get(str.toLowerCase());
		if (!StringUtil.isBlankOrNull(loc))
			return loc;

		return str;
	}

	/**
	 * 初始化
	 * 
	 * @param langId
	 */
	private void init(int langId) {
		this.dic = new HashMap<String, String>();
		// curLang is set before loading. If LangConfig.xml cannot be read, the empty dictionary
		// stays in place and T returns every string unchanged until the language changes.
		this.curLang = langId;
		Node root;
		try {

			File file = new File(getFilePath("LangConfig.xml"));
			int len = (int) file.length();
			InputStream input = new FileInputStream(file);
			byte[] data = ByteUtil.getBytes(input, 0, len, len);
			root = UtilXml.getDomNode(data);
		} catch (Throwable e) {
			DebugUtil.debugLogger(e);
			return;
		}

		Node node = null;
		for (int i = 0; i < root.getChildNodes().getLength(); i++) {
			node = root.getChildNodes().item(i);
			if (node instanceof Element)
				break;
		}

		// The TreeMap orders files by ascending Priority, decoded so that "0x10" equals 16.
		// Because files load in that order, a file with a larger priority overwrites earlier
		// entries for the same key.
		TreeMap<Integer, String> files = new TreeMap<Integer, String>();
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node file1 = node.getChildNodes().item(i);
			if (file1 instanceof Element) {
				Element e;
				e = (Element) file1;
				files.put(Integer.decode(e.getAttribute("Priority")),
						e.getAttribute("FileName"));
			}
		}

		Collection<String> fileSet = files.values();
		for (String file1 : fileSet) {
			loadFile(file1, langId);
		}
	}

	/**
	 * 加载一个文件
	 * 
	 * @param fileName
	 * @param langId
	 */
	private void loadFile(String fileName, int langId) {
		Node root;
		try {

			File file = new File(getFilePath(fileName));
			int len = (int) file.length();
			InputStream input = new FileInputStream(file);
			byte[] data = ByteUtil.getBytes(input, 0, len, len);
			root = UtilXml.getDomNode(data);
		} catch (Throwable e) {
			DebugUtil.debugLogger(e);
			return;
		}

		Node node = null;
		for (int i = 0; i < root.getChildNodes().getLength(); i++) {
			node = root.getChildNodes().item(i);
			if (node instanceof Element)
				break;
		}

		// Each word element carries its source text in L1 and its translations in attributes named
		// L plus the language id; for example, langId 3 reads L3.
		String sLangKey = "L" + langId;
		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			Node word = node.getChildNodes().item(i);
			if (word instanceof Element) {
				Element e;
				e = (Element) word;
				String sL1 = e.getAttribute("L1");
				String sLang = e.getAttribute(sLangKey);

				// Entries that are identical to the source or blank are not stored, so T returns
				// the original text for them.
				if (sL1.equals(sLang))
					continue;

				if (!StringUtil.isBlankOrNull(sLang))
					dic.put(sL1.toLowerCase(), sLang);
			}
		}

	}

	/**
	 * 获得xml文件的路径
	 */
	private String getFilePath(String fileName) {
		fileName = SPM.getServerConfigPath()+File.separator+"Module"+File.separator+"SCM"+File.separator+"MultiLanguage"+File.separator+fileName.toLowerCase();
		return FilePathIngoreCase.getPath(fileName);
	}

}
