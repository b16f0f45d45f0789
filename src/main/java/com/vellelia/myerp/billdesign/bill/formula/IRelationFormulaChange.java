/*
 * Replaces oldName with newName inside a value, reporting the outcome through the return value and
 * a RefParameter out-argument.
 */
package com.vellelia.myerp.billdesign.bill.formula;

import com.vellelia.myerp.common.RefParameter;

public abstract interface IRelationFormulaChange
{
  public abstract boolean replace(String value, String oldName, String newName, RefParameter outValueChanged);
}
