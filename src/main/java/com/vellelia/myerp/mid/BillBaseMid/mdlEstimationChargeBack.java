/*
 * Builds estimation bills from invoice rows and, for later invoices, the red charge-back,
 * adjustment and blue charge-back bills that reverse and re-post them. CreateEstimation groups
 * sorted source rows into new estimation bills, each given its head before its lines.
 * BillArriveChargeBack collects lines for all three kinds first and only gets heads and BillIDs in
 * SaveChargeBackBill or SaveAdjustBill. CreateChargeBackByEstimation repeats that for every
 * invoice that follows a given estimation, keeping a running total between them. The head fillers
 * share cached employee, department, date and period fields, which Clear resets at the end of
 * CreateEstimation and of a BillArriveChargeBack that saved bills. New head and detail IDs both
 * come from the one BILL number series.
 */
package com.vellelia.myerp.mid.BillBaseMid;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDate2Period;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Works through the MBillContext passed to each method; the four instance fields below are the
 * only state kept between calls, so calls on one instance share them.
 */
public class mdlEstimationChargeBack

{

    // 暗估单 的单据类型KEY
    private final static String ESTIMATIONBILLKEY = "Estimation";
    
    // 红冲单 的单据类型KEY
    private final static String CHARGEBACKBILLKEY = "ChargeBack";

    //暗估单的ID，单据类型为暗估单的单据ID
    private final static int ESTIMATIONBILLTYPEID = 10610;
    //红冲单的ID，单据类型为暗估冲回红色单ID
    private final static int REDBILLTYPEID = 10620;
    //蓝冲单ID，单据类型为暗估冲回蓝色单ID
    private final static int BLUEBILLTYPEID = 10630;
    //调增单ID，单据类型为暗估冲回调增单ID
    private final static int ADJUSTBILLTYPEID = 10640;

    /**
     * Employee of the current operator, looked up from GP_Operator and reused by later head fills;
     * -1 means not yet loaded, and an empty lookup leaves 0, which the next fill retries because
     * the test is <= 0.
     */
    private int mlEmpID = -1;

    /**
     * Department of that employee from CP_EMPLOYEE, loaded only once a positive employee ID
     * exists; written to heads as -1 while not positive.
     */
    private int mlDepartmentID = -1;

    /**
     * FillEBillHead sets this only while it is null, so every estimation bill in one
     * CreateEstimation run gets the date of the first one; FillCBillHead overwrites it from its
     * source on every call.
     */
    private java.sql.Date mdBillDate = null;

    /**
     * Period written to the head's Month column: derived from the bill date for estimation heads,
     * copied from the source Month for charge-back heads.
     */
    private int mPeriod = 0;

     // 填充暗估单表头
    public int FillEBillHead(MBillContext oContext, BillDocument oDoc, BKRowSet oRstSrcData, int lBillTypeID)
            throws Throwable
    {
        BKRowSet oRst = null;
        int iOperatorID = oContext.getEnv().getOperatorID();

        // The <= 0 test covers both the -1 start value and a 0 from an empty lookup, so the query
        // repeats on later calls until a real ID is found.
        if (mlEmpID <= 0)
        {
        	//从GP_Operator取出员工ID
            mlEmpID = GetIntQty(oContext, "select empid from GP_Operator where id=" + iOperatorID);
        }
        if (mlEmpID > 0 && mlDepartmentID <= 0)
        {
        	//从CP_EMPLOYEE取出部门ID
            mlDepartmentID = GetIntQty(oContext, "select DepartmentID from CP_EMPLOYEE where id=" + mlEmpID);
        }

        // The ID is taken before the head is filled and returned so the caller can stamp the same
        // value on each line; CreateEstimation passes it on to FillEBillData.
        int lBillID = GetBillID(oContext);
        //CORPAWID：公司帐薄ID
        int lCorpAwID = oRstSrcData.bkGetInt("CORPAWID");
        java.sql.Date dDate = DateUtil.getCurrDate();
        int iCorpID = oContext.getEnv().getCorpID();
        // Only the first call after Clear runs this query: the date becomes the end of the current
        // period of the source's corporate account wrap, or the source BillDate when no period row
        // matches.
        if (mdBillDate == null)
        {
        	//从CP_Period，CP_CorporationAccountWrap中找出公司帐簿ID对应期间的结束日期。
            oRst = CMidEntry.DBQuery(oContext,
                    "Select EndDate from CP_Period where CorpId=" + iCorpID + " and Id=(Select CurrentPeriodId From CP_CorporationAccountWrap Where id="
                            + lCorpAwID + ")");
            if (oRst.bkSize() <= 0)
            //若表中没记录，则取得源单据的单据日期
            {
                mdBillDate = oRstSrcData.bkGetDate("BillDate");
            } else
            {
                mdBillDate = oRst.bkGetDate("EndDate");
            }
        }
        // 根据单据日期取得期间
        mPeriod = GetCurPeriod(oContext, mdBillDate);
     // 　组装单据表头记录集
        
        oRst = oDoc.rstHead();
        oRst.bkUpdateInt("BillID", lBillID);
        oRst.bkUpdateInt("CorpID", iCorpID);
        oRst.bkUpdateInt("BillTypeID", lBillTypeID);
        oRst.bkUpdateDate("BillDate", mdBillDate);
        oRst.bkUpdateInt("Month", mPeriod);
        oRst.bkUpdateInt("MAKER", iOperatorID);
        oRst.bkUpdateDate("MAKEDATE", dDate);
        oRst.bkUpdateInt("MENDER", iOperatorID);
        oRst.bkUpdateDate("EDITDATE", dDate);
        // The number comes from MdlObjectRule.GetNoByBillDocument using this document, after type,
        // date and period are already written to the head.
        oRst.bkUpdateString("No", MdlObjectRule.GetNoByBillDocument(oContext, oDoc));
        oRst.bkUpdateInt("Status", 0);
        oRst.bkUpdateInt("CORPAWID", lCorpAwID);
        // Non-positive cached IDs are written as -1, so a 0 from an empty lookup never reaches the
        // head.
        oRst.bkUpdateInt("DEPARTMENTID", mlDepartmentID > 0 ? mlDepartmentID : -1);
        oRst.bkUpdateInt("EMPID", mlEmpID > 0 ? mlEmpID : -1);
        oRst.bkUpdateInt("CurrencyRateType", 0);
        // Rate 1 with the source's basic currency as both currencies keeps plain and Basic amounts
        // equal, which is why the line fillers write one price into both kinds of column.
        oRst.bkUpdateInt("Rate", 1);
        oRst.bkUpdateInt("CURRENCYID", oRstSrcData.bkGetInt("BASICCURRENCYID"));
        oRst.bkUpdateInt("BASICCURRENCYID", oRstSrcData.bkGetInt("BASICCURRENCYID"));
        oRst.bkUpdateInt("DEALERID", oRstSrcData.bkGetInt("DEALERID"));
        oRst.bkUpdateInt("Nature", 1);
        return lBillID;
    }

