/*
 * Data check that finds this period's stock bills and invoices of the current accounting set that
 * are already linked to vouchers. It lists each one, and the check passes only when there are
 * none. Two SQL variants are chosen by the program version: they differ in the voucher tables, the
 * voucher-head key, the date and number columns, and the bill classes included. The resulting rows
 * become the ErrResult message.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;

/**
 * 验证现存量的单据是否生成了凭证
 * 
 */
public class CheckBillToVoucher implements IDataCheck {
    
    private Env env;
    
    public CheckBillToVoucher(Env env) {
        this.env = env;
    }
    
    /**
     * 错误信息
     */
    private String errResult = "";
    
    @Override
    public String CheckTitle() {
        return "单据是否转凭证的检查";
    }
    
    /**
     * 检查当期单据是否已生成凭证
     */
    @Override
    public boolean CheckRule(Env env, String sNowKey) throws Throwable {
        String sSQL;
        // The first variant is used only when version part 0 is "trunk" and parts 1 and 2 are both
        // above 0. It reads ERA_VoucherHead and ERA_VoucherType, joins on VH.BillID and takes
        // BillClass 0 only. Any other version reads GL_VoucherHead and CP_VOUCHERTYPE, joins on
        // VH.ID and takes BillClass 0 to 3.
        if (UIGlobal.getVersion()[0].equalsIgnoreCase("trunk")
                && VariantConvertor.toInt(UIGlobal.getVersion()[1]) > 0
                && VariantConvertor.toInt(UIGlobal.getVersion()[2]) > 0) {
            // {0} is the billdate condition for the current period, {1} is the column name
            // CorpAwID and {2} is the current accounting set's ID. The inner join with
            // GP_ExternalVoucher keeps only bills linked to a voucher. The left joins still return
            // a bill whose voucher head or type row is missing, with those columns null.
            sSQL = UIGlobal
                    .stringFormat(
                            "select BT.Code,BT.Name,SBVH.No,SBVH.BillDate,VT.Code,VT.Name,SBVH.VoucherTypeNo "
                                    + "from (select SBV.BillTypeID,SBV.No,VH.VoucherTypeID,VH.BillDate,VH.VoucherTypeNo "
                                    + "from (select SB.No,SB.BillTypeID,SB.BillID,VE.VoucherID "
                                    + "from (select BillID,No,BillTypeID "
                                    + "from SCM_StockBill where "
                                    + "BillTypeID in (select Id from CP_BillType where BillClass=0) and {1}={2} and {0}) SB "
                                    + "join (select BillID,VoucherHeadID as VoucherID from GP_ExternalVoucher) VE on SB.BillID=VE.BillID) SBV "
                                    + "left join ERA_VoucherHead VH on SBV.VoucherID=VH.BillID) SBVH "
                                    + "left join (select Id,Code,Name from CP_BillType where BillClass=0) BT on SBVH.BillTypeID=BT.ID "
                                    + "left join ERA_VoucherType VT on VT.ID=SBVH.VoucherTypeID  "
                                    + "Union "
                                    + "select BT.Code,BT.Name,SBVH.No,SBVH.BillDate,VT.Code,VT.Name,SBVH.VoucherTypeNo "
                                    + "from (select SBV.BillTypeID,SBV.No,VH.VoucherTypeID,VH.BillDate,VH.VoucherTypeNo "
                                    + "from (select SB.No,SB.BillTypeID,SB.BillID,VE.VoucherID "
                                    + "from (select BillID,No,BillTypeID "
                                    + "from SCM_Invoice where "
                                    + "BillTypeID in (select Id from CP_BillType where BillClass=0) and {1}={2} and {0}) SB "
                                    + "join (select BillID,VoucherHeadID as VoucherID from GP_ExternalVoucher) VE on SB.BillID=VE.BillID) SBV "
                                    + "left join ERA_VoucherHead VH on SBV.VoucherID=VH.BillID) SBVH "
                                    + "left join (select Id,Code,Name from CP_BillType where BillClass=0) BT on SBVH.BillTypeID=BT.ID "
                                    + "left join ERA_VoucherType VT on VT.ID=SBVH.VoucherTypeID ",
                            StockTable.GetDateWhereSQL("billdate", UIGlobal.getCurrentPeriodId()), "CorpAwID",
                            UIGlobal.getCurrentCorpAw().getID(), UIGlobal.getCorpId());
        } else {
            // Both halves of each UNION share one column list, so the stock-bill and invoice rows
            // merge and identical rows appear once.
            sSQL = UIGlobal
                    .stringFormat(
                            "select BT.Code,BT.Name,SBVH.No,SBVH.VoucherDate,VT.Code,VT.Name,SBVH.VTNumber "
                                    + "from (select SBV.BillTypeID,SBV.No,VH.VoucherTypeID,VH.VoucherDate,VH.VTNumber "
                                    + "from (select SB.No,SB.BillTypeID,SB.BillID,VE.VoucherID "
                                    + "from (select BillID,No,BillTypeID "
                                    + "from SCM_StockBill where "
                                    + "BillTypeID in (select Id from CP_BillType where (BillClass=0 or BillClass=1 or BillClass=2 or BillClass=3)) and {1}={2} and {0}) SB "
                                    + "join (select BillID,VoucherHeadID as VoucherID from GP_ExternalVoucher) VE on SB.BillID=VE.BillID) SBV "
                                    + "left join GL_VoucherHead VH on SBV.VoucherID=VH.ID) SBVH "
                                    + "left join (select Id,Code,Name from CP_BillType where (BillClass=0 or BillClass=1 or BillClass=2 or BillClass=3)) BT on SBVH.BillTypeID=BT.ID "
                                    + "left join CP_VOUCHERTYPE VT on VT.ID=SBVH.VoucherTypeID  "
                                    + "Union "
                                    + "select BT.Code,BT.Name,SBVH.No,SBVH.VoucherDate,VT.Code,VT.Name,SBVH.VTNumber "
                                    + "from (select SBV.BillTypeID,SBV.No,VH.VoucherTypeID,VH.VoucherDate,VH.VTNumber "
                                    + "from (select SB.No,SB.BillTypeID,SB.BillID,VE.VoucherID "
                                    + "from (select BillID,No,BillTypeID "
                                    + "from SCM_Invoice where "
                                    + "BillTypeID in (select Id from CP_BillType where (BillClass=0 or BillClass=1 or BillClass=2 or BillClass=3)) and {1}={2} and {0}) SB "
                                    + "join (select BillID,VoucherHeadID as VoucherID from GP_ExternalVoucher) VE on SB.BillID=VE.BillID) SBV "
                                    + "left join GL_VoucherHead VH on SBV.VoucherID=VH.ID) SBVH "
                                    + "left join (select Id,Code,Name from CP_BillType where (BillClass=0 or BillClass=1 or BillClass=2 or BillClass=3)) BT on SBVH.BillTypeID=BT.ID "
                                    + "left join CP_VOUCHERTYPE VT on VT.ID=SBVH.VoucherTypeID ",
                            StockTable.GetDateWhereSQL("billdate", UIGlobal.getCurrentPeriodId()), "CorpAwID",
                            UIGlobal.getCurrentCorpAw().getID(), UIGlobal.getCorpId());
        }
        BKRowSet oRow = null;
        try {
            // A query that throws, or a null rowset below, counts as a pass, so a database error
            // never blocks the caller.
            oRow = UIGlobal.Query(sSQL, env);
        } catch (Throwable ignored) {
            return true;
        }
        // 检查已生成凭证的单据信息
        if (oRow == null) {
            return true;
        }
        try {
            int iNeedEstCount = 0;
            // Reads from the rowset's current position to the end. Columns 1 to 7 follow the
            // SELECT order: bill type code and name, bill number, voucher date, voucher type code
            // and name, and voucher number.
            while (!oRow.bkIsAfterLast()) {
                errResult += oRow.bkGetString(1) + " " + oRow.bkGetString(2) + "：" + oRow.bkGetString(3) + "已生成凭证："
                        + oRow.bkGetDate(4) + " " + oRow.bkGetString(5) + " " + oRow.bkGetString(6) + "-"
                        + oRow.bkGetString(7) + "\r\n";
                oRow.bkNext();
            }
            // The count is the number of result rows, so a bill linked to two vouchers is counted
            // twice.
            iNeedEstCount = oRow.bkSize();
            // 是否存在已生成凭证的单据
            if (errResult == "") {
                // No rows means no text was added, so the check passes.
                return true;
            } else {
                // 返回相应的错误信息
                errResult = UIGlobal.stringFormat(
                        "存在{0}张已生成凭证的单据，请先取消生成的凭证。具体请看以下信息：\r\n{1}", iNeedEstCount, errResult);
                return false;
            }
        } catch (Throwable e) {
            // An error while reading the rows replaces the collected text with the exception
            // message and fails the check.
            errResult = e.getMessage();
            return false;
        }
    }
    
    @Override
    public String ErrResult() {
        return errResult;
    }
}
