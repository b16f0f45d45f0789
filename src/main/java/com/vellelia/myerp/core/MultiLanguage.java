/*
 * Provides shared multi-language lookup through the single INSTANCE, which reads
 * Language.properties when it is built to set the on switch, the active language codes and the
 * default code, then loads display captions. Texts with inline tags such as
 * <zh_cn>..</zh_cn><en>..</en> are resolved by regex for the user's language, then the default
 * language, then returned raw. Keys and bill items are translated through one cached
 * LanguageMapping per language. Per-bill XML files load on first use and are cached even when
 * missing.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.mid.ConfigManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.commons.lang.StringUtils;

import unnamed.LanguageMapping;

public class MultiLanguage {

	private boolean initialized = false;

	/**
	 * Lower-case code used when the user's language has no tagged text or an empty code is asked
	 * for; DefaultLanguage from Language.properties overwrites it.
	 */
	private String defaultLang = "zh_cn";// 默认语种

	/**
	 * Set true only when Language.properties is found with content; the constructor loads captions
	 * only in that case.
	 */
	private boolean multiLangEnabled = false;

	/**
	 * Case-insensitive map from language code to display caption, shared by all callers; a missing
	 * LanguageList.properties leaves an empty map, so the file is not read again.
	 */
	private static HashMapKeyIgnoreCase langCaptions = null;

	/**
	 * Lower-cased codes from ActiveLanguage in file order; stays null when that setting is absent
	 * or blank.
	 */
	private static ArrayList activeLanguages = null;

	/**
	 * One LanguageMapping per lower-case code, created lazily under the lock of
	 * getLanguageResource.
	 */
	private HashMap languageResources = null;

	/** 读取语言文件：WEB中间层直接读取配置目录下的文件，否则通过FileDownload获取 */
	private static byte[] readLanguageFile(String solutionName, String fileName) {
		byte[] bs = null;
		try {
			// On the web middle tier the file is read from the solution's config path plus
			// fileName, with path letter case resolved; elsewhere it is fetched through
			// FileDownload. Any failure is logged and null returned, which callers treat like an
			// empty file.
			if (App.isWebMid()) {
				String configPath = ConfigManager.getInstance().getConfig(solutionName).path;
				String filePath = configPath + fileName;
				File configFile = new File(FilePathIngoreCase.getPath(filePath));
				bs = FileUtil.readFile(configFile);
			} else {
				bs = FileDownload.instance.fetchFile(solutionName, fileName, true);
			}
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
		return bs;
	}

	/**
	 * 读加载语言环境配置
	 */
	private void loadLanguageSettings() {
		try {
			byte[] fileData = MultiLanguage.readLanguageFile("",
					File.separator + "Module" + File.separator + "SCM" + File.separator + "Language" + File.separator
							+ "Language.properties");
			// A non-empty file alone turns multi-language on, even when it sets neither key.
			if (fileData != null && fileData.length > 0) {
				multiLangEnabled = true;
				HashMapKeyIgnoreCase langMap = parseProperties(fileData);

				String activeLangStr = "";
				if (!StringUtil.isBlankOrNull(activeLangStr = (String) langMap.get("ActiveLanguage"))) {
					activeLanguages = new ArrayList();
					// Lower-cased before splitting so later code comparisons match, e.g.
					// "ZH_CN;En" gives [zh_cn, en]; split drops trailing empties, so a final ';'
					// adds no item.
					String[] langKeys = activeLangStr.toLowerCase().split(";");
					for (String langKey : langKeys) {
						activeLanguages.add(langKey);
					}
				}

				String defaultLangStr = "";
				if (!StringUtil.isBlankOrNull(defaultLangStr = (String) langMap.get("DefaultLanguage"))) {
					defaultLang = defaultLangStr.toLowerCase();
				}
			}
		} catch (Throwable e) {
			DebugUtil.error(e);
		}
	}

	/**
	 * 读加载语言名称列表
	 */
	private HashMapKeyIgnoreCase loadLangCaptions() {
		if (langCaptions == null) {
			byte[] fileData = MultiLanguage.readLanguageFile("",
					File.separator + "Module" + File.separator + "SCM" + File.separator + "Language" + File.separator
							+ "LanguageList.properties");
			langCaptions = null == fileData || fileData.length <= 0 ? new HashMapKeyIgnoreCase() : parseProperties(fileData);
		}
		return langCaptions;
	}

	public String getLangCaption(String key) {
		// An unknown code gives an empty string rather than null.
		if (loadLangCaptions().containsKey(key)) {
			return (String) loadLangCaptions().get(key);
		} else {
			return "";
		}
	}

	public ArrayList getActiveLanguageList() {
		return activeLanguages;
	}

	/**
	 * @return 有效语言列表，格式是Caption1,Value1;Caption2,Value2
	 */
	public String getActiveLanguageDropItem() {
		String result = "";
		if (activeLanguages == null)
			return result;
		// Each item is ';caption,code', using the code when no caption exists; the leading ';' is
		// cut at the end. E.g. [zh_cn, en] with only zh_cn captioned 中文 gives "中文,zh_cn;en,en".
		for (String value : (ArrayList<String>) activeLanguages) {
			result += ";" + (langCaptions.containsKey(value) ? (String) langCaptions.get(value) : value) + ","
					+ value;
		}
		return result.length() > 0 ? result.substring(1) : result;
	}

	/**
	 * @param text
	 * @return 字符串中是否有xml元素
	 */
	public static boolean hasXmlElement(String text) {
		// True when a <tag>...</tag> pair whose closing name matches its opening name appears
		// anywhere in the text.
		Pattern p = Pattern.compile("<(.*)>.*</(\\1)>");
		Matcher m = p.matcher(text);
		if (m.find()) {
			return true;
		}
		return false;
	}


	/**
	 * @param langCode
	 * @param multiString
	 * @return 获取多语字符串中的子字符串
	 */
	public String getMultiString(String langCode, String multiString) {
		String resultStr = "";
		// The backreference forces the closing tag to carry the same name as the opening one.
		Pattern p = Pattern.compile("<(" + langCode + ")>.*</(\\1)>");
		Matcher m = p.matcher(multiString);
		if (m.find()) {
			String temp = m.group();
			// Cuts '<code>' (length+2) and '</code>' (length+3) off the match: for en and
			// "<zh_cn>中文</zh_cn><en>English</en>" the match "<en>English</en>" (16 chars) gives
			// substring(4, 11) = "English". No match leaves "".
			resultStr = temp.substring(langCode.length() + 2, temp.length() - (langCode.length() + 3));
		}
		
		return resultStr;
	}

	/**
	 * 字符串中是否包含指定语言字符串
	 * 
	 * @param langCode
	 *            语言
	 * @param multiString
	 *            多语字符串
	 * @return
	 */
	public static boolean containsTaggedText(String langCode, String multiString) {
		Pattern p = Pattern.compile("<(" + langCode + ")>.*</(\\1)>");
		Matcher m = p.matcher(multiString);
		if (m.find()) {
			return true;
		}
		return false;
	}

	/**
	 * 解析xml元素
	 * 
	 * @param multiString
	 * @return
	 */
	public static LinkedHashMap parseTaggedTexts(String multiString) {
		LinkedHashMap result = new LinkedHashMap();
		Pattern p = Pattern.compile("<(.*)>.*</(\\1)>");
		Matcher m = p.matcher(multiString);
		// Each match gives a tag name and its inner text, cut as in getMultiString; the
		// LinkedHashMap keeps first-seen order, and a repeated tag replaces its earlier text in
		// place.
		while (m.find()) {
			String lang = m.group(1);
			String resultStr = null;
			String temp = m.group();
			resultStr = temp.substring(lang.length() + 2, temp.length() - (lang.length() + 3));
			result.put(lang, resultStr);
		}
		return result;
	}

	/**
	 * Declared below langCaptions and activeLanguages, so their null initializers run before this
	 * constructor fills them; above them, those initializers would wipe the loaded values.
	 */
	public static MultiLanguage INSTANCE = new MultiLanguage();

	/* 私有构造子，该类不能被实例化 */
	private MultiLanguage() {
		// Settings must load first, since they decide multiLangEnabled and so whether captions are
		// read.
		this.loadLanguageSettings();
		if (bEnableMultiLang())
			loadLangCaptions();
	}

	public String getDefaultLang() {
		return this.defaultLang;
	}

	/**
	 * 获取语系资源文件的映射表
	 * 
	 * @param language
	 * @return
	 */
	private synchronized LanguageMapping getLanguageResource(String language) {
		// Lower-casing makes 'EN' and 'en' share one cached mapping; an empty code maps to the
		// default language. The lock keeps two threads from each creating a mapping for one code.
		String lang = language.toLowerCase();
		if (this.languageResources == null)
			this.languageResources = new HashMap();
		if (lang.length() == 0)
			lang = this.defaultLang;
		if (!this.languageResources.containsKey(lang)) {
			this.languageResources.put(lang, new LanguageMapping(this, lang));
		}
		return (LanguageMapping) this.languageResources.get(lang);
	}

	/**
	 * 获取当多语字符串中指定语种的字符串(如Name=<zh_cn>中文</zh_cn><en>英文</en>)
	 * 
	 * @param translateText
	 *            待翻译的字符串
	 * @return 获取到的数据
	 **/
	public final String getLocalizedText(String translateText, boolean appendLast) {

		// 取当前用户的语种
		String lang = App.getGlobalEnv().getLanguage();

		String resultStr = "";
		// User language first, then defaultLang: a user on en reading "<zh_cn>中文</zh_cn>" gets 中文
		// when zh_cn is the default.
		if (translateText.length() > 0) {
			if ((resultStr = getMultiString(lang, translateText)).length() == 0) {// 用户当前语言没有找到
				resultStr = getMultiString(defaultLang, translateText);
			}
		}

		// With neither tag present the whole input comes back unchanged, tags included; an empty
		// input returns empty.
		if (StringUtil.isBlankOrNull(resultStr)) {
			resultStr = (translateText);
		}

		return resultStr;
	}

	private static HashMapKeyIgnoreCase parseProperties(byte[] fileData) {
		HashMapKeyIgnoreCase langMap = new HashMapKeyIgnoreCase();
		Properties prop = new Properties();
		InputStream in = new ByteArrayInputStream(fileData);
		try {
			prop.load(in);
			Iterator it = prop.keySet().iterator();

			while (it.hasNext()) {
				String key = it.next().toString();
				// Properties.load reads bytes as ISO-8859-1, so turning each key and value back
				// into those bytes and decoding as UTF-8 restores text saved as raw UTF-8. A
				// failure is logged and the entries read so far are returned.
				langMap.put(new String(key.getBytes("ISO-8859-1"), "UTF-8"),
						new String(prop.getProperty(key).getBytes("ISO-8859-1"), "UTF-8"));
			}
		} catch (Throwable e) {
			DebugUtil.error(e);
		}

		return langMap;
	}

	public boolean bEnableMultiLang() {
		return this.multiLangEnabled;
	}

	/**
	 * 根据元素标识，获取指定语种的元素
	 * 
	 * @param key　元素标识
	 * @return 返回指定语种的元素
	 */
	protected final String translateKey(Env env, String key) {
		LanguageMapping languageMapping = getLanguageResource(env.getLanguage());
		LanguageMapping langMap = languageMapping;
		String k = key;
		Object translation = null;
		// 公共词汇表
		if (!(langMap.languageMaps.get("") == null || !((HashMapKeyIgnoreCase) langMap.languageMaps.get("")).containsKey(k))) {
			translation = (String) ((HashMapKeyIgnoreCase) langMap.languageMaps.get("")).get(k);
			return (String) translation;
		}
		return key;
	}

	/**
	 * 翻译表单关键字和权限
	 */
	@SneakyThrows
	protected final String translateBillItem(Env env, String fieldKeyOrPermission, String multiString) {
		String language = env.getLanguage();
		String billKey = fieldKeyOrPermission;
		// Only text before the first '|' names the bill, e.g. "SaleOrder|Edit" gives "SaleOrder";
		// a '|' in first position leaves the value whole.
		if (fieldKeyOrPermission != null && billKey.indexOf("|") > 0) {
			billKey = fieldKeyOrPermission.split("\\|")[0];
		}

		// 用MetaTables的Items(Key)取得MetaTable对象，再看MetaTable的LinkedTable变量是否不为空，如果不为空则BillKey改成LinkedTable的MetaTableKey。
		BillMetaTable table = BillUIHelp.getBillMetaData().MetaTables.Item(billKey);
		// When the metadata knows this key and its linked table has a non-empty MetaTableKey, that
		// key replaces it.
		if (table != null) {
			BillMetaLinkedTable linkedTable = table.getLinkedTable();
			String linkedTableKey = linkedTable.MetaTableKey;
			if (linkedTableKey != null && linkedTableKey.length() > 0) {
				billKey = linkedTableKey;
			}
		}

		// Condition and view variants share the base bill's file: "cond_SaleOrderView" becomes
		// "SaleOrderView", then "SaleOrder"; both checks ignore case.
		if (StringUtils.startsWithIgnoreCase(billKey, "cond_")) {
			billKey = billKey.substring(5);
		}
		if (StringUtils.endsWithIgnoreCase(billKey, "view")) {
			billKey = billKey.substring(0, billKey.length() - 4);
		}
		LanguageMapping langMap = getLanguageResource(language);
		String k = multiString;
		String re = null;
		LanguageMapping mapping = langMap;
		String key = billKey;
		String configName = BillUIHelp.getConfigNameByBillKey(key);
		// Locking the mapping makes each bill file load once per language; the result is cached
		// under the bill key, null included, so a missing file is not fetched again.
		synchronized (mapping) {
			if (!mapping.commonMap.containsKey(key)) {
				String fileConfigName = BillUIHelp.getConfigNameByBillKey(key);
				// Path is Module/SCM/Language/<language>/<billKey>.xml under the config that owns
				// the bill.
				byte[] fileData = readLanguageFile(fileConfigName, File.separator + "Module" + File.separator + "SCM"
						+ File.separator + "Language" + File.separator + mapping.language + File.separator + key
						+ ".xml");
				mapping.commonMap.put(
						key,
						fileData != null && fileData.length > 0 ? LanguageMapping
								.parseLangMap(UtilXml.getDomNode(fileData)) : (HashMapKeyIgnoreCase) null);
			}
			if (mapping.commonMap.get(key) != null) {
				re = (String) ((HashMapKeyIgnoreCase) mapping.commonMap.get(key)).get(k);
			}
		}
		// With no entry in the bill file, the bill's config-wide table in languageMaps is tried,
		// and at last multiString is returned untranslated.
		if (StringUtil.isBlankOrNull(re)) {
			HashMapKeyIgnoreCase configMap = (HashMapKeyIgnoreCase) mapping.languageMaps.get(configName);
			re = (String) (configMap != null ? configMap.get(k) : (Object) null);
		}
		return StringUtil.isBlankOrNull(re) ? (multiString) : re;
	}

	/**
	 * 返回页面菜单的多语翻译
	 * 
	 * @param env
	 * @param xml
	 *            菜单的多语xml格式文件的内容
	 * @return
	 */
	public String translateAllMenu(Env env, String xml) {
		LanguageMapping langMap = getLanguageResource(env.getLanguage());
		return langMap.translate(xml);
	}
	
	/**
	 * Public route to readLanguageFile, with the same null result on failure.
	 */
	public static byte[] readLanguageBytes(MultiLanguage multiLanguage, String key, String fileName) {
		return readLanguageFile(key, fileName);
	}
}