     // 填充红冲单表头
    public int FillCBillHead(MBillContext oContext, BillDocument oDoc, BKRowSet oRstSrcData, int lBillTypeID)
            throws Throwable
    {
        BKRowSet oRst = null;
        int iOperatorID = oContext.getEnv().getOperatorID();
        if (mlEmpID <= 0)
        {
            mlEmpID = GetIntQty(oContext, "select empid from GP_Operator where id=" + iOperatorID);
        }
        if (mlEmpID > 0 && mlDepartmentID <= 0)
        {
            mlDepartmentID = GetIntQty(oContext, "select DepartmentID from CP_EMPLOYEE where id=" + mlEmpID);
        }

        // A fresh BILL ID on every call; SaveChargeBackBill and SaveAdjustBill copy it onto each
        // line afterwards, because those lines were filled with BillID 0.
        int lBillID = GetBillID(oContext);
        int lCorpAwID = oRstSrcData.bkGetInt("CORPAWID");
        java.sql.Date dDate = DateUtil.getCurrDate();
        int iCorpID = oContext.getEnv().getCorpID();
        // Date and period come straight from the source each call; in BillArriveChargeBack the
        // source is the invoice head, so red, blue and adjustment bills carry the invoice's date
        // and Month.
        mdBillDate = oRstSrcData.bkGetDate("BillDate");
        mPeriod = oRstSrcData.bkGetInt("Month");
        // 　组装单据表头记录集
        oRst = oDoc.rstHead();
        oRst.bkUpdateInt("BillID", lBillID);
        oRst.bkUpdateInt("CorpID", iCorpID);
        oRst.bkUpdateInt("BillTypeID", lBillTypeID);
        oRst.bkUpdateDate("BillDate", mdBillDate);
        oRst.bkUpdateInt("Month", mPeriod);
        oRst.bkUpdateInt("MAKER", iOperatorID);
        oRst.bkUpdateDate("MAKEDATE", dDate);
        oRst.bkUpdateInt("MENDER", iOperatorID);
        oRst.bkUpdateDate("EDITDATE", dDate);
        oRst.bkUpdateString("No", MdlObjectRule.GetNoByBillDocument(oContext, oDoc));
        // Status 0 here is replaced by 10 in SaveChargeBackBill and SaveAdjustBill, the only
        // callers in this class.
        oRst.bkUpdateInt("Status", 0);
        oRst.bkUpdateInt("CORPAWID", lCorpAwID);
        oRst.bkUpdateInt("DEPARTMENTID", mlDepartmentID > 0 ? mlDepartmentID : -1);
        oRst.bkUpdateInt("EMPID", mlEmpID > 0 ? mlEmpID : -1);
        oRst.bkUpdateInt("CurrencyRateType", 0); 
        oRst.bkUpdateInt("Rate", 1);
        oRst.bkUpdateInt("CURRENCYID", oRstSrcData.bkGetInt("BASICCURRENCYID"));
        oRst.bkUpdateInt("BASICCURRENCYID", oRstSrcData.bkGetInt("BASICCURRENCYID"));
        oRst.bkUpdateInt("DEALERID", oRstSrcData.bkGetInt("DEALERID"));
        return lBillID;
    }

     // 填充暗估单单据体
    public void FillEBillData(MBillContext oContext, BillDocument oDoc, BKRowSet oRstSrcData, java.math.BigDecimal fQty,
            java.math.BigDecimal fPrice, int lDSourceID, int lDOrderID, String sDSourceNO, String sDOrderNO)
            throws Throwable
    {
        
        // Passes BillID 0, so callers of this form must set BillID on each line later, as
        // SaveChargeBackBill and SaveAdjustBill do.
        FillEBillData(oContext, oDoc, oRstSrcData, fQty, fPrice, lDSourceID, lDOrderID, 0, sDSourceNO, sDOrderNO);
    }

     // 填充暗估单单据体
    public void FillEBillData(MBillContext oContext, BillDocument oDoc, BKRowSet oRstSrcData, java.math.BigDecimal fQty,
            java.math.BigDecimal fPrice, int lDSourceID, int lDOrderID, int lBillID, String sDSourceNO,
            String sDOrderNO) throws Throwable
    {
        // Amount is quantity times price rounded to 2 places, e.g. 3 x 2.5 gives 7.50; the price
        // columns keep the unrounded price.
        java.math.BigDecimal fMoney = CMidEntry.round(fQty.multiply(fPrice), 2);
        // Each line gets its own ID from the same BILL series as the heads.
        int lBillDtlID = GetBillID(oContext);

        // 　组装单据表体记录集
        BKRowSet oRst = oDoc.rstData();
        // Writes into the current row, so the caller must insert a row first, as every caller here
        // does with bkInsertRow.
        oRst.bkUpdateInt("BillDtlID", lBillDtlID);
        oRst.bkUpdateInt("BillID", lBillID);
        oRst.bkUpdateInt("CorpID", oContext.getEnv().getCorpID());
        // RowNo1 takes the bookmark index of the source rowset's current row.
        oRst.bkUpdateInt("RowNo1", oRstSrcData.getBookMark().getI());
        
        oRst.bkUpdateInt("ITEMID", oRstSrcData.bkGetInt("ITEMID"));
        // The unit is the basic unit with UnitRate 1, so QTY and BASICQTY always hold the same
        // value.
        oRst.bkUpdateInt("UNITID", oRstSrcData.bkGetInt("BASICUNITID"));
        oRst.bkUpdateInt("BASICUNITID", oRstSrcData.bkGetInt("BASICUNITID"));
        oRst.bkUpdateInt("UnitRate", 1);
        oRst.bkUpdateBigDecimal("QTY", fQty);
        oRst.bkUpdateBigDecimal("BASICQTY", fQty);
        oRst.bkUpdateBigDecimal("CostPrice", fPrice);
        oRst.bkUpdateBigDecimal("BasicCostPrice", fPrice);
        oRst.bkUpdateBigDecimal("Price", fPrice);
        oRst.bkUpdateBigDecimal("BasicPrice", fPrice);
        oRst.bkUpdateBigDecimal("BeforeDiscTaxPrice", fPrice);
        oRst.bkUpdateBigDecimal("BasicBeforeDiscTaxPrice", fPrice);
        // 税前单价
        oRst.bkUpdateBigDecimal("BeforeDiscNoTaxPrice", fPrice);
        oRst.bkUpdateBigDecimal("BasicBeforeDiscNoTaxPrice", fPrice);
     // 折扣
        oRst.bkUpdateInt("DiscountRate", 100);
        //税率
        oRst.bkUpdateBigDecimal("TaxRate",new BigDecimal(0));
        //税额
        oRst.bkUpdateBigDecimal("Tax",new BigDecimal(0));
        oRst.bkUpdateBigDecimal("BasicTax",new BigDecimal(0));
        
        // Sum and cost money both take the rounded amount, since tax is zero and the discount rate
        // is 100.
        oRst.bkUpdateBigDecimal("Sum", fMoney);
        oRst.bkUpdateBigDecimal("BasicSum", fMoney);
        
        oRst.bkUpdateBigDecimal("CostMoney", fMoney);
        oRst.bkUpdateBigDecimal("BasicCostMoney", fMoney);

        // In CreateEstimation DSOURCEID is the source row's own DSOURCEID, which
        // BillArriveChargeBack sums estimates by; on adjustment lines it is the invoice detail ID
        // and DORDERID the source detail.
        oRst.bkUpdateInt("DSOURCEID", lDSourceID);
        oRst.bkUpdateInt("DORDERID", lDOrderID);
        // Each new line starts with a hooked quantity of 0.
        oRst.bkUpdateBigDecimal("HookQty", new java.math.BigDecimal(0));
        oRst.bkUpdateString("DSourceNO", sDSourceNO);
        oRst.bkUpdateString("DOrderNO", sDOrderNO);
    }

