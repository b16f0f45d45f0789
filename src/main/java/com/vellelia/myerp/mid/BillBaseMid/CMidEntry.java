/*
 * Static helpers for bill mid-tier code: digit counts and column names for cost and inventory
 * money and price, loading a serialized bill into a context, querying with the cursor on the first
 * row, and half-up rounding.
 */
package com.vellelia.myerp.mid.BillBaseMid;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

public class CMidEntry  {
	
	public static final int CostDigital = 2 ;
	public static final int PriceDigital = 9 ;
	public static final String COSTMONEY = "GoodsMoney" ;
	public static final String COSTPRICE = "GoodsPrice" ;
	public static final String INVMONEY = "BasicCostMoney" ;
	public static final String INVPRICE = "BasicCostPrice" ;

	public static MBillContext SetBillDocToContext(MBillContext oContext, String sBillDoc) throws Throwable {
		BillDocument oData = new BillDocument(oContext.getEnv()) ;
		oData.loadFromStr(oContext.getBillMetaData(), sBillDoc) ;
		oContext.setBillDoc(oData) ;
		return oContext ;
	}

	public static BKRowSet DBQuery(MBillContext oContext, String sSQL) throws Throwable {
	    BKRowSet oRst = oContext.getDBM().getResultSet(sSQL);
	    // The row set comes back already on its first row; the result of bkFirst is ignored, so
	    // callers check the size for an empty result.
	    oRst.bkFirst() ;
	    return oRst ;
	}

	  // 浮点数四舍五入
	public static BigDecimal round(BigDecimal BigDecimalValue, int scale) {
		   //采用字符串方式，避免精度丢失
		   String sValue = BigDecimalValue.toString();
		   // Rebuilds the value from its string form and rounds half up, e.g. 2.345 at scale 2
		   // gives 2.35.
		   BigDecimal bgResult = new BigDecimal(sValue);
		   bgResult = bgResult.setScale(scale, BigDecimal.ROUND_HALF_UP);
		   return bgResult;
	}
	

	
	
}
