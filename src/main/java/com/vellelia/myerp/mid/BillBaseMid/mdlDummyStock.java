/*
 * Turns the positive-quantity detail rows of a source bill into a matching pair of stock bills,
 * one inbound and one outbound, both saved as approved. It then links each outbound detail to its
 * inbound detail in SCM_InventoryHook. CreateDummyStock drives the flow: it fills detail rows with
 * FillDummyStockData, saves each bill through SaveDummyStock, which calls FillDummyStockHead, and
 * finally writes the hook rows. The employee and department fields are a per-instance cache shared
 * by both header fills, and Clear resets that cache after a successful run.
 */
package com.vellelia.myerp.mid.BillBaseMid;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;

public class mdlDummyStock {
	/**
	 * Bill key passed to NewBill for both the inbound and the outbound document.
	 */
	private static final String STOCKBILLKEY = "StockBill";

	/**
	 * -1 means not yet looked up; the value is reused by later header fills until Clear runs.
	 */
	private int mlEmpID = -1;
	private int mlDepartmentID = -1;
	/**
	 * Bill date and period are copied from the source head on each header fill.
	 */
	private java.sql.Date mdBillDate = null;
	private int mPeriod = 0;

	/**
	 * Writes the current head row of oDoc, so the caller must already have inserted it, as
	 * SaveDummyStock does. Returns the newly allocated BillID, which SaveDummyStock then copies
	 * into every detail row.
	 */
	public int FillDummyStockHead(MBillContext oContext,
			BillDocument oDoc, BKRowSet oRstSrcData, int lBillTypeID) throws Throwable {

		int iOperatorID = oContext.getEnv().getOperatorID();

		// The lookup runs only while nothing positive is cached, so the second header fill in one
		// CreateDummyStock reuses the employee, while a failed lookup is retried on the next call.
		if (mlEmpID <= 0) {
			mlEmpID = mdlEstimationChargeBack.GetIntQty(oContext, "select empid from GP_Operator where id="
					+ iOperatorID);
		}
		// The department is only looked up once an employee was found, so it stays -1 when the
		// operator has no employee.
		if (mlEmpID > 0) {
			if (mlDepartmentID <= 0) {
				mlDepartmentID = mdlEstimationChargeBack.GetIntQty(oContext, "select DepartmentID from CP_EMPLOYEE where id=" + mlEmpID);
			}
		}

		

		int lBillID = mdlEstimationChargeBack.GetBillID(oContext);

		int lCorpAwID = oRstSrcData.bkGetInt("CORPAWID");

		// One current date serves as both the make date and the edit date.
		java.sql.Date dDate = DateUtil.getCurrDate();

		int iCorpID = oContext.getEnv().getCorpID();

		mdBillDate = oRstSrcData.bkGetDate("BillDate");
		mPeriod = oRstSrcData.bkGetInt("Month");

		BKRowSet oRst = oDoc.rstHead();

		oRst.bkUpdateInt("BillID", lBillID);
		oRst.bkUpdateInt("CorpID", iCorpID);

		oRst.bkUpdateInt("BillTypeID", lBillTypeID);
		oRst.bkUpdateDate("BillDate", mdBillDate);
		oRst.bkUpdateInt("Month", mPeriod);

		oRst.bkUpdateInt("MAKER", iOperatorID);
		oRst.bkUpdateDate("MAKEDATE", dDate);
		oRst.bkUpdateInt("MENDER", iOperatorID);
		oRst.bkUpdateDate("EDITDATE", dDate);

		// The bill number is requested after the type, date and period have been written to the
		// head row.
		oRst.bkUpdateString("No", MdlObjectRule.GetNoByBillDocument(oContext, oDoc));
		oRst.bkUpdateInt("Status", 0);

		oRst.bkUpdateInt("CORPAWID", lCorpAwID);
		// A failed or non-positive lookup is stored as -1 rather than 0.
		oRst.bkUpdateInt("DEPARTMENTID", mlDepartmentID > 0 ? mlDepartmentID : -1);
		oRst.bkUpdateInt("EMPID", mlEmpID > 0 ? mlEmpID : -1);

		oRst.bkUpdateInt("CurrencyRateType", 0);
		// Rate 1 with both currency columns set to the source base currency keeps amounts in base
		// currency.
		oRst.bkUpdateInt("Rate", 1);

		oRst.bkUpdateInt("CURRENCYID", oRstSrcData.bkGetInt("BASICCURRENCYID"));
		oRst.bkUpdateInt("BASICCURRENCYID", oRstSrcData.bkGetInt("BASICCURRENCYID"));

		oRst.bkUpdateInt("DEALERID", oRstSrcData.bkGetInt("DEALERID"));

		return lBillID;
	}

