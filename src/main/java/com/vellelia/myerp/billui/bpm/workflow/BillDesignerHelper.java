/*
 * Chooses between two designer implementations according to DataConstant.isNewDesigner, which is
 * read again on every call, for the bill metadata, the resource resolver and the expression
 * parameter class. getExpressionInputDialog feeds the chosen metadata and resolver into a
 * parameter object, then builds an expression dialog that starts with the given formula.
 */
package com.vellelia.myerp.billui.bpm.workflow;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.billui.itemui.ExpressionInput.IExpressionParameter;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.uicontroldesign.base.CurrentBillExpressionPara;

import java.awt.Component;
import java.awt.Window;
import java.io.IOException;

import javax.swing.SwingUtilities;

public class BillDesignerHelper {
	public static BillMetaData getMetaData(){
		if(DataConstant.isNewDesigner){
			return BillUIHelp.getBillMetaData();
		}else{
			return com.vellelia.myerp.billdesign.base.BillDesignSetting.getMetaData();
		}
	}
	
	public static IMetaResourceResolver getResourceResolver(){
		if(DataConstant.isNewDesigner){
			return com.vellelia.myerp.uicontroldesign.base.BillDesignSetting.getAllmenuResourceResolver();
		}else{
			return com.vellelia.myerp.billdesign.base.BillDesignSetting.getResourceResolver();
		}
	}
	
	public static ExpressionInputDialog getExpressionInputDialog(Component comp, String initFormula) throws IOException{
		IExpressionParameter para = null;
		if(DataConstant.isNewDesigner){
			// Both branches pass the same metadata, empty string, null and resolver, so they
			// differ only in which parameter class is built.
			para = new CurrentBillExpressionPara(getMetaData(), "", null,getResourceResolver());
		}else{
			para = new com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara(getMetaData(), "", null,getResourceResolver());
		}
		// The dialog's owner is the Window that contains comp. If comp is not inside a window,
		// Swing returns null and the dialog has no owner.
		Window window = (Window) SwingUtilities.getAncestorOfClass(Window.class, comp);
		ExpressionInputDialog dialog = new ExpressionInputDialog(window, initFormula, para);
		return dialog;
	}
}
