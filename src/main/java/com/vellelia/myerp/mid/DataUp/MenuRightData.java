/*
 * Holds the menu entries granted within one subsystem, as a set of upper-cased strings under an
 * upper-cased subsystem code; MenuRightDataSet stores it keyed by that code.
 */
package com.vellelia.myerp.mid.DataUp;

import java.util.HashSet;
import java.util.Iterator;

/**
*所属模块：数据升级 
*描述：当前被选择的菜单数据项,和数据字典类似，以增量方式加载对应的录像项
*/

public class MenuRightData {
	//构造函数
	public MenuRightData(String code){
		subSysCode = code.toUpperCase();
	}
	
	//模块编码
	private String subSysCode = "";
	public String getSubSysCode(){
		return subSysCode;
	}
	
	//录像项Map
	private HashSet<String> mapEntry = new HashSet<String>();
	
	//添加录像项
	public  void addEntry(String entry){
		// Upper-casing makes entries case-insensitive, and the set drops duplicates.
		entry = entry.toUpperCase();
		mapEntry.add(entry);
	}
	
	//判断是否存在该录像项
	public boolean exists(String entry){
		entry = entry.toUpperCase();
		return mapEntry.contains(entry);
	}
	
	//删除录像项
	public  void removeEntry(String entry){
		entry = entry.toUpperCase();
		mapEntry.remove(entry);
	}
	
	//删除所有录像项
	public void clearAll(){
		mapEntry.clear();
	}
	
	//得到迭代器
	public Iterator<String> iterator(){
		return mapEntry.iterator();
	}
	
	//填充录像项
	public void fillEntry(HashSet<String> dataSet){
		mapEntry.addAll(dataSet);
	}
		
	//克隆
	@Override
	public MenuRightData clone(){
		// The new set holds the same strings, which are immutable, so changes to either copy do
		// not affect the other.
		MenuRightData newData = new MenuRightData(this.subSysCode);
		newData.fillEntry(this.mapEntry);		
		
		return newData;
	}

}
