/*
 * Dispatches a bill operation to a handler picked by its operation key, which is matched
 * case-insensitively against a fixed chain of keys; a key that matches nothing does nothing. Each
 * branch takes the current bill viewer from the context. It passes the viewer to a helper module
 * or form, along with values read from the bill's fields or from the operation's comma-separated
 * parameters. In many branches the operation's reverse flag chooses between the forward handler
 * and the one ending in Reserve. Only the clone-new-bill branch writes back to the context, where
 * it replaces the bill viewer.
 */
package com.vellelia.myerp.ui.BillBaseUI;

import com.vellelia.myerp.billmeta.BillDocumentArray;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.ISubOptFactory;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;

import java.util.ArrayList;

public class COperation implements SubOpt, ISubOptFactory
{
	
    /**
     * 按操作键分派单据操作
     * @param context 操作上下文
     * @param opt 操作定义
     * @throws Throwable 
     */
    @Override
    public void doOpt(SubOperationContext context, Opt opt) throws Throwable
    {
        // When true, branches that have a reverse variant call the method ending in Reserve
        // instead of the forward one; branches without such a variant ignore the flag.
        Boolean bReserve = opt.isReverse();
        // Branches that read asPara[n] need at least n+1 entries, or an
        // ArrayIndexOutOfBoundsException is thrown; for example, B_UnHookMoneyCheck needs two and
        // B_CheckBegOrderPriceComparison needs three.
        String[] asPara = StringUtil.split(opt.getParas(), ",");
        String sOptKey = opt.getOptKey();
        BillViewer BillUIDoc = context.getBillViewer();
        // The current document index and the document array are used only by the quote, load-case
        // and clone branches.
        int lCurDoc = context.getCurDocIndex();
        BillDocumentArray oDocArray = context.getBillDocArray();
        
        // Comparison ignores case, so "b_quote" also matches; the first matching branch runs and
        // the rest of the chain is skipped.
        if ("B_Quote".equalsIgnoreCase(sOptKey))
        {
            // 取数
            mdlQuote.Quote(BillUIDoc, lCurDoc, oDocArray, asPara);
        }
        else if ("B_BillLoadCase".equalsIgnoreCase(sOptKey))
        {
            mdlQuote.BillLoadCase(BillUIDoc, lCurDoc, oDocArray);
        }
        else if ("B_Check".equalsIgnoreCase(sOptKey))
        {
            // 状态小于10时才执行检查规则
            if (VariantConvertor.toInt(BillUIDoc.getValue("Status")) < 10)
            {
                // Rules run only while Status is below 10. With a parameter, its first entry is
                // converted to an int and passed as an extra argument after BillTypeID; without
                // one, only the bill type's own rules run.
                if (asPara.length > 0)
                {
                    //单据自定规则
                    mdlBillType.RunCheckRule(BillUIDoc, VariantConvertor.toInt(BillUIDoc.getValue("BillTypeID")), VariantConvertor.toInt(asPara[0]));
                }
                else
                {
                    //单据类型规则
                    mdlBillType.RunCheckRule(BillUIDoc, VariantConvertor.toInt(BillUIDoc.getValue("BillTypeID")));
                }
            }
        }

        /**
         * 单据打印
         */
        else if ("B_ShowPrintInfo".equalsIgnoreCase(sOptKey))
        {
        	frmPrintInfo f = new frmPrintInfo(BillUIDoc);
        	f.getShowPrintInfo();
        }
        /**
         * 审核后免修改
         */
        else if ("B_AuditModify".equalsIgnoreCase(sOptKey))
        {
            mdlBillType.runAuditModify(BillUIDoc, VariantConvertor.toInt(BillUIDoc.getValue("BillTypeID")));
        }
        /**
        * 同步审核人和审核时间
        */
       else if ("B_SynchAuditTime".equalsIgnoreCase(sOptKey))
       {
           // The first parameter is passed through unchanged as a string, so at least one
           // parameter is required.
           mdlBillType.SynchAuditTime(BillUIDoc, VariantConvertor.toInt(BillUIDoc.getValue("BillTypeID")), asPara[0]);
       }        
       /**
        * Grid字段排序
        */
       else if ("B_GridFldSort".equalsIgnoreCase(sOptKey))
       {
    	   frmGridFldSort f = new frmGridFldSort(BillUIDoc);
           // With a parameter, its first entry names a bill field, and that field's value is
           // converted to a string and passed to the sort form; without one, the form acts on the
           // viewer alone.
           if (asPara.length > 0)
           {
               f.Action(BillUIDoc, VariantConvertor.toString(BillUIDoc.getValue(asPara[0])));
           }
           else
           {
               f.Action(BillUIDoc);
           }
       }
       /**
        * 收款单退货
        */
       else if ("B_ChargeBackBill".equalsIgnoreCase(sOptKey))
       {
       	if (bReserve)
       	{
       		mdlChargeBack.ChargeBackBillReserve(BillUIDoc);
       	}
       	else
       	{
       		mdlChargeBack.ChargeBackBill(BillUIDoc);
       	}
       }
       /**
        * 保存往来单位
        */
       else if ("B_SaveCorp".equalsIgnoreCase(sOptKey))
       {
           mdlBillType.SaveCorp(BillUIDoc);
       }
       /**
        * 删除往来单位
        */
       else if ("B_DeleteCorp".equalsIgnoreCase(sOptKey))
       {
           mdlBillType.DeleteCorp(BillUIDoc);
       }
       /**
        * 按文件导入发票号码
        */
       else if ("B_ImportInvoiceNo".equalsIgnoreCase(sOptKey))
       {
           mdlCommon.ImportInvoiceNo(BillUIDoc, asPara);
       }
       /**
        * 清除勾兑核销金额
        */
       else if ("B_UnHookMoneyCheck".equalsIgnoreCase(sOptKey))
       {
           mdlQuote.UnHookMoneyCheck(BillUIDoc, asPara[0], asPara[1]);
       }
       /**
        * 浏览或编辑状态新加行
        */
       else if ("B_AppendNewRow".equalsIgnoreCase(sOptKey))
       {
           mdlCommon.AppendNewRow(BillUIDoc, VariantConvertor.toInt(asPara[0]));
       }
       /**
        * 检查结账日期
        * 单据类型属于"1:5:1"时，反向操作走反审核检查
        */
       else if ("B_CheckAccountClosure".equalsIgnoreCase(sOptKey))
       {
           // Only bill types in the group "1:5:1" switch to the reverse check when reversing;
           // every other type runs the forward closing-date check whatever the reverse flag is.
           if (mdlBillType.IsInBillTypeByID(App.getEnv(BillUIDoc), VariantConvertor.toInt(BillUIDoc.getValue("BillTypeID")), "1:5:1"))
           {
               if (bReserve)
               {
                   mdlCommon.CheckAccountClosureReserve(BillUIDoc);
               }
               else
               {
                   mdlCommon.CheckAccountClosure(BillUIDoc);
               }
           }
           else
           {
               mdlCommon.CheckAccountClosure(BillUIDoc);
           }
       }
       /**
        * 根据估样单生成账单
        * 
        */
       else if ("B_CreateChargeBackByEstimation".equalsIgnoreCase(sOptKey))
       {
       	if (bReserve)
       	{
       		mdlChargeBack.CreateChargeBackByEstimationReserve(BillUIDoc);
       	}
       	else
       	{
       		mdlChargeBack.CreateChargeBackByEstimation(BillUIDoc);
       	}
       }
       /**
        * 显示单据关联图
        */
       else if ("B_ShowMapView".equalsIgnoreCase(sOptKey))
       {
       	// The first parameter names the field holding the bill ID, and the second names the field
       	// holding its type ID; an ID of 0 or less returns from doOpt before any form is created.
       	int lBillID = VariantConvertor.toInt(BillUIDoc.getValue(asPara[0]));
       	if (lBillID <= 0)
       	{
       		return;
       	}
       	int lBillTypeID = VariantConvertor.toInt(BillUIDoc.getValue(asPara[1]));
       	frmMapView frmMap = new frmMapView(BillUIDoc);
       	frmMap.Action(BillUIDoc, lBillID, lBillTypeID);
       }
       /**
        * 字典复制新增
        */
       else if ("B_DicCopyNew".equalsIgnoreCase(sOptKey))
       {
           mdlDictionary.dicCopyNew(BillUIDoc);
       }
       /**
        * 设置当前活动表格
        */
       else if ("B_SetActiveGrid".equalsIgnoreCase(sOptKey))
       {
           BillUIDoc.setActiveGrid(VariantConvertor.toInt(asPara[0]));
       }
       /**
        * 查部门结转表和库存模拟表，关账后不能审核/反审核
        * 
        */
       else if ("B_CheckStatusClosed".equalsIgnoreCase(sOptKey))
       {
       	// The to-manage and consignment checks each run only when that stock type is in use for
       	// the CorpAwID account; both may run, and then one of the map-view closed-status checks
       	// always runs, in the direction the reverse flag picks.
       	int lCorpAwID = VariantConvertor.toInt(BillUIDoc.getValue("CorpAwID"));
       	if (mdlToManage.GetToManageUse(App.getEnv(BillUIDoc), lCorpAwID))
       	{
       		mdlToManage.CheckStatusByStockType(BillUIDoc, EnumStockType.estToManage);
       	}
       	if (mdlToManage.GetConsignmentStockUse(App.getEnv(BillUIDoc), lCorpAwID))
       	{
       		mdlToManage.CheckStatusByStockType(BillUIDoc, EnumStockType.estConsignmentStock);
       	}
       	if (bReserve)
       	{
       		mdlMapView.CheckStatusClosedReserve(BillUIDoc);
       	}
       	else
       	{
       		mdlMapView.CheckStatusClosed(BillUIDoc);
       	}
       }
       else if ("B_CheckMoneyAdjustStatusAbandon".equalsIgnoreCase(sOptKey))
       {
       	// Only the reverse direction does anything; a forward call with this key has no effect.
       	if (bReserve)
       	{
       		mdlMapView.CheckMoneyAdjustStatusAbandonReserve(BillUIDoc);
       	}
       }
       /**
        * 查其它单据上游单据锁定，不能反审核
        * 
        */
       else if ("B_CheckStatusLastAudit".equalsIgnoreCase(sOptKey))
       {
       	// The reverse path checks to-manage and consignment stock and then the last-audit lock;
       	// the forward path checks those two plus commission-sale stock and makes no map-view call.
       	int lCorpAwID = VariantConvertor.toInt(BillUIDoc.getValue("CorpAwID"));
       	if (bReserve)
       	{
           	if (mdlToManage.GetToManageUse(App.getEnv(BillUIDoc), lCorpAwID))
           	{
           		mdlToManage.CheckStatusByStockTypeReserve(BillUIDoc, EnumStockType.estToManage);
           	}
           	if (mdlToManage.GetConsignmentStockUse(App.getEnv(BillUIDoc), lCorpAwID))
           	{
           		mdlToManage.CheckStatusByStockTypeReserve(BillUIDoc, EnumStockType.estConsignmentStock);
           	}
       		mdlMapView.CheckStatusLastAuditReserve(BillUIDoc);
       	}
       	else
       	{
           	if (mdlToManage.GetToManageUse(App.getEnv(BillUIDoc), lCorpAwID))
           	{
           		mdlToManage.CheckLastAuditByStockType(BillUIDoc, EnumStockType.estToManage);
           	}
           	if (mdlToManage.GetConsignmentStockUse(App.getEnv(BillUIDoc), lCorpAwID))
           	{
           		mdlToManage.CheckLastAuditByStockType(BillUIDoc, EnumStockType.estConsignmentStock);
           	}
           	if (mdlToManage.GetCommissionSaleUse(App.getEnv(BillUIDoc), lCorpAwID))
           	{
           		mdlToManage.CheckLastAuditByStockType(BillUIDoc, EnumStockType.estCommissionSale);
           	}
       	}
       }
       /**
        * 核对版本和凭证生成表的一致性
        * 
        */
       else if ("B_CheckVoucherByVersion".equalsIgnoreCase(sOptKey))
       {
       	// Runs only when Status is exactly 10, the other side of the boundary that B_Check uses
       	// (below 10).
       	if (VariantConvertor.toInt(BillUIDoc.getValue("Status")) == 10)
       	{
       		mdlMapView.CheckVoucherByVersion(BillUIDoc);
       	}
       }
      
       /**
        * 关闭收款定区费用单
        * 
        */
       else if ("B_SetChargeBackStatusClosed".equalsIgnoreCase(sOptKey))
       {
       	if (bReserve)
       	{
       		mdlChargeBack.SetChargeBackStatusClosedReserve(BillUIDoc);
       	}
       	else
       	{
       		mdlChargeBack.SetChargeBackStatusClosed(BillUIDoc);
       	}
       }
       /**
        * 采购收货单，采购发票单审核时比较是否与采购订单协议价格一致否则送审批单
        * 
        */
       else if ("B_CheckBegOrderPriceComparison".equalsIgnoreCase(sOptKey))
       {
       	// Needs three parameters: two passed as strings and a third converted to an int.
       	mdlCommon.CheckBegOrderPriceComparison(BillUIDoc, asPara[0].toString(), asPara[1].toString(), VariantConvertor.toInt(asPara[2]));
       }
       /**
        * 痕迹库存初始化，生成负虚总单和明细
        * 
        */
       else if ("B_CreateDummyStock".equalsIgnoreCase(sOptKey))
       {
           if (bReserve)
           {
        	   mdlStock.CreateDummyStockReserve(BillUIDoc);
           }
           else
           {
          	 // Only the forward call reads parameters, taking its two int arguments from the first
          	 // two entries; the reverse call takes none.
          	 mdlStock.CreateDummyStock(BillUIDoc, VariantConvertor.toInt(asPara[0]), VariantConvertor.toInt(asPara[1]));
           }
       }
       /**
        * 痕迹库存初始化，虚拟库存关闭
        * 
        */
       else if ("B_SetDummyStockStatusClosed".equalsIgnoreCase(sOptKey))
       {
       	if (bReserve)
       	{
       		mdlStock.SetDummyStockStatusClosedReserve(BillUIDoc);
       	}
       	else
       	{
       		mdlStock.SetDummyStockStatusClosed(BillUIDoc);
       	}
       }
       /**
        * 收货生成出库单
        */
       else if ("B_SetStockOutByStockIn".equalsIgnoreCase(sOptKey))
       {
       	// Each stock type in use for CorpAwID gets its own call, so both may run; the reverse flag
       	// sets the direction of both calls.
       	int lCorpAwID = VariantConvertor.toInt(BillUIDoc.getValue("CorpAwID"));
       	if (mdlToManage.GetToManageUse(App.getEnv(BillUIDoc), lCorpAwID))
       	{
           	if (bReserve)
           	{
           		mdlToManage.SetStockOutByStockInReserve(BillUIDoc, EnumStockType.estToManage);
           	}
           	else
           	{
           		mdlToManage.SetStockOutByStockIn(BillUIDoc, EnumStockType.estToManage);
           	}
       	}
       	if (mdlToManage.GetConsignmentStockUse(App.getEnv(BillUIDoc), lCorpAwID))
       	{
           	if (bReserve)
           	{
           		mdlToManage.SetStockOutByStockInReserve(BillUIDoc, EnumStockType.estConsignmentStock);
           	}
           	else
           	{
           		mdlToManage.SetStockOutByStockIn(BillUIDoc, EnumStockType.estConsignmentStock);
           	}
       	}
       }
       /**
        * 销售用批确认单
        */
       else if ("B_SetToManageBySaleOut".equalsIgnoreCase(sOptKey))
       {
       	// Follows the same pattern as B_SetStockOutByStockIn, using the sale-out confirmation
       	// handlers.
       	int lCorpAwID = VariantConvertor.toInt(BillUIDoc.getValue("CorpAwID"));
       	if (mdlToManage.GetToManageUse(App.getEnv(BillUIDoc), lCorpAwID))
       	{
           	if (bReserve)
           	{
           		mdlToManage.SetToManageBySaleOutReserve(BillUIDoc, EnumStockType.estToManage);
           	}
           	else
           	{
           		mdlToManage.SetToManageBySaleOut(BillUIDoc, EnumStockType.estToManage);
           	}
       	}
       	if (mdlToManage.GetConsignmentStockUse(App.getEnv(BillUIDoc), lCorpAwID))
       	{
           	if (bReserve)
           	{
           		mdlToManage.SetToManageBySaleOutReserve(BillUIDoc, EnumStockType.estConsignmentStock);
           	}
           	else
           	{
           		mdlToManage.SetToManageBySaleOut(BillUIDoc, EnumStockType.estConsignmentStock);
           	}
       	}
       }        
       /**
        * 新增虚拟初盘库存
        * 
        */
       else if ("B_CreateStockTaking".equalsIgnoreCase(sOptKey))
       {
           if (bReserve)
           {
        	   mdlStock.CreateStockTakingReserve(BillUIDoc);
           }
           else
           {
          	 mdlStock.CreateStockTaking(BillUIDoc, VariantConvertor.toInt(asPara[0]), VariantConvertor.toInt(asPara[1]));
           }
       }   
       /**
        * 检查哪些类型的库存需要送审
        * 
        */
       else if ("B_CheckSaveByStockType".equalsIgnoreCase(sOptKey))
       {
       	int lCorpAwID = VariantConvertor.toInt(BillUIDoc.getValue("CorpAwID"));
       	// Builds a comma list from the toString of each enabled stock type. Both enabled gives
       	// "<to-manage>,<consignment>"; only consignment gives ",<consignment>" with a leading
       	// comma; neither gives the empty string, which is still passed on.
       	String sStockType = "";
       	if (mdlToManage.GetToManageUse(App.getEnv(BillUIDoc), lCorpAwID))
       	{
       		sStockType = EnumStockType.estToManage.toString();
       	}
       	if (mdlToManage.GetConsignmentStockUse(App.getEnv(BillUIDoc), lCorpAwID))
       	{
       		sStockType += "," + EnumStockType.estConsignmentStock.toString();
       	}
       	mdlToManage.CheckSaveByStockType(BillUIDoc, sStockType);
       }
       /**
        * 克隆新单据
        */
       else if ("B_CreateNewBill".equalsIgnoreCase(sOptKey))
       {
    	   // pLoadNewUI receives the viewer wrapped in a RefParameter so that it can hand back a
    	   // different one; getValue afterwards returns whichever viewer it left there.
    	   RefParameter<BillViewer> BillUIDoc2 = new RefParameter<BillViewer>(BillUIDoc);
           mdlQuote.pLoadNewUI(App.getEnv(BillUIDoc), BillUIDoc.getInstanceViewerMgr(), BillUIDoc2, lCurDoc, oDocArray, asPara[0]);
	       	BillUIDoc = BillUIDoc2.getValue();
	       	// The returned viewer's bill document is reset. The context is then pointed at this
	       	// viewer, so callers reading the context after doOpt get the new one, not the viewer
	       	// the operation started with.
	       	BillUIDoc.getBillDoc().reset();
	       	context.setBillViewer(BillUIDoc);
       }
        /**
         * 导出数据到Txt
         */
        else if("ExportToTxt4myERP".equalsIgnoreCase(sOptKey))
        {
            // The export splits the raw parameter string with sPlitSparse instead of using asPara,
            // then copies the list in order into an Object array for pExportToTxt.
            ArrayList<String> alPara = StringUtil.sPlitSparse(opt.getParas());
            Object[]paras = new Object[alPara.size()];
            for(int i=0; i<alPara.size(); i++)
            {
                paras[i]=alPara.get(i);
            }
            ExportToTxt4myERP.pExportToTxt(BillUIDoc,paras);
        }
    }
    
	/**
	 * Returns this same instance for every key; doOpt keeps all its state in locals, so nothing
	 * carries over between calls or keys.
	 */
	@Override
	public SubOpt createSubOpt(String subOptKey) {
		return this;
	}
}
