/*
 * Marks the listed bill documents as switched off and stores their result sets in the context's
 * switch map. The parameter string and each document's main and grid result sets are saved under
 * their own keys.
 */
package com.vellelia.myerp.billui.subopt;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

public class SwitchOff implements SubOpt {
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		// The map is created once per context, so later calls add to the same map.
		if(context.getSwitchObject()==null)
		{
			context.setSwitchObject(new HashMapKeyIgnoreCase<Object>());
		}
		pSwitchOffPush(context.getSwitchObject(),context.getBillDocArray(),opt.getParas());
	} 
	private static  void pSwitchOffPush(HashMapKeyIgnoreCase<Object> oSwitchObj, BillDocumentArray oBillDocArray,String sPara)
    {
        oSwitchObj.put("para", sPara);

        // Parameters are document indexes separated by colons, such as "0:2". A non-numeric part
        // makes Integer.parseInt throw.
        String[] asTmp = sPara.split(":");
        int lCount = asTmp.length;

        for (int i = 0; i < lCount; i++)
        {
            BillDocument oDoc = oBillDocArray.getDocument(Integer.parseInt(asTmp[i]));
            // An index with no document is skipped without error.
            if (oDoc != null)
            {
                oDoc.SwitchOff = true;//开关打开，提交时从更新数据库中跳过
                // Tables are counted from 1 and grids from 0. For document "2", this gives keys
                // such as "2rst1" and "2rstSub0".
                for (int m = 1; m <= oDoc.getMetaTable().GetTableCount(); m++)
                {
                    oSwitchObj.put(asTmp[i] + "rst" + m, oDoc.getRst(m));
                }
                for (int m = 0; m < oDoc.getMetaTable().GetGridCount(); m++)
                {
                    oSwitchObj.put(asTmp[i] + "rstSub" + m, oDoc.getSubRst(m));
                }
            }
        }
    }//批量单据使用前，处理开关。	
}
