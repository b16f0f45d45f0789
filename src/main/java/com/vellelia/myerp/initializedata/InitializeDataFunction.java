/*
 * Exposes the InitializeData export and import routines as custom context actions, each running on
 * the bill context taken from its MidContext.
 */
package com.vellelia.myerp.initializedata;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.dev.mid.AbstractCustomContextAction;
import com.vellelia.myerp.dev.mid.MidContext;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class InitializeDataFunction extends AbstractCustomContextAction {

	/**
	 * A numeric argument is treated as a table ID and mapped to its bill key, so "12" selects the
	 * bill whose ID is 12.
	 */
	public void db2xml(String metaTableKey) throws Throwable {
		MBillContext context = ((MidContext) this.getMidContext()).getBillContext();
		if (StringUtils.isNumeric(metaTableKey)) {
			metaTableKey = context.getBillMetaData().MetaTables.getBillKeyByID(VariantConvertor.toInt(metaTableKey));
		}
		BillMetaLinkedTable metaTable = context.getMetaTable(metaTableKey);
		InitializeData.db2xml(context, metaTable);
	}

	public void xml2db() throws Throwable {
		MBillContext context = ((MidContext) this.getMidContext()).getBillContext();
		InitializeData.xml2db(context);
	}

	/**
	 * A null ids array exports every ID found by getAllID. An empty array, or a table with no
	 * rows, returns null.
	 */
	public String db2xmlString(String metaTableKey, Integer[] ids) throws Throwable {
		MBillContext context = ((MidContext) this.getMidContext()).getBillContext();
		BillMetaLinkedTable metaTable = context.getMetaTable(metaTableKey);
		if (ids == null) {
			ids = InitializeData.getAllID(context, metaTable);
		}
		return InitializeData.db2xmlString(context, metaTable, ids);
	}

	public String db2xmlString(String metaTableKey) throws Throwable {
		return db2xmlString(metaTableKey, null);
	}

	/**
	 * Imports a single XML string directly. Unlike the file-based import, it skips the
	 * initializeData property check, DBChecker, dependency sorting and import recording, but it
	 * still reads the no-update and primary-key files and finishes with setAllCodeNotFound.
	 */
	public void xmlString2DB(String xmlString) throws Throwable {
		MBillContext context = ((MidContext) this.getMidContext()).getBillContext();
		IItemIDCodeConvertor itemIDCodeConvertor = new ItemIDCodeConvertor();
		BillMetaData metaData = context.getBillMetaData();
		Set<BillMetaLinkedTable> noUpdateMetaTables = InitializeData.readNoUpdateMetaTables(metaData);
		List<EntityPrimaryKey> primaryKeys = InitializeData.readEntityPrimaryKey(metaData);
		InitializeData.xml2db(context, xmlString, itemIDCodeConvertor, noUpdateMetaTables, primaryKeys);
		MBillContext subContext = new MBillContext(context);
		try {
			itemIDCodeConvertor.setAllCodeNotFound(subContext);
		} finally {
			subContext.setComplete();
			subContext.close();
		}
	}

	/**
	 * Returns the keys of referenced tables in primary-key field order, duplicates included.
	 */
	public String[] getDependMetaTables(String metaTableKey) throws Throwable {
		MBillContext context = ((MidContext) this.getMidContext()).getBillContext();
		BillMetaData metaData = context.getBillMetaData();
		BillMetaLinkedTable metaTable = metaData.getLinkedTable(metaTableKey);
		List<EntityPrimaryKey> primaryKeys = InitializeData.readEntityPrimaryKey(metaData);
		BillMetaLinkedTable[] metaTables = InitializeData.getDependMetaTables(metaTable, metaData, primaryKeys);
		int length = metaTables.length;
		String[] result = new String[length];
		for (int i = 0; i < length; i++) {
			result[i] = metaTables[i].Key;
		}
		return result;
	}
}
