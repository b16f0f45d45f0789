/*
 * Declares the shared combo contract: adding items as one object or as a value and caption,
 * reading them by index, clearing them, and a drop-items-initialized flag.
 */
package com.vellelia.myerp.billform.intf;

public interface IUnitCommonCombobox {

	public void addItem(Object value);
	
	public void addItem(String value, String caption);
	
	public int getItemCount();
	
	public String getItemValue(int index);
	
	public String getItemCaption(int index);
	
	public boolean isDropItemsInited();
	
	public void setDropItemsInited(boolean dropItemsInited);
	
	public void removeAllItems();
	
	public boolean isEditable();
	
	public String getXType() ;

	public String getXTypeAlias();
}
