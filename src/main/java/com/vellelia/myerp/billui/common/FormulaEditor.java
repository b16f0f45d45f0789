/*
 * Property editor that lets a user edit a formula string in an ExpressionInputDialog and hands
 * back the confirmed text. setFormulaCache supplies the starting text, showDialog runs the dialog,
 * and getValue and isModifiy report the outcome afterwards.
 */
package com.vellelia.myerp.billui.common;

import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billform.prop.PropertyEditorDialog;
import com.vellelia.myerp.billform.prop.PropertyEditorDialogFactory;
import com.vellelia.myerp.billui.bpm.workflow.BillDesignerHelper;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;

public class FormulaEditor extends PropertyEditorDialog{

	private static final long serialVersionUID = 1L;
	
	private Window owner;	
	
	private String formula;
	
	private String formulaCache;

	private boolean modified = false;

	public FormulaEditor(Window owner, Dialog.ModalityType modalityType) {
		// The superclass gets no owner; the saved owner parents the expression dialog and must be
		// a Frame, or the cast in showDialog fails.
		super(null, modalityType);
		this.owner = owner;
	}

	public static PropertyEditorDialogFactory newFactory() {
		return new FormulaEditorFactory();
	}



	@Override
	public Object getValue() {
		return formula;
	}
	
	public void setFormulaCache(String cache){
		formulaCache = new String(cache);
	}

	@Override
	public int showDialog() {				
		try {
			CurrentBillExpressionPara para = new CurrentBillExpressionPara(BillDesignerHelper.getMetaData(),"",null,BillDesignerHelper.getResourceResolver());
			ExpressionInputDialog eid = new ExpressionInputDialog((Frame)this.owner, formulaCache, para);
			this.putToCenterScreen(eid);
			boolean isAffirm = eid.isAffirm();
			// Only a confirmed dialog replaces formula and sets modified; 2 reports a cancel, and
			// an IOException leaves returnValue as it was.
			if(isAffirm) {
				formula = eid.getExpression();
				returnValue = 0;
				modified = true;
			}else {
				returnValue = 2;
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return this.returnValue;
	}

	@Override
	public boolean isModifiy() {
		return this.modified;
	}	
}