     // 填充红冲单单据体
    public void FillCBillData(MBillContext oContext, BillDocument oDoc, BKRowSet oRstSrcData, java.math.BigDecimal fQty,
            java.math.BigDecimal fPrice, int lDSourceID, int lDOrderID, String sDSourceNO, String sDOrderNO)
            throws Throwable
    {
        // Passes BillID 0; SaveChargeBackBill stamps the real head ID on every line before saving.
        FillCBillData(oContext, oDoc, oRstSrcData, fQty, fPrice, lDSourceID, lDOrderID, 0, sDSourceNO, sDOrderNO);
    }

     // 填充红冲单单据体
    public void FillCBillData(MBillContext oContext, BillDocument oDoc, BKRowSet oRstSrcData, java.math.BigDecimal fQty,
            java.math.BigDecimal fPrice, int lDSourceID, int lDOrderID, int lBillID, String sDSourceNO, String sDOrderNO) throws Throwable
    {
        // Same 2-place amount as the estimation filler, stored here as GoodsMoney.
        java.math.BigDecimal fMoney = CMidEntry.round(fQty.multiply(fPrice), 2);
        int lBillDtlID = GetBillID(oContext);

        // 　组装单据表体记录集
        BKRowSet oRst = oDoc.rstData();
        oRst.bkUpdateInt("BillDtlID", lBillDtlID);
        oRst.bkUpdateInt("BillID", lBillID);
        oRst.bkUpdateInt("CorpID", oContext.getEnv().getCorpID());
        oRst.bkUpdateInt("RowNo1", oRstSrcData.getBookMark().getI());
        oRst.bkUpdateInt("ITEMID", oRstSrcData.bkGetInt("ITEMID"));
        oRst.bkUpdateInt("UNITID", oRstSrcData.bkGetInt("BASICUNITID"));
        oRst.bkUpdateInt("BASICUNITID", oRstSrcData.bkGetInt("BASICUNITID"));
        oRst.bkUpdateInt("UnitRate", 1);
        oRst.bkUpdateBigDecimal("QTY", fQty);
        oRst.bkUpdateBigDecimal("BASICQTY", fQty);
        // Charge-back lines carry price and amount only in GoodsPrice and GoodsMoney; no cost, tax
        // or discount columns are written.
        oRst.bkUpdateBigDecimal("GoodsPrice", fPrice);
        oRst.bkUpdateBigDecimal("GoodsMoney", fMoney);
        
        // On red lines DSOURCEID is the estimation detail and DORDERID the stock detail; the
        // red-quantity query in BillArriveChargeBack matches dorderid, and the hook insert after
        // saving reads DSourceID.
        oRst.bkUpdateInt("DSOURCEID", lDSourceID);
        oRst.bkUpdateInt("DORDERID", lDOrderID);
        
        oRst.bkUpdateString("DSourceNO", sDSourceNO);
        oRst.bkUpdateString("DOrderNO", sDOrderNO);
    }

     // 根据发票单据生成暗估单
    public Boolean CreateEstimation(MBillContext oContext, Object[] avPara) throws Throwable
    {
        // Receives the data rowset of each new estimation bill from NewBill, so lines go into
        // whichever bill is current.
        RefParameter<BKRowSet> RefRstData = new RefParameter<BKRowSet>();
        try
        {
            int lBillID = -1;
            // Source rows are the head rowset of the context document, so the line columns read
            // below (ITEMID, BASICQTY, DSOURCEID and others) must be present on it.
            BKRowSet oRstSrcData = oContext.getBillDoc().rstHead();
            //设定BKRowSet的记录过滤器
            if (avPara.length > 1)
            {
                // avPara[1], when given, is a filter expression applied before counting, so only
                // matching rows become estimation lines.
                oRstSrcData.setFilter(VariantConvertor.toString(avPara[1]));
            }
            BillDocument oBillDoc = null;
            int lCount = oRstSrcData.bkSize();
            // A filter that leaves no rows builds nothing and still counts as success.
            if (lCount <= 0)
            {
                return true;
            }
            // 检验发票转暗估时，发票是否已建立暗估
            if (!CheckCreatedBill(oContext, VariantConvertor.toString(ESTIMATIONBILLTYPEID), "SCM_Invoice","SCM_InvoiceDtl", oRstSrcData))
            {
                // CheckCreatedBill reports an already estimated DSourceID by throwing BKError, so
                // a duplicate ends the call with that exception.
                return false;
            }
         // 对记录进行排序
            String sSort = VariantConvertor.toString(avPara[0]);
            // avPara[0] names one column used both to sort and to group; sorting makes equal
            // values adjacent, so each group becomes one contiguous bill.
            oRstSrcData.bkSort(sSort);
            oRstSrcData.bkFirst();
         // 标识字段值不同时表示为另一张单据创建
            HashMap<String,String> colTable =  new HashMap<String,String>();
            // Keys are the DSOURCEID values turned into estimation lines; after saving they pick
            // which context rows are copied to the cost backup table.
            HashMap<Integer,Integer> oBillIDs = new  HashMap<Integer,Integer>();
            // Example: sort values A, A, B give one bill with two lines and a second with one
            // line; the first bill is saved when B appears and the last after the loop.
            for (int l = 0; l < lCount; l++)
            {
                String sValue = oRstSrcData.bkGetString(sSort); // 取得汇总字段的值
                // colTable only records values already met; with sorted input a value never
                // returns once its group ends.
                if (!colTable.containsKey(sValue)) // 如果当前汇总字段的值在汇总表中不存在
                {
                    // Skipped on the first row, where no bill exists yet to save.
                    if (l > 0)
                    {
                        // 保存单据
                        SaveBill(oContext, oBillDoc);
                    }

                    // 新建暗估单
                    oBillDoc = NewBill(oContext, RefRstData, ESTIMATIONBILLKEY);

                    // A head row must exist before FillEBillHead writes into it.
                    oBillDoc.rstHead().bkInsertRow();

                    // lBillID is carried onto every line of this bill until the next group starts.
                    lBillID = FillEBillHead(oContext, oBillDoc, oRstSrcData, ESTIMATIONBILLTYPEID);
                    colTable.put(sValue, sValue);
                }
                // Inserts the line into the current bill's data rowset, which NewBill handed back
                // through RefRstData.
                RefRstData.getValue().bkInsertRow();
                int iBillID = (oRstSrcData.bkGetInt("DSOURCEID"));
                
                // Quantity and price are the source BASICQTY and BasicPrice, so each line's amount
                // is their product rounded to 2 places.
                FillEBillData(oContext, oBillDoc, oRstSrcData, oRstSrcData.bkGetBigDecimal("BASICQTY"), oRstSrcData
                        .bkGetBigDecimal("BasicPrice"), iBillID, oRstSrcData.bkGetInt("DORDERID"), lBillID,
                        oRstSrcData.bkGetString("DSourceNO"), oRstSrcData.bkGetString("DOrderNO"));
                
                oBillIDs.put(iBillID, iBillID);
                oRstSrcData.bkNext();
            }
         // 保存单据
            SaveBill(oContext, oBillDoc);
            BKRowSet rstData;
            BKRowSet rstNew;
            BillDocument oDoc = oContext.getBillDoc();

            // The backup step runs only when the context document has more than one table, a data
            // rowset and a named table 2.
            if (oDoc.getMetaTable().GetTableCount() > 1)
            {
                rstData = oDoc.rstData();
                if (rstData != null)
                {

                    if (oDoc.getMetaTable().TableName(2).length() > 0)
                    {
                        lCount = rstData.bkSize();
                        if (lCount > 0)
                        {
                            // The always-false condition returns no rows but yields an empty
                            // rowset with the backup table's columns to fill.
                            String sSQL = "select BillDtlID,BillTypeID,CorpAwID,Month,CostQty,CostPrice,CostMoney from SCM_CostPriceBackUp where 1=0";
                            rstNew = CMidEntry.DBQuery(oContext, sSQL);
                            rstData.bkFirst();

                            for (int i = 0; i < lCount; i++)
                            {
                                // Matching rows are copied by column position, so the first
                                // columns of rstData must line up with BillDtlID, BillTypeID,
                                // CorpAwID, Month, CostQty, CostPrice and CostMoney in that order.
                                if (oBillIDs.containsKey(rstData.bkGetInt("BillDtlID")))
                                {
                                    rstNew.bkInsertRow();
                                    for (int j = 1; j <= rstNew.getColumnCount(); j++)
                                    {
                                        rstNew.bkUpdateObject(j, rstData.bkGetObject(j));
                                    }
                                }
                                rstData.bkNext();
                            }
                            rstData.bkFirst();

                            if (rstNew.bkSize() > 0)
                            {
                                rstNew.bkFirst();
                                // 保存
                                SaveRecordSet(oContext, rstNew, oDoc.getMetaTable().TableName(2), true);
                            }
                        }
                    }
                }
            }
            // Clear runs only on this success path, so the next run reloads operator data and
            // recomputes the bill date.
            Clear();
            return true;
        } catch (Throwable t)
        {
            throw t;
        }
    }

