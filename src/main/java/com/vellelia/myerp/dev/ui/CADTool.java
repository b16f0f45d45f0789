/*
 * Designer-only helpers that clone meta tables, save bill metadata and table configs, and reload
 * the resource tree. Each method throws a RuntimeException unless DataConstant.isNewDesigner is
 * set.
 */
package com.vellelia.myerp.dev.ui;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.DesignerMetaData;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.intf.IResourceTreeMgr;

import java.io.File;

public class CADTool {
	
	/**
	 * 得到一个单据metaTable实例化对象, 每次调用必须是重新克隆的, 任何修改仅供单据的正常运行有效, 不会影响源码
	 */
	public static BillMetaLinkedTable getMetaTableNoTemplate(String key) throws Throwable {
		if (!DataConstant.isNewDesigner) {
			throw new RuntimeException("此功能只能在设计器中运行.");
		}
		
		BillMetaLinkedTable metaTable = DesignerMetaData.getMetaTable4Designer(key);
		return (BillMetaLinkedTable) metaTable.deepClone();
	}

	public static void saveBillMetaData(BillMetaData meta) {
		if (!DataConstant.isNewDesigner) {
			throw new RuntimeException("此功能只能在设计器中运行.");
		}
		
		// Saves under the metadata's own configName.
		DesignerConfigUtil.saveBillMeta(meta.configName, meta);
	}
	
	public static void refreshResourceTree() {
		if (!DataConstant.isNewDesigner) {
			throw new RuntimeException("此功能只能在设计器中运行.");
		}
		
		IResourceTreeMgr resourceTreeMgr = DesignerUtil.getResourceTreeMgr();
		// When no resource tree manager is available, nothing is reloaded.
		if (null != resourceTreeMgr) {
			resourceTreeMgr.reloadFormRootNode();
		}
	}
	
	public static void saveMetaTable(BillMetaLinkedTable metaTable) {
		if (!DataConstant.isNewDesigner) {
			throw new RuntimeException("此功能只能在设计器中运行.");
		}
		
		// The config path derived from the table's Key decides the save mode: create is true only
		// when no file exists at that path yet.
		String key = metaTable.Key;
		String configPath = DesignerConfigUtil.getConfigPathByBillKey(key);
		File tableFile = new File(configPath);
		boolean create = !tableFile.exists();
		DesignerConfigUtil.saveTableConfig(metaTable, create);
	}
}
