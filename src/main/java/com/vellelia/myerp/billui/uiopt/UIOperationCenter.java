/*
 * Creates, caches and runs the UI operations of one bill table. init builds the entry operation
 * from the table's entry key, or from a default key chosen by table type, registers it and loads
 * its sub-operations from the table's UI-operation metadata. Other operations are built on first
 * lookup, loaded the same way and cached in a map keyed by operation key, with the bill's config
 * name as a prefix when one exists. Every doOpt overload runs an operation against the current
 * viewer, which setViewer can replace.
 */
package com.vellelia.myerp.billui.uiopt;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;

import java.util.TreeMap;

public class UIOperationCenter implements IUIOperationCenter
{
	public UIOperationCenter(BillViewer controller, BillMetaLinkedTable metaTable)
	{
		this.controller = controller;
		this.refMetaTable = metaTable;
	}

	@Override
	public void init() throws Throwable
	{
		createEntryOperation();
	}

	private void createEntryOperation() throws Throwable
	{
		EBillTableType tableType = refMetaTable.TableType;
		String strEntryUIOptKey = refMetaTable.EntryUIOptKey;
		// A non-empty entry key from the table wins; otherwise the key falls back by table type,
		// and a null or unlisted type gives ViewBill.
		if (strEntryUIOptKey != null && strEntryUIOptKey.length() > 0)
		{
			this.entryUIOperation = new CommonOperation(strEntryUIOptKey);
			// The entry operation is registered under its bare key, without the config-name prefix
			// that getUIOperation adds, so a lookup of the same key under a config name builds a
			// separate operation.
			this.registerUIOperation(strEntryUIOptKey, this.entryUIOperation);
			this.entryUIOptKey = strEntryUIOptKey;
		} else {
			String strUIOptKey = "";

			DebugUtil.asert(strEntryUIOptKey == null || strEntryUIOptKey.length() == 0);
			if (tableType != null)
			{
				switch (tableType.get()) {
					case EBillTableType.ebttConstHook: // 挂钩
						strUIOptKey = "ViewHook";
						break;
					case EBillTableType.ebttConstReport: // 报表
						strUIOptKey = "ViewReport";
						break;
					case EBillTableType.ebttConstAna:
						strUIOptKey = "ViewAnalysis";
						break;
					case EBillTableType.ebttConstBill: // 单据
						strUIOptKey = "NewViewBill";
						break;
					case EBillTableType.ebttConstDictionary: // 字典
						strUIOptKey = "OpenDictionary";
						break;
					default: 
						strUIOptKey = "ViewBill";
						break;
				}
			}
			else
			{
				strUIOptKey = "ViewBill";
			}
			this.entryUIOperation = new CommonOperation(strUIOptKey);
			this.registerUIOperation(strUIOptKey, this.entryUIOperation);
			this.entryUIOptKey = strUIOptKey;
		}
		// Loading runs after registration, so the operation is already cached before its
		// sub-operations are added.
		load(this.entryUIOperation, this.entryUIOptKey);
	}

	@Override
	public BillViewer doOpt(String strUIOptKey) throws Throwable
	{
		IUIOperation uiOperation = this.getUIOperation(strUIOptKey);
		assert uiOperation != null;
		return this.doOpt(uiOperation, null);
	}
	
	@Override
	public BillViewer doOpt(String strUIOptKey, boolean bRunMidOptOnly, boolean bRunMultiOptOnly) throws Throwable
	{
		IUIOperation uiOperation = this.getUIOperation(strUIOptKey);
		assert uiOperation != null;
		return this.doOpt(uiOperation, null, bRunMidOptOnly, bRunMultiOptOnly);
	}

	@Override
	public BillViewer doOpt(IUIOperation uiOpt) throws Throwable
	{
		return uiOpt.doOpt(this.controller);
	}

	@Override
	public BillViewer doOpt(IUIOperation uiOpt, BillMetaUIOpt oMetaUIOpt) throws Throwable
	{
		return uiOpt.doOpt(this.controller, oMetaUIOpt);
	}
	
	private BillViewer doOpt(IUIOperation uiOpt, BillMetaUIOpt oMetaUIOpt, boolean bRunMidOptOnly, boolean bRunMultiOptOnly) throws Throwable
	{
		return uiOpt.doOpt(this.controller, oMetaUIOpt, bRunMidOptOnly, bRunMultiOptOnly);
	}

	private void load(IUIOperation uiOperation, String sUIOptKey) throws Throwable
	{
		// Metadata is looked up by Opt's getOptKey of the key rather than the raw key; when no
		// metadata is found, addOpt is skipped, so no sub-operations are added and setNeedInitForm
		// is not called.
		Opt uiOpt = new Opt(sUIOptKey);
		BillMetaUIOpt oMetaUIOpt= refMetaTable.getUIOpt(uiOpt.getOptKey());
		if(oMetaUIOpt!=null)
		{
			String[] asSubOptKeys = oMetaUIOpt.GetSubOptKeys();
			this.addOpt(uiOperation, asSubOptKeys);
		}
	}

	private void addOpt(IUIOperation uiOperation, String[] asSubOptKeys)
	{
		// The flag is set even when the key list is null or empty; each key becomes a
		// sub-operation from the factory, in array order.
		uiOperation.setNeedInitForm(true);
		int length = asSubOptKeys == null ? 0 : asSubOptKeys.length;
		for (int i = 0; i < length; i++)
		{
			uiOperation.addSubOpt(this.subOptFactory.createSubOpt(asSubOptKeys[i]));
		}
	}

	@Override
	public IUIOperation getEntryUIOperation()
	{
		return this.entryUIOperation;
	}
	
	private void registerUIOperation(String strUIOptKey, IUIOperation uiOperation)
	{
		mapUIOperation.put(strUIOptKey, uiOperation);
	}

	@Override
	public IUIOperation getUIOperation(String strUIOptKey) throws Throwable
	{
		// The cache key is configName_key when the bill has a config name, so config Sales and key
		// Save give Sales_Save; the operation itself is still built and loaded with the bare key.
		String configName = BillUIHelp.getConfigNameByBillKey(this.refMetaTable.Key);
		String key = strUIOptKey;
		if (!StringUtil.isBlankOrNull(configName)) {
			key = configName + "_" + strUIOptKey;
		}
		
		// Double-checked: the first check runs without the lock, and the second check under the
		// map's lock keeps two threads from both building and loading the same key.
		if(!mapUIOperation.containsKey(key)) {
			synchronized (mapUIOperation) {
				if(!mapUIOperation.containsKey(key)) {
					IUIOperation uiOperation = new CommonOperation(strUIOptKey);
					load(uiOperation, strUIOptKey);
					registerUIOperation(key, uiOperation);
				}
			}
		}
		return mapUIOperation.get(key);
	}

	@Override
	public void setViewer(BillViewer controller)
	{
		this.controller = controller;
	}

	private BillViewer controller;

	private BillMetaLinkedTable refMetaTable;

	private IUIOperation entryUIOperation = null;

	private String entryUIOptKey;

	/**
	 * An ordered map from cache key to operation; entries are only ever added, never removed.
	 */
	private TreeMap<String, IUIOperation> mapUIOperation = new TreeMap<String, IUIOperation>();

	/**
	 * Builds each sub-operation named in the metadata during load.
	 */
	private ISubOptFactory subOptFactory = new SubOptFactory();
}