     // 根据暗估单生成红冲单
    public Boolean CreateChargeBackByEstimation(MBillContext oContext, String sEstimistionIDs) throws Throwable
    {
        try
        {
            // Running total per source ID of invoice quantity handled in this call, passed to
            // BillArriveChargeBack so later invoices count it as already charged back instead of
            // querying.
            HashMap<Integer,BigDecimal> colChargeBack = new HashMap<Integer,BigDecimal>();
            // A comma-separated list of estimation bill IDs; each element is trimmed and parsed,
            // so a non-numeric element throws NumberFormatException.
            String[] asEstimistionID = StringUtil.split(sEstimistionIDs, ",");
            for (int i = 0; i < asEstimistionID.length; i++)
            {
                int lEstimationID = Integer.parseInt(asEstimistionID[i].trim());
                // Finds audited (status 10) invoices of bill class 1 and business type 2, dated
                // after the estimation, that share one of its source IDs.
                String sSQL = "select distinct h.BillID from SCM_InvoiceDtl d join SCM_Invoice h on d.BillId=h.BillID where "
                        + "h.BillTypeId in (select Id from CP_BillType where BillClass=1 and BussType=2) and h.Status=10 and h.BillDate>"
                        + "(select BillDate from SCM_Invoice where BillId=" + lEstimationID + ") and DSourceID in "
                        + "(select DsourceId from SCM_InvoiceDtl where BillId=" + lEstimationID + ")";

                BKRowSet rstInvoice = CMidEntry.DBQuery(oContext, sSQL);
                for (int j = 0; j < rstInvoice.bkSize(); j++)
                {
                    RefParameter<BKRowSet> RefInvoiceDtl = new RefParameter<BKRowSet>();
                    // An empty Invoice document is filled by replacing its rowsets at indexes 2
                    // and 3 with the queried head and detail rows.
                    BillDocument oDoc = NewBill(oContext, RefInvoiceDtl, "Invoice");
                    sSQL = "select * from SCM_Invoice where BillID=" + rstInvoice.bkGetInt("BillID");
                    BKRowSet rstInvoiceHead = CMidEntry.DBQuery(oContext, sSQL);
                    sSQL = "select * from SCM_InvoiceDtl where BillID=" + rstInvoice.bkGetInt("BillID");
                    BKRowSet rstInvoiceDtl = CMidEntry.DBQuery(oContext, sSQL);

                    oDoc.setRst(2, rstInvoiceHead);
                    oDoc.setRst(3, rstInvoiceDtl);

                    // 到货生成红冲单之暗估冲回
                    BillArriveChargeBack(oContext, oDoc, colChargeBack);
                    // Rewinds before totalling, in case BillArriveChargeBack moved the detail
                    // cursor.
                    rstInvoiceDtl.bkFirst();

                    while (!rstInvoiceDtl.bkIsAfterLast())
                    {
                        // Example: an estimate of 100 for source 7 followed by invoices of 60 and
                        // 50; after the first the map holds 7 to 60, so the second sees 40 open
                        // and reds 40, leaving 110.
                        int sDSourceId = rstInvoiceDtl.bkGetInt("DSourceId");
                        if (colChargeBack.containsKey(sDSourceId))
                        {
                            BigDecimal fChargeBack = colChargeBack.get(sDSourceId);
                            // Removing and re-putting simply replaces the total with the new sum.
                            colChargeBack.remove(sDSourceId);
                            colChargeBack.put(sDSourceId, fChargeBack.add(rstInvoiceDtl.bkGetBigDecimal("BasicQty")));
                        } else
                        {
                            colChargeBack.put(sDSourceId, rstInvoiceDtl.bkGetBigDecimal("BasicQty"));
                        }
                        rstInvoiceDtl.bkNext();
                    }
                    rstInvoiceDtl.bkFirst();
                    // rstInvoice is advanced by hand; its row count bounds the loop.
                    rstInvoice.bkNext();
                }
            }
            return true;
        } catch (Throwable t)
        {
            throw t;
        }
    }

     // 到货生成红冲单之暗估冲回
    public Boolean BillArriveChargeBack(MBillContext oContext, BillDocument oDoc) throws Throwable
    {
        // With no map, every charged-back quantity is read from audited red stock bills.
        return BillArriveChargeBack(oContext, oDoc, null);
    }

