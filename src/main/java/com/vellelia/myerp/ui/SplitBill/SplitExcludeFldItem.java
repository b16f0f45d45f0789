/*
 * Records which fields the user picked in the exclude list, keyed by the index given to addItem,
 * together with the colon-joined key string SplitDialog builds from them. Each entry wraps a
 * BillMetaField whose select flag setSelected toggles.
 */
package com.vellelia.myerp.ui.SplitBill;

import com.vellelia.myerp.billmeta.BillMetaField;

import java.util.HashMap;

public class SplitExcludeFldItem {

	private HashMap<Integer, Model> fldMap = new HashMap<Integer, Model>();
	
	private String fldKeys = "";
	
	public void addItem(int itemIndex, BillMetaField billMetaField){
		Model model = new Model();
		model.setField(billMetaField);
		fldMap.put(itemIndex, model);
	}
	
	public void setSelected(int fldIndex){
		// The index must have been added first. Otherwise get returns null and the next call
		// throws NullPointerException.
		Model model = fldMap.get(fldIndex);
		if(model.getSelect()){
			model.setSelect(false);
		}else{
			model.setSelect(true);
		}
		fldMap.put(fldIndex, model);
	}
	/**
	 * 返回下拉元素个数
	 */
	public int size(){
		return fldMap.size();
	}
	/**
	 * 返回对应索引元素是否选择
	 */
	public boolean isSelected(int fldIndex){
		// SplitDialog loops from 0 to size()−1, which assumes the keys run 0..n−1 with no gaps.
		Model model = fldMap.get(fldIndex);
		return model.getSelect();
	}
	
	public void clear(){
		fldMap.clear();
	}
	/**
	 * 返回对应索引的字段
	 */
	public BillMetaField getFldCaption(int i){
		return fldMap.get(i).getField();
	}
	public String getSelectFields(){
		return null;
	}

	public void setFldKeys(String fKeys){
		fldKeys = fKeys;
	}
	
	public String getFldKeys(){
		return fldKeys;
	}
}
