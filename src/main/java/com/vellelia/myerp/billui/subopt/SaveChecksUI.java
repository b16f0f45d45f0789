/*
 * Runs a pre-save check chosen by the current document's meta table key, for sale and stock
 * invoices in normal and red variants. Each check first evaluates a parameter-setting expression.
 * When that setting is on and the mode field holds the given code, the rule SettleMode>0 is
 * checked. If that rule fails, a dialog is shown, the document's ResultCode is set to -1 and false
 * is returned. Keys other than these four log a debug error and change nothing.
 */
package com.vellelia.myerp.billui.subopt;

import javax.swing.JOptionPane;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.ui.JOptionPaneEx;

/**
 * SaveChecksUI
 * 
 * 对于业务单据（如SaleInvoiceB、StockInvoiceB等），在保存之前通过计算参数进行界面字段是否需要的检查
 * 将弹框提示合并至界面处理
 * 
 */
public class SaveChecksUI implements SubOpt {

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		this.saveChecksUI(context.getBillViewer(), opt.getParas());
	}

	public void saveChecksUI(BillViewer oViewer, String sParaValue) throws Throwable {
		// Keys are compared ignoring case, so "saleinvoiceb" also selects the sale invoice check.
		String key = oViewer.getBillDoc().getMetaTable().Key;
		if (key.equalsIgnoreCase("SaleInvoiceB")) { // 销售发票
			this.pSaleInvoiceBSaveChecksUI(oViewer);
		} else if (key.equalsIgnoreCase("SaleInvoiceR")) { // 销售发票红字
			this.pSaleInvoiceRSaveChecksUI(oViewer);
		} else if (key.equalsIgnoreCase("StockInvoiceB")) { // 采购发票
			this.pStockInvoiceBSaveChecksUI(oViewer);
		} else if (key.equalsIgnoreCase("StockInvoiceR")) { // 采购发票红字
			this.pStockInvoiceRSaveChecksUI(oViewer);
		} else {
			DebugUtil.error(">com.vellelia.myerp.billui: 单据检查error..");
			return;
		}
	}

	/**
	 * 销售发票保存检查 根据参数设置检查
	 * 
	 * @param oViewer
	 * @throws Throwable
	 */
	private void pSaleInvoiceBSaveChecksUI(BillViewer oViewer) throws Throwable {
		// 检查 设置了在销售方式为现销方式下自动生成收款单参数,需要输入结算方式
		String sDes = "if(GetParaSettingValue(\"XS\",\"V_SaleInv_InAccept_AutoMap\",\"N\")=\"Y\",\"True\",\"False\")";
		// Both sale variants test SaleMode against 1000; both stock variants test StockMode
		// against 1001.
		boolean result = this.CheckAutoMapInPayOutPay(oViewer, sDes, "SaleMode", 1000,
				"设置了在销售方式为现销方式下自动生成收款单参数,需要输入结算方式");
		if (result == false) {
			return;
		}

	}

	// 是否需要生成收付款单

	public boolean CheckAutoMapInPayOutPay(BillViewer oViewer, String sTemp, String sModekey, int modeValue,
			String errorMessage) throws Throwable {
		boolean result = true;
		// When the setting is off, or the mode field is missing from the meta table, the check
		// passes and returns true.
		boolean IsOutpayMap = (Boolean) oViewer.getUIExp().evaluate(sTemp, "计算是否需要生成收付款单");
		if (IsOutpayMap) {
			BillMetaField oFld = oViewer.getBillDoc().getMetaTable().MetaFields.Item(sModekey);
			if (oFld != null) {

				try {
					// A null column value or any mode other than modeValue returns true early; for
					// example, StockMode 1002 on a stock invoice passes without the settlement
					// check.
					if ((oViewer.getBillDoc().rstHead().bkGetObject(oFld.DBColumnName) != null)
							&& (oViewer.getBillDoc().rstHead().bkGetInt(oFld.DBColumnName) == modeValue)) {
						// The expression parameter is reused to hold the settlement rule that
						// evalCheckRule checks.
						sTemp = "SettleMode>0";
					} else {
						return result;
					}

					String sDes = oViewer.getUIExp().evalCheckRule(sTemp);
					// Non-empty text from evalCheckRule counts as a failed rule, but the dialog
					// shows the caller's errorMessage, not that text.
					if (sDes != null && sDes.length() > 0) {
						// 错误处理
						JOptionPaneEx.showConfirmDialog(oViewer.BFDIALOG(), errorMessage, "错误提示", JOptionPane.YES_NO_OPTION);

						// 设置错误
						oViewer.getBillDoc().ResultCode = -1;

						result = false;
					}
				} catch (Throwable e) {
					// Any throwable here is printed and swallowed, so the method returns whatever
					// result held when it was thrown.
					e.printStackTrace();
				}
			}

		}
		return result;

	}

	/**
	 * 销售发票红字保存检查 根据参数设置检查
	 * 
	 * @param oViewer
	 * @throws Throwable
	 */
	private void pSaleInvoiceRSaveChecksUI(BillViewer oViewer) throws Throwable {
		// 检查 设置了在销售方式为现销方式下自动生成退款单参数,需要输入结算方式
		String sDes = "if(GetParaSettingValue(\"XS\",\"V_SaleInv_InAccept_AutoMap\",\"N\")=\"Y\",\"True\",\"False\")";
		boolean result = this.CheckAutoMapInPayOutPay(oViewer, sDes, "SaleMode", 1000,
				"设置了在销售方式为现销方式下自动生成退款单参数,需要输入结算方式");
		if (result == false) {
			return;
		}
	}

	/**
	 * 采购发票保存检查
	 * 
	 * @param oViewer
	 * @throws Throwable
	 */
	private void pStockInvoiceBSaveChecksUI(BillViewer oViewer) throws Throwable {
		// 检查 设置了在采购方式为现购方式下自动生成付款单参数,需要输入结算方式
		String sDes = "if(GetParaSettingValue(\"CG\",\"V_StockInv_OutPay_AutoMap\",\"N\")=\"Y\",\"True\",\"false\")";
		boolean result = this.CheckAutoMapInPayOutPay(oViewer, sDes, "StockMode", 1001,
				"设置了在采购方式为现购方式下自动生成付款单参数,需要输入结算方式");
		if (result == false) {
			return;
		}

	}

	/**
	 * 采购发票红字保存检查
	 * 
	 * @param oViewer
	 * @throws Throwable
	 */
	private void pStockInvoiceRSaveChecksUI(BillViewer oViewer) throws Throwable {
		// 检查 设置了在采购方式为现购方式下自动生成退款单参数,需要输入结算方式
		String sDes = "if(GetParaSettingValue(\"CG\",\"V_StockInv_OutPay_AutoMap\",\"N\")=\"Y\",\"True\",\"false\")";
		boolean result = this.CheckAutoMapInPayOutPay(oViewer, sDes, "StockMode", 1001,
				"设置了在采购方式为现购方式下自动生成退款单参数,需要输入结算方式");
		if (result == false) {
			return;
		}
	}
}
