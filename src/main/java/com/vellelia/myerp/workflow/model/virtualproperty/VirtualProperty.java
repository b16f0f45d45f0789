/*
 * Names a group of real property keys under one virtual key; the keys stay in insertion order, and
 * duplicates are kept.
 */
package com.vellelia.myerp.workflow.model.virtualproperty;

import java.util.ArrayList;

/**
 * 虚拟属性
 */
public class VirtualProperty {

	
	private String key = "";
	private ArrayList keySet = new ArrayList();
	
	
	public VirtualProperty(String key){
		
		this.setKey(key);
	}
	
	public void addPropertyKey(String propertyKey)
	{
		keySet.add(propertyKey);
	}
	
	public void setKey(String key)
	{
		this.key = key;
	}
	
	public String getKey()
	{
		return key;
	}
	
	/**
	 * Returns the live list, so changes made by callers alter this group.
	 */
	public ArrayList getKeySet()
	{
		return keySet;
	}
	
	public void setKeySet(ArrayList keySet)
	{
		this.keySet = keySet;
	}
}
