/*
 * Charges back a bill only when its type is a purchase business type with outgoing essence and its
 * ID is not 10102. When all three checks pass, it calls mdlCommon and returns true; otherwise it
 * returns false and changes nothing.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;

public class CBillArriveChargeBack implements IChargeBackType {
	@Override
	public Boolean ChargeBackBill(BillViewer oUIDoc) throws Throwable {
		// The bill type is read from the bill document's BillTypeID field and converted to int
		// before both type lookups use it.
		int lBillTypeID = VariantConvertor.toInt(oUIDoc.getBillDoc().GetFieldValueByKey("BillTypeID"));
    	Env oEnv = App.getEnv(oUIDoc);
    	
    	//先检查单据种类是否为采购出库
    	if ((mdlBillType.GetBussType(oEnv,lBillTypeID)==EnumBusinessType.ebtPurchase) 
    			&& (mdlBillType.GetEssenceByID(oEnv,lBillTypeID)==EnumEssenceMode.eemOut)
    			&&(lBillTypeID!=10102)){
    	    // The whole bill document is passed on; this class does not select rows.
    	    mdlCommon.CMidEntry_B_BillArriveChargeBack(oEnv, oUIDoc.getBillDoc());
    	    return true;
    	}else  return false;
	}
}
