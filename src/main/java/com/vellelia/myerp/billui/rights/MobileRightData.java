/*
 * Holds a subsystem code and a set of uppercased entries. Unlike the menu variant, the code is
 * kept exactly as passed, so the caller decides its case.
 */
package com.vellelia.myerp.billui.rights;

import java.util.HashSet;
import java.util.Iterator;

/**
 * 手机端权限数据
 */
public class MobileRightData {
	public MobileRightData(String code){
		this.subSysCode = code;
	}
	
	private String subSysCode = "";
	public String getSubSysCode(){
		return this.subSysCode;
	}
	
	private HashSet<String> mapEntry = new HashSet<String>();

	public void addEntry(String entry){
		entry = entry.toUpperCase();
		this.mapEntry.add(entry);
	}
	
	public boolean exists(String entry){
		entry = entry.toUpperCase();
		return this.mapEntry.contains(entry);
	}
	
	public void removeEntry(String entry){
		entry = entry.toUpperCase();
		this.mapEntry.remove(entry);
	}

	public Iterator<String> iterator(){
		return this.mapEntry.iterator();
	}

	/**
	 * Entries are added as given, not uppercased.
	 */
	public void fillEntry(HashSet<String> dataSet){
		this.mapEntry.addAll(dataSet);
	}

	/**
	 * The copy has its own entry set and shares only the immutable strings.
	 */
	public MobileRightData clone(){
		MobileRightData newData = new MobileRightData(this.subSysCode);
		newData.fillEntry(this.mapEntry);
		return newData;
	}
}