     // 到货生成红冲单之暗估冲回
    public Boolean BillArriveChargeBack(MBillContext oContext, BillDocument oDoc,
            HashMap<Integer,BigDecimal> colChargeBack) throws Throwable
    {
        // Each reference receives the data rowset of one of the three new documents from NewBill.
        RefParameter<BKRowSet> RefRstRedData = new RefParameter<BKRowSet>();
        RefParameter<BKRowSet> RefRstAdjustData = new RefParameter<BKRowSet>();
        RefParameter<BKRowSet> RefRstBlueData = new RefParameter<BKRowSet>();
        try
        {
            // 取得单据数据
            BKRowSet oRstSrcHead = oDoc.rstHead();
            BKRowSet oRstSrcData = oDoc.rstData();
            if ((oRstSrcHead.bkSize() < 0 ) || (oRstSrcData.bkSize() < 0))
            {
                return false;
            }

            BillDocument oRedDoc = null;
            BillDocument oAdjustDoc = null;
            BillDocument oBlueDoc = null;

            oRstSrcHead.bkFirst();
            oRstSrcData.bkFirst();

            int lDSourceID = 0;
            int lBillDtlID = 0;
            java.math.BigDecimal fUnChargeBackQty = new java.math.BigDecimal(0);
            java.math.BigDecimal fEstimationQty = new java.math.BigDecimal(0);
            java.math.BigDecimal fChargeBackQty = new java.math.BigDecimal(0);
            java.math.BigDecimal fRedQty = new java.math.BigDecimal(0);
            java.math.BigDecimal fCurInvoiceQty = new java.math.BigDecimal(0);
            java.math.BigDecimal fStockQty = new java.math.BigDecimal(0);
            java.math.BigDecimal fInvoiceQty = new java.math.BigDecimal(0);
            java.math.BigDecimal fAdjustQty = new java.math.BigDecimal(0);
            java.math.BigDecimal fBlueQty = new java.math.BigDecimal(0);

            BKRowSet oRstRedData, oRstAdjustData, oRstBlueData;
            BKRowSet oRstEstimation = null;
            java.math.BigDecimal fPrice = new java.math.BigDecimal(0);
            java.math.BigDecimal fBasicPrice = new java.math.BigDecimal(0);
            oRstRedData = null;
            oRstAdjustData = null;
            oRstBlueData = null;

            // 取得三种不同类型的单据
            oRedDoc = NewBill(oContext, RefRstRedData, CHARGEBACKBILLKEY);
            // Adjustment lines use the estimation layout, red and blue lines the charge-back
            // layout; all three documents are created up front even if no line needs them.
            oAdjustDoc = NewBill(oContext, RefRstAdjustData, ESTIMATIONBILLKEY);
            oBlueDoc = NewBill(oContext, RefRstBlueData, CHARGEBACKBILLKEY);

            oRstRedData = RefRstRedData.getValue();
            oRstAdjustData = RefRstAdjustData.getValue();
            oRstBlueData = RefRstBlueData.getValue();

            int lBillID = oRstSrcHead.bkGetInt("BillID");
            // BillID and CorpAwID of the invoice select the valuation style (OCostStyle) of each
            // of its items in that account book.
            int lCorpAwID = oRstSrcHead.bkGetInt("CorpAwID");
            // 取物料公司帐簿中存货计价方式中存货批次标识
            BKRowSet oRstItem = CMidEntry.DBQuery(oContext,
                    "select d.ItemID,h.OCostStyle from SCM_InvoiceDtl d left join CP_MaterialAW h on h.ItemID=d.ItemID where d.BillID="
                            + lBillID + " and h.CorpAwID=" + lCorpAwID);

            // The flags record whether any line produced a red, adjustment or blue row; only the
            // red flag decides whether anything is saved.
            Boolean bBatchNo, bNeedRed, bNeedBlue, bNeedAdjust;
            bNeedRed = false;
            bNeedBlue = false;
            bNeedAdjust = false;

            // The invoice number becomes DSourceNO on adjustment and blue lines.
            String sIDSourceNO = oRstSrcHead.bkGetString("NO");
            String sSDSourceNO, sDate;
            int lItemID;
            // Each invoice line is handled on its own; every quantity is reset to zero at the
            // start of each pass.
            for (int l = 0; l < oRstSrcData.bkSize(); l++)
            {
                lDSourceID = oRstSrcData.bkGetInt("Dsourceid");
                lBillDtlID = oRstSrcData.bkGetInt("BillDtlID");
                fUnChargeBackQty = new java.math.BigDecimal(0);
                fEstimationQty = new java.math.BigDecimal(0);
                fChargeBackQty = new java.math.BigDecimal(0);
                fRedQty = new java.math.BigDecimal(0);
                fCurInvoiceQty = new java.math.BigDecimal(0);
                fStockQty = new java.math.BigDecimal(0);
                fInvoiceQty = new java.math.BigDecimal(0);
                fAdjustQty = new java.math.BigDecimal(0);
                fBlueQty = new java.math.BigDecimal(0);

                // 取得暗估数量
                fEstimationQty = GetQty(oContext,
                        "select sum(BasicQty)as BasicQty from SCM_InvoiceDtl d join SCM_Invoice h on d.billid=h.billid where BillTypeID="
                                + ESTIMATIONBILLTYPEID + " and DsourceID=" + lDSourceID + " and status=10");

                // With a map, a source already in it uses the in-memory total; otherwise the sum
                // of audited red stock-bill lines whose dorderid is this source.
                if (colChargeBack == null)
                //取得已红冲数量
                {
                    fChargeBackQty = GetQty(oContext,
                            "select sum(BasicQty) as basicqty from scm_StockBilldtl d join scm_StockBill h on d.billid=h.billid where billtypeid="
                                    + REDBILLTYPEID + " and dorderid=" + lDSourceID + " and status=10");
                } else
                {
                    if (colChargeBack.containsKey(lDSourceID))
                    {
                        fChargeBackQty = colChargeBack.get(lDSourceID);
                    } else
                    {
                        fChargeBackQty = GetQty(oContext,
                                "select sum(BasicQty) as basicqty from scm_StockBilldtl d join scm_StockBill h on d.billid=h.billid where billtypeid="
                                        + REDBILLTYPEID + " and dorderid=" + lDSourceID + " and status=10");
                    }
                }

                // Example: 100 estimated and 70 already charged back leave 30 open; zero or less
                // skips the line entirely.
                fUnChargeBackQty = fEstimationQty.subtract(fChargeBackQty);

                if (fUnChargeBackQty.compareTo(new BigDecimal(0)) > 0)
                {
                    // Red quantity is the smaller of the open estimate and this line, e.g. 30 open
                    // with a line of 50 reds 30, while 30 open with a line of 20 reds 20.
                    bNeedRed = true;
                	//取得当前单据体上的数量
                    fCurInvoiceQty = oRstSrcData.bkGetBigDecimal("BasicQty");

                    /* 若未冲回数量>=当前数量，则红冲数量直接为当前单据的数量 */
                    /* 否则，红冲数量取未冲回数量 */
                    fRedQty = (fUnChargeBackQty.compareTo(fCurInvoiceQty) >= 0) ? fCurInvoiceQty : fUnChargeBackQty;
                    //找出原暗估单的ID
                    oRstEstimation = CMidEntry
                            .DBQuery(
                                    oContext,
                                    "select NO,billdtlid,BasicCostPrice from SCM_Invoice H join SCM_InvoiceDtl D on H.BillID=D.BillID where H.billtypeid="
                                            + ESTIMATIONBILLTYPEID + " and D.DSourceID=" + lDSourceID);
                    // Red lines are priced at the estimation line's BasicCostPrice from the
                    // lookup's current row, reversing the estimate at its own price.
                    fPrice = oRstEstimation.bkGetBigDecimal("BasicCostPrice");

                    BKRowSet oRstOrderNo = CMidEntry
                            .DBQuery(
                                    oContext,
                                    "select NO from SCM_StockBill H join SCM_StockBillDtl D on H.BillID=D.BillID where D.BillDtlID="
                                            + lDSourceID);
                    // Number of the stock bill owning the source detail, used as the order number
                    // on all three kinds of line.
                    sSDSourceNO = oRstOrderNo.bkGetString("NO");
                    
                    // 填充红冲单
                    oRstRedData.bkInsertRow();
                    // The red line points DSOURCEID at the estimation detail and DORDERID at the
                    // stock detail, with the estimation's number and the stock bill's number.
                    FillCBillData(oContext, oRedDoc, oRstSrcData, fRedQty, fPrice, oRstEstimation.bkGetInt("BillDtlID"),
                            lDSourceID, (oRstEstimation.bkGetString("NO")), sSDSourceNO);

                    lItemID = oRstSrcData.bkGetInt("ItemID");
                    //设定BKRowSet的记录过滤器
                    oRstItem.setFilter("ItemID=" + lItemID);
                    //将指针返回到第一条记录
                    oRstItem.bkFirst();
                    // Batch valuation means OCostStyle 1; a blank value counts as non-batch.
                    bBatchNo = false;

                    //判断批号
                    if (StringUtil.isBlankOrNull(oRstItem.bkGetObject("OCostStyle")))
                    {
                        bBatchNo = false;
                    } else
                    {
                        bBatchNo = (oRstItem.bkGetInt("OCostStyle") == 1);
                    }

                    // The invoice date as text caps both the hook and invoice quantity queries, so
                    // only records up to that date count.
                    sDate = VariantConvertor.toString(oRstSrcHead.bkGetDate("BillDate"));

                    if (bBatchNo) // 批量
                    {
                        // Batch items follow the hook chain recursively through GetStockHookQty.
                        fStockQty = GetStockHookQty(oContext, lDSourceID);
                    } else
                    {
                    	//取回已勾稽的入库数量
                        fStockQty = GetQty(
                                oContext,
                                "select hookqty from (SELECT D.BillDtlID AS ISBDetailID, D.BillDate, COALESCE(Ho.HookQty, 0) AS HookQty from "
                                        + "(select d .BillDtlID, h.BillDate from SCM_StockBill h join SCM_StockBillDtl d ON h.BillID = d .BillID "
                                        + "join CP_BILLTYPE bt on h.BillTypeID = bt.ID WHERE (bt.ESSENCE <> - 1) AND (h.Status = 10) OR "
                                        + "(h.Status = 10) AND (d .Flag = 1)) d left join (SELECT ISBDetailID, SUM(HookQty) AS HookQty From "
                                        + "SCM_InventoryHook WHERE OSBDetailID IN (SELECT BILLDTLID FROM SCM_STOCKBILL H INNER JOIN SCM_STOCKBILLDTL D ON H.BILLID = D .BILLID "
                                        + "WHERE H.STATUS = 10 and BillDate<=" + "'" + sDate + "')" + "GROUP BY ISBDetailID) Ho "
                                        + "ON D.BillDtlID = Ho.ISBDetailID) a Where ISBDetailID=" + lDSourceID);
                        
                    }
                    // 发票的数量（不包括当前这张单据）
                    fInvoiceQty = GetQty(oContext,
                            "select Sum(BasicQty) as BasicQty from SCM_InvoiceDtl d join SCM_Invoice h on d.billid=h.billid where BillDtlID<>" + lBillDtlID
                                    + " and BillTypeID<>" + ESTIMATIONBILLTYPEID + " and BillTypeID<>"
                                    + ADJUSTBILLTYPEID + " and DsourceID=" + lDSourceID + " and BillDate<='" + sDate + "'");

                    // Adjust quantity is hooked stock minus already invoiced, capped at this line,
                    // e.g. 80 hooked, 50 invoiced and a line of 40 give 30.
                    fAdjustQty = fStockQty.subtract(fInvoiceQty);
                    fAdjustQty = (fAdjustQty.compareTo(fCurInvoiceQty) >= 0) ? fCurInvoiceQty : fAdjustQty;
                    // This line's own cost price, the base of the adjustment and the price of the
                    // blue line.
                    fBasicPrice = oRstSrcData.bkGetBigDecimal("BasicCostPrice");

                    if (fAdjustQty.compareTo(new BigDecimal(0)) > 0)
                    {
                    	//找出之前的平均单价
                        fPrice = GetAveragePrice(oContext, lDSourceID, oRstSrcHead.bkGetDate("BillDate"));

                        // The adjustment price is the difference to the earlier average, e.g. 12
                        // minus 10 gives 2, so 30 units post an amount of 60.00; a zero difference
                        // adds no line.
                        fPrice = fBasicPrice.subtract(fPrice);
                     // 填充调增单
                        if (fPrice.compareTo(new BigDecimal(0)) != 0)
                        {
                            bNeedAdjust = true;
                            oRstAdjustData.bkInsertRow();
                            // Uses the BillID-0 overload; DSOURCEID is the invoice detail and
                            // DORDERID the source detail.
                            FillEBillData(oContext, oAdjustDoc, oRstSrcData, fAdjustQty, fPrice, lBillDtlID,
                                    lDSourceID, sIDSourceNO, sSDSourceNO);
                        }
                    }
                    // Blue quantity always equals the red quantity, re-posting at the invoice's
                    // cost price what the red line reversed at the estimate's price.
                    fBlueQty = (fRedQty);
                    if (fBlueQty.compareTo(new BigDecimal(0)) > 0)
                    {
                        bNeedBlue = true;
                        oRstBlueData.bkInsertRow();
                     //填充蓝冲单
                        FillCBillData(oContext, oBlueDoc, oRstSrcData, fBlueQty, fBasicPrice, lBillDtlID, lDSourceID,
                                sIDSourceNO, sSDSourceNO);
                    }
                }
                oRstSrcData.bkNext();
            }
         // 保存红冲单
            if (bNeedRed == false)
            {
                // Returns without saving; the adjustment and blue lines built so far are dropped
                // and Clear is not called.
                return false;
            }

            // Heads are filled only now, from the invoice head, and the new BillID is stamped onto
            // the lines added earlier with BillID 0.
            SaveChargeBackBill(oContext, oRedDoc, oRstSrcHead, REDBILLTYPEID);
            oRstRedData.bkFirst();
            // After saving, one hook row per red line links its detail (OSBDetailID) to the
            // estimation detail in DSourceID (ISBDetailID) with its BasicQty.
            for (int l = 0; l < oRstRedData.bkSize(); l++)
            {
                oContext
                        .getDBM()
                        .executeUpdate(
                                "insert into SCM_InventoryHook(OSBDetailID,ISBDetailID,HookQty) values("
                                        + oRstRedData.bkGetInt("BillDtlId") + "," + oRstRedData.bkGetInt("DSourceID")
                                        + "," + oRstRedData.bkGetBigDecimal("BasicQty") + ")");
                oRstRedData.bkNext();
            }

         // 保存调增单
            if (bNeedAdjust)
            {
                // Adjustment bills are saved with the adjustment type ID on an estimation-layout
                // document.
                SaveAdjustBill(oContext, oAdjustDoc, oRstSrcHead, ADJUSTBILLTYPEID);
            }
         // 保存蓝冲单
            if (bNeedBlue)
            {
                SaveChargeBackBill(oContext, oBlueDoc, oRstSrcHead, BLUEBILLTYPEID);
            }
            Clear();
            return true;
        } catch (Throwable t)
        {
        	throw t;
        }
    }

