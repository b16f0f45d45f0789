/*
 * Maintains the designer's resource tree: adds, deletes, renames and locates meta table items,
 * reports the current table key, adds or deletes work flows and Java sources, exposes the Java
 * source root, and reloads each root node or the whole tree.
 */
package com.vellelia.myerp.uicontroldesign.intf;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;

import unnamed.JavaSourceTreeNode;

public interface IResourceTreeMgr
{
	public void addMetaTableItem(BillMetaLinkedTable metaLinkedTable);
	public void deleteMetaTableItem(String table);
	public void modifiyMetaTableItem(String oldKey, String name);
	public boolean locateMetaTable(String key);
	public String getCurrentMetaTableKey();
	public void deleteWorkFlow(String flowKey);
	public void addWorkFlow(String flowKey);
	public JavaSourceTreeNode getJavaSourceRootNode();
	public void reloadFormRootNode();
	public void reloadWorkFlowRootNode();
	public void reloadDataMapRootNode();
	public void reloadDataSourceRootNode();
	public void reloadJavaSourceRootNode();
	public void reloadTree();
	public void addJavaSource(String path, String packagePath, String javaName, String content, String intro);
}
