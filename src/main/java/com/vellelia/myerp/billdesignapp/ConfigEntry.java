/*
 * Holds one bill configuration's relative path and description, as public mutable fields set by
 * the constructor.
 */
package com.vellelia.myerp.billdesignapp;

public class ConfigEntry {

	/**
	 * 单据配置相对路径
	 */
	public String path = null;
	
	/**
	 * 单据中文描述
	 */
	public String description = null;
	
	/**
	 * 构造方法
	 */
	public ConfigEntry(String initPath, String initDescription) {
		this.path = initPath;
		this.description = initDescription;
	}
}
