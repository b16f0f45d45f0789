/*
 * Holds per-operation values: the operation key, two case-insensitive maps for passing values
 * between operations and keeping query results, and access to bill metadata. Each map stays null
 * until it is set.
 */
package com.vellelia.myerp.billui.uiopt;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

class UIOperationContext
{
	private HashMapKeyIgnoreCase<Object>	oSwitchObj	= null;		// 控制开关 用于opts间数据的相互传递
	private HashMapKeyIgnoreCase<Object>	oNoteRstObj	= null;		// 注释操作过程中问询结果保存开关

	private String	uiOptKey;
	public String getUiOptKey() {
		return uiOptKey;
	}

	public void setUiOptKey(String uiOptKey) {
		this.uiOptKey = uiOptKey;
	}

	public BillMetaData getMetaData()
	{
		// Each call goes to BillUIHelp and does not depend on this context's key.
		return BillUIHelp.getBillMetaData(); 
	}

	public HashMapKeyIgnoreCase<Object> getNoteRstObj()
	{
		return oNoteRstObj;
	}

	public void setNoteRstObj(HashMapKeyIgnoreCase<Object> noteRstObj)
	{
		this.oNoteRstObj = noteRstObj;
	}

	public HashMapKeyIgnoreCase<Object> getSwitchObj()
	{
		return oSwitchObj;
	}

	public void setSwitchObj(HashMapKeyIgnoreCase<Object> switchObj)
	{
		this.oSwitchObj = switchObj;
	}
}