	/**
	 * Fills the detail with BillID 0; SaveDummyStock later overwrites BillID on every detail row.
	 */
	public void FillDummyStockData(MBillContext oContext, BillDocument oDoc,
			BKRowSet oRstSrcData, BigDecimal fQty, BigDecimal fPrice, int lDSourceID, int lDOrderID)
			throws Throwable {
		FillDummyStockData(oContext, oDoc, oRstSrcData, fQty, fPrice, lDSourceID, lDOrderID, 0);
	}

	public void FillDummyStockData(MBillContext oContext, BillDocument oDoc,
			BKRowSet oRstSrcData, BigDecimal fQty, BigDecimal fPrice, int lDSourceID, int lDOrderID,
			int lBillID) throws Throwable {
		// The amount is qty × price rounded to two places, e.g. 4 × 1.25 gives 5.00.
		BigDecimal fMoney = CMidEntry.round(fQty.multiply(fPrice), 2);

		// 明细id
		int lBillDtlID = mdlEstimationChargeBack.GetBillID(oContext);

		// Writes into the current data row, so the caller must call bkInsertRow first.
		BKRowSet oRst = oDoc.rstData();

		oRst.bkUpdateInt("BillDtlID", lBillDtlID);
		oRst.bkUpdateInt("BillID", lBillID);
		oRst.bkUpdateInt("CorpID", oContext.getEnv().getCorpID());
		
		// RowNo1 is the source row's bookmark index, so the inbound and outbound rows point back
		// to the same source row.
		oRst.bkUpdateInt("RowNo1", oRstSrcData.getBookMark().getI());

		oRst.bkUpdateInt("ITEMID", oRstSrcData.bkGetInt("ITEMID"));
		oRst.bkUpdateInt("UNITID", oRstSrcData.bkGetInt("BASICUNITID"));
		oRst.bkUpdateInt("BASICUNITID", oRstSrcData.bkGetInt("BASICUNITID"));
		oRst.bkUpdateInt("UnitRate", 1); // UnitRate
		oRst.bkUpdateBigDecimal("QTY", fQty);
		oRst.bkUpdateBigDecimal("BASICQTY", fQty);
		oRst.bkUpdateBigDecimal("GoodsPrice", fPrice);
		oRst.bkUpdateBigDecimal("GoodsMoney", fMoney);

		oRst.bkUpdateInt("IStockID", -2);
		oRst.bkUpdateInt("IStockState", -2);
		oRst.bkUpdateInt("OStockID", -2);
		oRst.bkUpdateInt("OStockState", -2);

		// From CreateDummyStock, DSOURCEID receives the source row's BillDtlID, not its DSourceID.
		oRst.bkUpdateInt("DSOURCEID", lDSourceID);
		oRst.bkUpdateInt("DORDERID", lDOrderID); // 原始单据id
	}

