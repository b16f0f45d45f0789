/*
 * Holds one subsystem code and a set of entries. Both are uppercased on input, so add, exists and
 * removeEntry ignore case.
 */
package com.vellelia.myerp.billui.rights;

import java.util.HashSet;
import java.util.Iterator;

/**
 * 菜单权限数据
 * 记录一个角色所导出的某一个子系统的功能模块可用列表
 * 本身不带任何数据库操作功能
 */
public class MenuRightData {
	public MenuRightData(String code){
		this.subSysCode = code.toUpperCase();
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
	 * Adds entries as given without uppercasing them; clone passes the already uppercased set.
	 */
	public void fillEntry(HashSet<String> dataSet){
		this.mapEntry.addAll(dataSet);
	}

	/**
	 * The copy gets its own HashSet, so later changes to either one do not affect the other.
	 */
	public MenuRightData clone(){
		MenuRightData newData = new MenuRightData(this.subSysCode);
		newData.fillEntry(this.mapEntry);
		return newData;
	}
}