    /**
     * Sums hooked quantity for a detail by following each hook's OSBDetailID to the hooks that
     * consume it, stopping at a detail with no hooks; e.g. hooks of 10 and 5, where the first
     * one's detail is itself hooked for 8, give 8 + 5 = 13.
     */
    public BigDecimal GetStockHookQty(MBillContext oContext, int lBillDtlID) throws Throwable
    {
        String sSQL = "Select OSBDetailID,ISBDetailID,HookQty from SCM_InventoryHook where ISBDetailID=" + lBillDtlID;
        BKRowSet oRst = CMidEntry.DBQuery(oContext, sSQL);
        int lCount = oRst.bkSize();
        BigDecimal dGetStockHookQty = new BigDecimal(0);
        if (lCount > 0)
        {
            oRst.bkFirst();
            for (int i = 0; i < lCount; i++)
            {
                int lISBDetailID = oRst.bkGetInt("OSBDetailID");
                BigDecimal dHookQty = GetStockHookQty(oContext, lISBDetailID);
                // A chain that yields zero or less falls back to this hook's own quantity.
                if (dHookQty.compareTo(new BigDecimal(0)) <= 0)
                {
                    dHookQty = oRst.bkGetBigDecimal("HookQty");
                }
                dGetStockHookQty = dGetStockHookQty.add(dHookQty);
                oRst.bkNext();
            }
        }
        return dGetStockHookQty;
    }

