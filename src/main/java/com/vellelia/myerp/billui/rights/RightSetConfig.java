/*
 * Holds the sets of operations, bills and dictionaries that the rights screens skip or include,
 * read from OptRight.ini downloaded from the system file bank. getInstance creates and loads one
 * shared instance on first call. A failed or empty download leaves every set empty and is not
 * retried. Keys are stored upper-cased and the exists methods upper-case their argument, so
 * lookups ignore case.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class RightSetConfig {
	private HashSet<String> mapExcludedOpt = new HashSet<String>();
	private HashSet<String> mapExcludedDict = new HashSet<String>();
	private HashSet<String> mapIncludedDict = new HashSet<String>();
	/**
	 * Same entries as mapIncludedDict, but in their original case and ini order; getIncludedDicts
	 * returns this list itself.
	 */
	private ArrayList<String> arrIncludedDict = new ArrayList<String>();
	private HashSet<String> mapExcludedBill = new HashSet<String>();

	public boolean existsBill(String billKey) {
		billKey = billKey.toUpperCase();
		return mapExcludedBill.contains(billKey);
	}

	public boolean existsOpt(String optKey) {
		optKey = optKey.toUpperCase();
		return mapExcludedOpt.contains(optKey);
	}

	/**
	 * When an include list is set, returns true for any dictionary not on it; otherwise returns
	 * true only for dictionaries on the exclude list. Example: with NeedDict "Dept;Emp",
	 * existsDict("item") is true and existsDict("dept") is false.
	 */
	public boolean existsDict(String itemKey) {
		itemKey = itemKey.toUpperCase();
		if (mapIncludedDict.size() > 0)// 有包含表
		{
			return !mapIncludedDict.contains(itemKey);
		}

		return mapExcludedDict.contains(itemKey);
	}

	public Iterator<String> iteratorIncludedDict() {
		return mapIncludedDict.iterator();
	}

	public ArrayList<String> getIncludedDicts() {
		return arrIncludedDict;
	}

	public Iterator<String> iteratorBill() {
		return mapExcludedBill.iterator();
	}

	public Iterator<String> iteratorOpt() {
		return mapExcludedOpt.iterator();
	}

	public Iterator<String> iteratorDict() {
		return mapExcludedDict.iterator();
	}

	public void load() {
		String fileName = "\\Module\\SCM\\OptRight.ini";
		byte[] contents = null;
		// Any Throwable from the download returns quietly, leaving all sets empty.
		try {
			contents = BKMSysBase.SysFileBank_FileDownload(fileName, App.getGlobalEnv());
		} catch (Throwable e) {
			return;
		}
		if (contents == null) {
			return;
		}
		IniReader iniReader = new IniReader(contents);
		String excludedOpt = iniReader.getValue("NoBillOpt", "NoNeedOpt");
		String excludedDict = iniReader.getValue("NoDict", "NoNeedDict");
		String excludedBill = iniReader.getValue("NoBill", "NoNeedBill");
		String includeDict = iniReader.getValue("YesDict", "NeedDict");
		String[] splits = null;
		int length = 0;
		int i = 0;
		if (excludedOpt != null) {
			// Each value is a semicolon-separated list; for example, "a;b" yields A and B.
			splits = excludedOpt.split(";");
			length = splits.length;
			for (i = 0; i < length; i++) {
				mapExcludedOpt.add(splits[i].toUpperCase());
			}
		}
		if (excludedDict != null) {
			splits = excludedDict.split(";");
			length = splits.length;
			for (i = 0; i < length; i++) {
				mapExcludedDict.add(splits[i].toUpperCase());
			}
		}
		if (excludedBill != null) {
			splits = excludedBill.split(";");
			length = splits.length;
			for (i = 0; i < length; i++) {
				mapExcludedBill.add(splits[i].toUpperCase());
			}
		}
		if (!StringUtil.isBlankOrNull(includeDict)) {
			splits = includeDict.split(";");
			length = splits.length;
			for (i = 0; i < length; i++) {
				mapIncludedDict.add(splits[i].toUpperCase());
				arrIncludedDict.add(splits[i]);
			}
		}
		// A non-empty include list overrides the exclude list, which is dropped.
		if (mapIncludedDict.size() > 0) {
			mapExcludedDict.clear();
		}
	}

	private static RightSetConfig INSTANCE = null;

	/**
	 * Lazy singleton; load runs only when INSTANCE is first created.
	 */
	public static RightSetConfig getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RightSetConfig();
			INSTANCE.load();
		}
		return INSTANCE;
	}
}
