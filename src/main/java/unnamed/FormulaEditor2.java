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

/**
 * Opens an ExpressionAssistDialog for a formula. isAffirm and getFormula report the last result.
 */
public final class FormulaEditor2 implements IFormulaEdit2 {
	private boolean affirmed;
	private String formula;

	/**
	 * The second and third strings are ignored. The call continues with no key pair and no
	 * property.
	 */
	public final void show(Frame paramFrame, String paramString1,
			String paramString2, String paramString3, Object paramObject, String s) {
		show(paramFrame, paramString1, (KeyPairObject) null, (EProperty) null,
				paramObject, s);
	}

	/**
	 * The resolver is ignored; the dialog always gets the one from BillDesignSetting.
	 */
	public final void setResourceResolver(
			IMetaResourceResolver iMetaResourceResolver) {
	}

	public final boolean isAffirm() {
		return this.affirmed;
	}

	public final String getFormula() {
		return this.formula;
	}

	public final void show(Window paramWindow, String paramString1,
			KeyPairObject paramKeyPairObject, EProperty ep, Object paramObject,
			String s) {
		// Without a key pair, meta name and key are empty. Without a property the name is
		// "Unknown".
		String str2 = "";
		if (paramKeyPairObject != null) {
			str2 = paramKeyPairObject.getMetaName();
		}
		String str3 = "";
		if (paramKeyPairObject != null) {
			str3 = paramKeyPairObject.getKey();
		}
		String str4 = "Unknown";
		if (ep != null) {
			str4 = ep.toString();
		}
		if (paramString1 == null) {
			paramString1 = "";
		}
		// Only a BillMetaFieldCollection is passed on as fields; any other object becomes null.
		BillMetaFieldCollection localBillMetaFieldCollection = (paramObject instanceof BillMetaFieldCollection) ? (BillMetaFieldCollection) paramObject
				: null;
		BillMetaData paramBillHeadSource = BillUIHelp.getBillMetaData();
		BillExpressionParameter localBillExpressionParameter = new BillExpressionParameter(
				paramBillHeadSource, paramString1, localBillMetaFieldCollection,
				BillDesignSetting.getAllmenuResourceResolver(), str2, str3, str4);
		ExpressionAssistDialog localExpressionAssistDialog = new ExpressionAssistDialog(
				paramWindow, s, localBillExpressionParameter);
		// A dialog that is not confirmed keeps the previous formula; only a confirmed one replaces
		// it.
		this.affirmed = localExpressionAssistDialog.confirmed;
		if (this.affirmed)
			this.formula = localExpressionAssistDialog.getFormulaText();
	}
}