    /**
     * Returns the first column of the first row as an int, or 0 when it is blank or null; callers
     * treat 0 as not found.
     */
    public static int GetIntQty(MBillContext oContext, String sSQL) throws Throwable
    {
        //重新查询，返回一个新的记录集
    	BKRowSet rst = CMidEntry.DBQuery(oContext, sSQL);
      //将指针返回到第一条记录
        rst.bkFirst();
        //判断是否为空
        if (StringUtil.isBlankOrNull(rst.bkGetInt(1)))
        {
            return 0;
        } else
        {
            return rst.bkGetInt(1);
        }
    }

    /**
     * BigDecimal form of GetIntQty: the first column, or zero when a sum matched no rows.
     */
    public BigDecimal GetQty(MBillContext oContext, String sSQL) throws Throwable
    {
        //重新查询，返回一个新的记录集
    	BKRowSet rst = CMidEntry.DBQuery(oContext, sSQL);
        //判断是否为空
        if (StringUtil.isBlankOrNull(rst.bkGetBigDecimal(1)))
        {
            return new BigDecimal(0);
        } else
        {
            return rst.bkGetBigDecimal(1);
        }
    }

     // 新建单据，并通过oRstData返回其表体记录集
    public static BillDocument NewBill(MBillContext oContext, RefParameter<BKRowSet> oRstData, String sBillKey)
            throws Throwable
    {
        // Builds a document from the meta table registered under sBillKey, resets it and hands its
        // data rowset back through refValue.
        BillDocument oNewDoc = new BillDocument(oContext.getEnv(), oContext.getMetaTable(sBillKey));
        oNewDoc.reset();
        oRstData.refValue = oNewDoc.rstData();

        return oNewDoc;
    }

     // 进行红冲单的保存
    private void SaveChargeBackBill(MBillContext oContext, BillDocument oDoc, BKRowSet oRstSrcData, int lBillTypeID)
            throws Throwable
    {
        // Inserts the head row itself, so the document is expected to have no head row yet;
        // BillArriveChargeBack leaves heads empty until here.
        BKRowSet oRst = oDoc.rstHead();
        oRst.bkInsertRow();
        int lBillID = FillCBillHead(oContext, oDoc, oRstSrcData, lBillTypeID);
        // Saved as audited: status 10, the current operator as checker and today as check date.
        oRst.bkUpdateInt("status", 10);
        oRst.bkUpdateInt("Checker", oContext.getEnv().getOperatorID());
        oRst.bkUpdateDate("CheckDateTime", DateUtil.getCurrDate());
        oRst = oDoc.rstData();
        oRst.bkFirst();
        // Stamps the new head ID on every line, since they were filled with BillID 0.
        for (int i = 0; i < oRst.bkSize(); i++)
        {
            oRst.bkUpdateInt("BillID", lBillID);
            oRst.bkNext();
        }
        oRst.bkFirst();
     // 保存单据
        SaveBill(oContext, oDoc);
    }

     // 进行调增单的保存
    private void SaveAdjustBill(MBillContext oContext, BillDocument oDoc, BKRowSet oRstSrcData, int lBillTypeID)
            throws Throwable
    {
        BKRowSet oRst = oDoc.rstHead();
        oRst.bkInsertRow();
        // Reuses the charge-back head filler, so adjustment heads take the invoice's date and
        // Month and get no Nature value.
        int lBillID = FillCBillHead(oContext, oDoc, oRstSrcData, lBillTypeID);
        oRst.bkUpdateInt("status", 10);
        oRst.bkUpdateInt("Checker", oContext.getEnv().getOperatorID());
        oRst.bkUpdateDate("CheckDateTime", DateUtil.getCurrDate());
        oRst = oDoc.rstData();
        oRst.bkFirst();
        for (int i = 0; i < oRst.bkSize(); i++)
        {
            oRst.bkUpdateInt("BillID", lBillID);
            oRst.bkNext();
        }
        oRst.bkFirst();
     // 保存单据
        SaveBill(oContext, oDoc);
    }

    /**
     * Restores the start values so the next run reloads employee, department, date and period.
     */
    private void Clear()
    {
        mlEmpID = -1;
        mlDepartmentID = -1;
        mdBillDate = null;
        mPeriod = 0;
    }

