/*
 * Extends the common combo contract with item insert and removal by object or index, lookup by
 * value or caption, and selection by item or index. It also adds text rules for case, maximum
 * length and a lawless-character string.
 */
package com.vellelia.myerp.billform.intf;

import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EnumTextCase;

public interface IUnitCombobox extends IUnitCommonCombobox {
	public void insertItemAt(Object dropItem, int index);
	
	public void removeItem(Object dropItem);
	
	public void removeItemAt(int index) ;
	
	public int getItemIndexByValue(String value) ;
	
	public int getItemIndexByCaption(String caption) ;

	public Object getItemAt(int index) ;

	public void setSelectedItem(Object item);
	
	public Object getSelectedItem();
	
	public String getSelectedValue() ;

	public void setSelectedIndex(int index);
	
	public int getSelectedIndex();

	/**
	 * These text-rule accessors begin with a capital letter, unlike the other members, so calls
	 * must use that exact spelling.
	 */
	public void SetTextCase(EnumTextCase textCase);
	
	public EnumTextCase GetTextCase() ;
	
	public void SetMaxLength(int maxLength);
	
	public int GetMaxLength();

	public void SetLawlessChar(String lawlessChar);
	
	public String GetLawlessChar();
	
	/**
	 * isEditable repeats the IUnitCommonCombobox declaration with the same signature, so one
	 * implementation serves both.
	 */
	public void setEditable(boolean editable);
	public boolean isEditable();

    public void setDataType(EBillFieldType dataType);

    public void setAlwaysCalcDropItems(boolean alwaysCalcDropItems);
}
