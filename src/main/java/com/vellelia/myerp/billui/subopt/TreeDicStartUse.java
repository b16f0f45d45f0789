/*
 * Puts a tree dictionary item into use. It restores the focused row saved under "DicActRow", works
 * out the item ID, and calls the start-use operation when the status is -1. It then refreshes the
 * cached dictionary entry. Outside add-new mode, it reloads the tree and writes the new status
 * back.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.BKDictionarys;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;
import com.vellelia.myerp.itemservice.IDictionary;

public class TreeDicStartUse implements SubOpt
{	
	@Override
	public void doOpt(SubOperationContext context, Opt opt)throws Throwable
	{
    	pTreeDicStartUse(context.getBillViewer(), opt.getParas());
	}
	
	
    public static void pTreeDicStartUse(BillViewer ui, String paraValue) throws Throwable {
    	String []paras = paraValue.split(",");
    	
        // "DicActRow" must already hold a number in the parameter dictionary; otherwise parseInt
        // throws.
        int nRow = Integer.parseInt(ui.getBillDoc().paraDictionary.get("DicActRow"));
        ui.setActiveRow(nRow);
        ui.setActiveGrid(Integer.parseInt(paras[0]));

        int nID = -1;
        // paras[0] serves as both the grid index above and the meta field index here.
        BillMetaField oFld = ui.getBillDoc().getMetaTable().MetaFields.Item(Integer.parseInt(paras[0]));
        // For a formula parameter, the field's DefaultFormulaValue is evaluated, not the text of
        // paras[1].
        if (isFormula(paras[1])) {
            nID = Integer.parseInt(ui.getUIExp().evaluate(oFld.DefaultFormulaValue, "").toString());
        }
        else {
        	nID = Integer.parseInt(ui.getValue(paras[1]).toString());
        }

        // A negative ID stops the operation before any database or dictionary call.
        if (nID < 0)
            return;
        
        Env env = App.getEnv(ui);
        int nStatus = Integer.parseInt(ui.getValue(paras[2]).toString());
        // Only a status of -1 triggers the start-use call. The refresh below runs for every
        // status.
        if (nStatus == -1) {
            BKMItemDBProcess.operationStartUse(ui.getBillDoc().getMetaTable().Key, nID, env);
        }

        IDictionary dic = BKDictionarys.INSTANCE.getDictionaryInstance(env, ui.getBillDoc().getMetaTable().Key);
        dic.refresh(nID);
        // When "AddNew" is "True" (case-insensitive), the reload, status update and addOperation
        // are all skipped.
        boolean bAddNew = "True".equalsIgnoreCase(ui.getBillDoc().paraDictionary.get("AddNew"));
        
        if(!bAddNew){
	        ModDictionary.treeDicLoad(ui, paras[1]);
	        ui.setValue(paras[2],true,true,true, dic.getStatus(nID));
		    ui.getBillUIForm().addOperation();
        }
}
    
    /**
     * "=ID" counts as a formula, while "=" alone or "ID" does not.
     */
    public static boolean isFormula(String sPara)    {
        if (sPara.startsWith("=") && sPara.length() > 1)
            return true;
        return false;
    }
}