    /**
     * Average cost for the earliest audited estimation period before the bill date's period: total
     * money over total quantity of estimation lines plus bill type 10310 lines of that source in
     * that period.
     */
    private java.math.BigDecimal GetAveragePrice(MBillContext oContext, int lDSourceID, java.sql.Date dBillDate)
            throws Throwable
    {
        java.math.BigDecimal fEstimationQty = new java.math.BigDecimal(0);
        java.math.BigDecimal fEstimationMoney = new java.math.BigDecimal(0);
        java.math.BigDecimal fInvoiceQty = new java.math.BigDecimal(0);
        java.math.BigDecimal fInvoiceMoney = new java.math.BigDecimal(0);
        int vPeriod = 0;
        BKRowSet oRstEstimation = null;

        vPeriod = GetCurPeriod(oContext, dBillDate);

        // Ordered by Month, so the first row is the earliest earlier period; none found returns 0.
        oRstEstimation = CMidEntry.DBQuery(oContext,
                "select Month from SCM_Invoicedtl d join SCM_Invoice h on d.BillID=h.BillID where BillTypeID="
                        + ESTIMATIONBILLTYPEID + " and DsourceID=" + lDSourceID + " and Status=10 and Month<'"
                        + vPeriod + "' order by Month");
        if (oRstEstimation.bkSize() <= 0)
        {
            return new java.math.BigDecimal(0);
        }
        oRstEstimation.bkFirst();
        vPeriod = oRstEstimation.bkGetInt("Month");

        oRstEstimation = CMidEntry
                .DBQuery(
                        oContext,
                        "select coalesce(sum(BasicQty),0)as BasicQty,coalesce(sum(BasicCostMoney),0) as BasicCostMoney from SCM_Invoicedtl d join SCM_Invoice h on d.BillID=h.BillID where BillTypeID="
                                + ESTIMATIONBILLTYPEID + " and DsourceID=" + lDSourceID + " and Status=10 and Month='"
                                + vPeriod + "'");
        if (oRstEstimation.bkSize() > 0)
        {
            fEstimationQty = oRstEstimation.bkGetBigDecimal("BasicQty");
            fEstimationMoney = oRstEstimation.bkGetBigDecimal("BasicCostMoney");
        }
        oRstEstimation = CMidEntry
                .DBQuery(
                        oContext,
                        "select coalesce(sum(BasicQty),0) as BasicQty,coalesce(sum(BasicCostMoney),0) as BasicCostMoney from SCM_InvoiceDtl d join SCM_Invoice h on d.BillID=h.BillID where BillTypeID=10310 And DsourceID="
                                + lDSourceID + " and Status=10 and Month='" + vPeriod + "'");

        if (oRstEstimation.bkSize() > 0)
        {
            fInvoiceQty = oRstEstimation.bkGetBigDecimal("BasicQty");
            fInvoiceMoney = oRstEstimation.bkGetBigDecimal("BasicCostMoney");
        }

        // Zero when either total is zero, which avoids dividing by zero; otherwise e.g. money 100
        // + 65 over quantity 10 + 5 gives 11.000000000, 9 places rounded half up.
        if ((fEstimationMoney.add(fInvoiceMoney).compareTo(new java.math.BigDecimal(0)) == 0)
                || (fEstimationQty.add(fInvoiceQty).compareTo(new BigDecimal(0)) == 0))
        {
            return new java.math.BigDecimal(0);
        } else
        {
            return fEstimationMoney.add(fInvoiceMoney).divide(fEstimationQty.add(fInvoiceQty), 9,
                    BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * Converts the date to a period number through MBillDate2Period's Period string.
     */
    public int GetCurPeriod(MBillContext oContext, java.sql.Date dDate) throws Throwable
    {
        //根据日期获取期间
    	return VariantConvertor.toInt(MBillDate2Period.date2PeriodStr(oContext, dDate, "Period"));
    }

    /**
     * Requests one ID from the BILL series; heads and lines draw from the same series.
     */
    public static int GetBillID(MBillContext oContext) throws Throwable
    {
        return SysAutoNumber.requestID(oContext, "BILL", 1);
    }

     // 服务，用于单据保存
    public static void SaveBill(MBillContext oContext, BillDocument oBillData) throws Throwable
    {
        DBManager oDBM = oContext.getDBM();
        // 获得表结构
        BillMetaLinkedTable oMetaBill = oBillData.getMetaTable();
        DBCommands sSQLs = new DBCommands(oDBM);

        // Statements for every updatable, named table are collected first and run together once
        // the loop ends.
        for (int l = 1; l <= oMetaBill.GetTableCount(); l++)
        {
            //判断表的属性
            if (oMetaBill.getTablePropItem(l).ForUpdateDB)
            {
                if (oMetaBill.TableName(l).length() > 0)
                {
                    oDBM.genSQLs(oBillData.getRst(l), oMetaBill.TableName(l), sSQLs, true, true, true);
                }
            }
        }
        sSQLs.executeUpdate();
    }

    public void SaveRecordSet(MBillContext oContext, BKRowSet rstData, String sTableName, Boolean bSQLUpdate)
            throws Throwable
    {
        DBManager oDB = oContext.getDBM();
        ArrayList<String> sSQls = new ArrayList<String>();
        // Generates statements for the whole rowset and runs them one at a time; bSQLUpdate is
        // passed straight to genSQLs.
        sSQls = oDB.genSQLs(rstData, sTableName, true, true, bSQLUpdate);
        for (int l = 0; l < sSQls.size(); l++)
        {
            oDB.executeUpdate(sSQls.get(l));
        }

    }

     // 检验是否已经建立了相关联的单据，若已建立，则不能下推建立
    public static Boolean CheckCreatedBill(MBillContext oContext, String sBillTypeID, String sTableName,
            String sDtlTableName, BKRowSet oRst) throws Throwable
    {
        String sSQL;
        // The rowset status is saved here and restored after the walk over the rows.
        String sStatus = oRst.getRowSetStatus();
        String sBillIds = "";
        BKRowSet rstDSource;
        sSQL = "";

        // IDs are collected with a leading comma each and checked in chunks: when i is 499, ((i +
        // 1) % 500 == 0), rows 0 to 498 are queried and row 499's ID starts the next list.
        for (int i = 0; i < oRst.bkSize(); i++)
        {
            if ((i + 1) % 500 != 0) // 每500条记录查询一次
            {
                sBillIds += "," + oRst.bkGetString("DSourceID");
            } else
            {
                sSQL = "select Count(d.DSourceID) as n from " + sTableName + " h join " + sDtlTableName
                        + " d on h.BillID=d.BillID where h.BillTypeID in(" + sBillTypeID + ")"
                        + " and d.DSourceID in(" + StringUtil.mid(sBillIds, 1) + ")";
                sBillIds = "," + oRst.bkGetString("DSourceID");
                rstDSource = CMidEntry.DBQuery(oContext, sSQL);
                // Any existing detail of the given bill types with one of these sources aborts
                // with BKError.
                if (rstDSource.bkGetInt(1) > 0)
                {
                    throw new BKError("当前的数据已被建立过。");
                }
            }
            oRst.bkNext();
        }
        // IDs left after the loop are checked in one last query.
        if (sBillIds != "")
        {
            sSQL = "select Count(d.DSourceID) as n from " + sTableName + " h join " + sDtlTableName
                    + " d on h.BillID=d.BillID where h.BillTypeID in(" + sBillTypeID + ")"
                    + " and d.DSourceID in(" + StringUtil.mid(sBillIds, 1) + ")";
            rstDSource = CMidEntry.DBQuery(oContext, sSQL);
            if (rstDSource.bkGetInt(1) > 0)
            {
                throw new BKError("当前的数据已被建立过。");
            }
        }
        oRst.setRowSetStatus(sStatus);
        // Only ever returns true; duplicates surface as BKError.
        return true;
    }
}
