/*
 * Serializable UI function that lists the names it answers and evaluates a call by name against a
 * bill viewer.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billui.BillViewer;

import java.io.Serializable;

public interface IUIFunction extends Serializable {
	public String[] getNames();
	
	public Object eval(BillViewer ui, String name, Object[] args) throws Throwable;
}