	/**
	 * 根据传进来的单据, 生成虚拟入库单和对应的出库单, 并记录两者的冲销关系
	 * 
	 * @param oContext
	 * @param oDoc
	 * @param lDummyInTypeID
	 * @param lDummyOutTypeID
	 * @throws Throwable
	 */
	public Boolean CreateDummyStock(MBillContext oContext, BillDocument oDoc,
			int lDummyInTypeID, int lDummyOutTypeID) throws Throwable {
		// Exceptions are rethrown unchanged; Clear is skipped then, so cached employee and
		// department survive to the next call on this instance.
		try{
		BKRowSet rstSrcHead = oDoc.rstHead();
		BKRowSet rstSrcData = oDoc.rstData();

		if(rstSrcHead.bkSize() < 0 || rstSrcData.bkSize() < 0){
			return false;
		}
		// Both cursors start at the first row; the loop below advances only rstSrcData.
		rstSrcHead.bkFirst();
		rstSrcData.bkFirst();

		// NewBill returns each new document and passes a rowset out through the RefParameter;
		// detail rows are inserted there before being filled.
		RefParameter<BKRowSet> RefDummyIn = new RefParameter<BKRowSet>();
		RefParameter<BKRowSet> RefDummyOut = new RefParameter<BKRowSet>();
		BillDocument oDummyInDoc = mdlEstimationChargeBack.NewBill(oContext, RefDummyIn, STOCKBILLKEY);
		BillDocument oDummyOutDoc = mdlEstimationChargeBack.NewBill(oContext, RefDummyOut, STOCKBILLKEY);
		BKRowSet rstDummyIn = RefDummyIn.getValue();
		BKRowSet rstDummyOut = RefDummyOut.getValue();
		Boolean bNeedIn = false;
		Boolean bNeedOut = false;

		// Declared outside the loop, so afterwards it holds the last row's DSourceID: with rows 11
		// and 12 the dealer query uses 12.
		int lDSourceID = -1;

		for(int l = 0; l < rstSrcData.bkSize(); l++){
		int lDOrderID = rstSrcData.bkGetInt("DOrderID");
		lDSourceID = rstSrcData.bkGetInt("DSourceID");  // 指向原始采购订单, 不是采购入库单
		int lBillDtlID = rstSrcData.bkGetInt("BillDtlID");
		BigDecimal fInQty = rstSrcData.bkGetBigDecimal("BasicQty");

		// Rows with zero or negative BasicQty are skipped; each positive row adds exactly one
		// inbound and one outbound detail, keeping both rowsets aligned row by row.
		if (fInQty.compareTo(new BigDecimal(0)) > 0) {
			bNeedIn = true;

				// The price is read from the first row of the order-detail query.
				BKRowSet rstPrice = CMidEntry.DBQuery(oContext, "select BasicPrice from SCM_POrderDtl where BillDtlID=" + lDSourceID);
				BigDecimal fPrice = rstPrice.bkGetBigDecimal("BasicPrice");
				
				rstDummyIn.bkInsertRow();
				FillDummyStockData(oContext, oDummyInDoc, rstSrcData, fInQty, fPrice, lBillDtlID, lDOrderID);
			
			// The outbound quantity equals the inbound one, so every inbound detail gets its
			// outbound twin.
			BigDecimal fOutQty = fInQty;

		// 出库单
		if (fOutQty.compareTo(new BigDecimal(0)) > 0) {
			bNeedOut = true;
		
				rstDummyOut.bkInsertRow();
				FillDummyStockData(oContext, oDummyOutDoc, rstSrcData, fOutQty, fPrice,	lBillDtlID, lDOrderID);
		} // if
		} // if
		
		rstSrcData.bkNext();
		} // for
		
		// With no positive row nothing is saved and false is returned, without running Clear.
		if (!bNeedIn) {
			return false;
		}

		// The inbound bill's dealer comes from the purchase order of the last processed row.
		BKRowSet rstDealer = CMidEntry.DBQuery(oContext, "select DealerID from SCM_POrder h join SCM_POrderDtl d on h.BillID=d.BillID where BillDtlID="+lDSourceID);
		int iDealerID = rstDealer.bkGetInt("DealerID");
		// 入库单
		SaveDummyStock(oContext, oDummyInDoc, rstSrcHead, lDummyInTypeID, iDealerID);

		if (bNeedOut) {
			// The outbound bill takes its dealer from the source bill head instead.
			iDealerID = rstSrcHead.bkGetInt("DEALERID");
			// 出库单
			SaveDummyStock(oContext, oDummyOutDoc, rstSrcHead, lDummyOutTypeID, iDealerID);
			// 一个出库单记录把虚拟仓对应入库记录的数量为冲销数量并保持对应关系
			rstDummyIn.bkFirst();
			rstDummyOut.bkFirst();
			// Pairs the k-th outbound detail with the k-th inbound detail, relying on the
			// insertion order above; source quantities 5 and 3 give hook rows (out1, in1, 5) and
			// (out2, in2, 3).
			for (int l = 0; l < rstDummyOut.bkSize(); l++) {
				oContext.getDBM().executeUpdate("insert into SCM_InventoryHook(OSBDetailID,ISBDetailID,HookQty) values("+
						+ rstDummyOut.bkGetInt("BillDtlId")+","+rstDummyIn.bkGetInt("BillDtlId")+ "," + rstDummyOut.bkGetBigDecimal("BasicQty") +")");

				rstDummyOut.bkNext();
				rstDummyIn.bkNext();
			}
		}
		// Resets the cache so the next call looks the operator's employee up again.
		Clear();
		return true;
		} catch (Throwable t) {
			throw t;
		}
	}
	
	private void Clear(){
		mlEmpID = -1;
		mlDepartmentID = -1;
		mdBillDate = null;
		mPeriod = 0;
	}

	/**
	 * Inserts and fills the head row, then marks the bill status 10 with the current operator and
	 * date as checker. DealerID is written after the header fill, so the value from iDealerID is
	 * set last.
	 */
	private void SaveDummyStock(MBillContext oContext,
			BillDocument oDoc, BKRowSet oRstSrcData, int lBillTypeID, int iDealerID)
			throws Throwable {

		BKRowSet oRst = oDoc.rstHead();
		oRst.bkInsertRow();
		int lBillID = FillDummyStockHead(oContext, oDoc, oRstSrcData, lBillTypeID);
		oRst.bkUpdateInt("status", 10); // 直星审批完成
		oRst.bkUpdateInt("Checker", oContext.getEnv().getOperatorID());
		oRst.bkUpdateDate("CheckDateTime", DateUtil.getCurrDate());
		oRst.bkUpdateInt("DealerID", iDealerID);

		oRst = oDoc.rstData();
		oRst.bkFirst();
		// Copies the new BillID into every detail row, since the details were filled with BillID
		// 0.
		for (int i = 0; i < oRst.bkSize(); i++) {
			oRst.bkUpdateInt("BillID", lBillID);
			oRst.bkNext();
		}
		// Rewinds the data rowset before SaveBill.
		oRst.bkFirst();

		mdlEstimationChargeBack.SaveBill(oContext, oDoc);
	}

}
