/*
 * One field of an entity table, with a key, a caption, a selected flag and a flag marking the
 * field as not existing.
 */
package com.vellelia.myerp.datamap.designer.data;

public interface IEntityDataField {

	public void setKey(String key);
	public void setCaption(String caption);
	public String getKey();
	public String getCaption();
	
	public void setSelected(boolean select);
	public boolean isSelected();
	
	public boolean isNotExist();
	public void setNotExist(boolean isNotExist);
}
