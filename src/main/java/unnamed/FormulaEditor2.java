/*
 * Formula editor that opens an ExpressionAssistDialog seeded with the given formula. It builds the
 * dialog's expression parameters from the bill metadata, the bill key, any field collection, and
 * the property being edited. After the dialog it records whether the user confirmed, and on
 * confirm it also stores the edited formula. Callers read both results through isAffirm and
 * getFormula.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.uicontroldesign.EProperty;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2;

import java.awt.Frame;
import java.awt.Window;

public final class FormulaEditor2 implements IFormulaEdit2 {
	private boolean affirmed;
	private String formula;

	/**
	 * Ignores both text arguments and forwards with no property key or property, so metaClass and
	 * objectKey stay empty and propertyKey becomes "Unknown".
	 */
	public final void show(Frame frame, String billKey,
			String text1, String text2, Object fields, String formulaText) {
		show(frame, billKey, (KeyPairObject) null, (EProperty) null,
				fields, formulaText);
	}

	/**
	 * Discards the resolver; show always passes BillDesignSetting's all-menu resolver instead.
	 */
	public final void setResourceResolver(
			IMetaResourceResolver resolver) {
	}

	public final boolean isAffirm() {
		return this.affirmed;
	}

	public final String getFormula() {
		return this.formula;
	}

	public final void show(Window owner, String billKey,
			KeyPairObject propKey, EProperty ep, Object fields,
			String formulaText) {
		String metaClass = "";
		if (propKey != null) {
			metaClass = propKey.getMetaName();
		}
		String objectKey = "";
		if (propKey != null) {
			objectKey = propKey.getKey();
		}
		String propertyKey = "Unknown";
		if (ep != null) {
			propertyKey = ep.toString();
		}
		if (billKey == null) {
			billKey = "";
		}
		// Anything other than a BillMetaFieldCollection, including null, is passed on as null.
		BillMetaFieldCollection fieldCollection = (fields instanceof BillMetaFieldCollection) ? (BillMetaFieldCollection) fields
				: null;
		BillMetaData billMetaData = BillUIHelp.getBillMetaData();
		BillExpressionParameter parameters = new BillExpressionParameter(
				billMetaData, billKey, fieldCollection,
				BillDesignSetting.getAllmenuResourceResolver(), metaClass, objectKey, propertyKey);
		ExpressionAssistDialog dialog = new ExpressionAssistDialog(
				owner, formulaText, parameters);
		this.affirmed = dialog.confirmed;
		// On cancel, formula keeps the text from the last confirmed show, or null if there was
		// none, so check isAffirm before reading it.
		if (this.affirmed)
			this.formula = dialog.getFormulaText();
	}
}
