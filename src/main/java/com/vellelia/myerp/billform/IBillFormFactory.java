/*
 * Declares two ways to build an IUnitType from a control type, row-add and column-add flags, a
 * Swing component and an expression evaluator. The second way also takes a field type and a
 * multi-select flag.
 */
package com.vellelia.myerp.billform;

import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IExpEvaluate;

import javax.swing.JComponent;

public interface IBillFormFactory {

	public IUnitType createIUnitType(EControlType controlType, boolean canAddrow, boolean canAddColumn, JComponent component, IExpEvaluate expEvaluate);
	
	public IUnitType createIUnitType(EControlType controlType, EBillFieldType metaFieldType, boolean canAddrow, boolean canAddColumn, boolean multiSelect, JComponent component,
			IExpEvaluate expEvaluate);
}
