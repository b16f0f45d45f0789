/*
 * Supplies the context an expression editor works in: meta class, current bill, property and
 * object keys, meta table and field collections (for the current bill or any bill key), a file
 * resolver, and formula content looked up by its caption.
 */
package com.vellelia.myerp.uicontroldesign.expressioninput;

import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.common.IFileResolver;

public interface IExpressionParameter
{
    public String getMetaClass();
    public String getCurrentBillKey();
    public String getpropertyKey();    
    
    public BillMetaTableCollection getTableCollection();
    public BillMetaFieldCollection getCurrentBillFieldCollection();
    public BillMetaFieldCollection getBillFieldCollection(String billKey);
    
    public IFileResolver getFileResolver();
    public String getObjectKey();
	public String getExpFormulaContent(String formulaCaption);
}
