/*
 * Holds the state that the sub-operations of one UI operation run share. This covers the viewer, a
 * lazily built document array sized from the sub-operation count, the current and next slot
 * indexes, the index of the running sub-operation and a case-insensitive switch map for passing
 * values between operations. Callers set an index first and then read or write the document at
 * that slot.
 */
package com.vellelia.myerp.billui.uiopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;

public class SubOperationContext
{
	private int							subOptCount	= 0;
	private int							curDocIndex	= 0;
	private int							nextDocIndex	= 0;

	private BillViewer				ui = null;
	private int							curSubOptIndex = 0;

	protected BillDocumentArray	billDocArray	= null;

	private HashMapKeyIgnoreCase<Object>	switchObject = null; //控制开关，用于opt之间数据的来回传递

	private CommonOperation	commonOpt = null;

	public SubOperationContext(BillViewer ui, int subOptCount)
	{
		this.ui = ui;
		this.subOptCount = subOptCount;
	}

	public Env getEnv()
	{
		if (ui != null)
		{
			return App.getEnv(ui);
		}
		else {
			return null;
		}
	}

	public BillViewer getBillViewer()
	{
		return ui;
	}

	public void setBillViewer(BillViewer ui)
	{
		this.ui = ui;
	}

	public BillDocumentArray getBillDocArray()
	{
		if (billDocArray == null)
		{
			// The array is built on first access with the viewer's environment, which is null when
			// no viewer is set; init receives subOptCount+1, so three sub-operations give 4.
			billDocArray = new BillDocumentArray(getEnv());
			billDocArray.init(subOptCount+1);
		}
		return this.billDocArray;
	}

	/**
	 * Setting an array here stops getBillDocArray from building its own.
	 */
	protected void setBillDocArray(BillDocumentArray docArr)
	{
		this.billDocArray = docArr;
	}

	public int getCurDocIndex()
	{
		return 0;
	}

	public void setCurDocIndex(int curDocIndex)
	{
		this.curDocIndex = curDocIndex;
	}

	public void setNextDocIndex(int docIndex)
	{
		this.nextDocIndex = docIndex;
	}

	public int getNextDocIndex()
	{
		return this.nextDocIndex;
	}

	/**
	 * Reads and writes go through getBillDocArray, so the first call also builds the array.
	 */
	public BillDocument getCurDoc()
	{
		return this.getBillDocArray().getDocument(this.curDocIndex);
	}

	public void setCurDoc(BillDocument doc)
	{
		this.getBillDocArray().setDocument(this.curDocIndex, doc);
	}

	/**
	 * Writes outside the range are dropped without notice: with subOptCount 3, a nextDocIndex of 3
	 * is ignored.
	 */
	public void setNextDoc(BillDocument doc)
	{
		if (this.nextDocIndex < this.subOptCount) { // ops.count只是子树形操作的叶子数目，而nextDocIndex包括根
			this.getBillDocArray().setDocument(this.nextDocIndex, doc);
		}
	}

	public HashMapKeyIgnoreCase<Object> getSwitchObject()
	{
		return switchObject;
	}

	public void setSwitchObject(HashMapKeyIgnoreCase<Object> switchObject)
	{
		this.switchObject = switchObject;
	}
	
	public void setCurSubOptIndex(int curSubOptIndex)
	{
		this.curSubOptIndex = curSubOptIndex;
	}
	
	public int getCurSubOptIndex()
	{
		return this.curSubOptIndex;
	}

	public void setCommonOpt(CommonOperation commonOpt)
	{
		this.commonOpt = commonOpt;
	}
	
	public CommonOperation getCommonOpt()
	{
		return this.commonOpt;
	}
}
