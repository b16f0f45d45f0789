/*
 * Static holder for one BillFormUIElementFactory; getInstance returns null until setInstance is
 * called, and each later setInstance replaces the earlier factory.
 */
package com.vellelia.myerp.billform.factory;

import com.vellelia.myerp.billform.BillFormUIElementFactory;

/**
 * 
 * @comment 单据页面中的所有UI元素的工厂类
 */
public class BillFormFactory{
	
	private static BillFormUIElementFactory instance = null;
	
	public static BillFormUIElementFactory getInstance() {
		return instance;
	}
	
	public static void setInstance(BillFormUIElementFactory pFactory) {
		BillFormFactory.instance = pFactory;
	}
}
