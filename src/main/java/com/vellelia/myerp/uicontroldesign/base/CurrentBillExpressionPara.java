/*
 * Supplies bill metadata to the expression input through IExpressionParameter, answering from the
 * metadata, field collection, resolver and key given to the constructor. Field lookups for other
 * tables go through billMetaData.MetaTables, and each table's linked form is resolved with the
 * stored resolver.
 */
package com.vellelia.myerp.uicontroldesign.base;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billui.itemui.ExpressionInput.IExpressionParameter;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.IMetaResourceResolver;

/**
 * 配置公式时用到的当前单据参数
 */
public class CurrentBillExpressionPara implements IExpressionParameter
{
	private BillMetaData billMetaData = null;
	private BillMetaFieldCollection billFieldCollection = null;
	private IMetaResourceResolver fileResolver = null;
	private String billKey = "";

    public CurrentBillExpressionPara(BillMetaData billMetaData,
		String billKey,
		final BillMetaFieldCollection billFieldCollection,
		IMetaResourceResolver fileResolver)
    {
    	this.billMetaData = billMetaData;
    	this.billFieldCollection = billFieldCollection;
    	this.fileResolver = fileResolver;
    	this.billKey = billKey;
    }

	@Override
	public BillMetaFieldCollection getBillFieldCollection(String tableKey) 
	{
		BillMetaFieldCollection fieldCollection = null;
		// When Item yields null, the method returns null rather than an empty collection.
		// billMetaData must not be null here or in getTableCollection.
		BillMetaTable meta = this.billMetaData.MetaTables.Item(tableKey);
		
		if (meta != null) 
		{
			BillMetaLinkedTable bmlTable = meta.getLinkedTableEx(fileResolver);
			fieldCollection = bmlTable.MetaFields;
		}
		
		return  fieldCollection;
	}

	@Override
	public BillMetaFieldCollection getCurrentBillFieldCollection() 
	{
		return this.billFieldCollection;
	}
	
	@Override
	public String getCurrentBillKey() 
	{
		return 	billKey;
	}

	@Override
	public String getExpFormulaContent(String eKey) 
	{
		String result = "";
		return result;
	}
	
    @Override
    public IFileResolver getFileResolver()
    {
    	// The stored IMetaResourceResolver is handed out as an IFileResolver, which compiles only
    	// because it is a subtype of that interface.
    	return this.fileResolver;
    }

	@Override
	public BillMetaTableCollection getTableCollection() 
	{
	    return this.billMetaData.MetaTables;
	}
}
