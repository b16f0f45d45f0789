/*
 * Keeps menu items in step with meta tables: adds an item for a table, deletes one by table key,
 * and renames one from an old key to a new key and name.
 */
package com.vellelia.myerp.uicontroldesign.intf;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;

public interface IAllMenuMgr 
{
	public void addAllMenuItem(BillMetaLinkedTable table);
	public void deleteAllMenuItem(String tableKey);
	public void modifyAllMenuItem(String oldKey, String newKey, String name);
}
