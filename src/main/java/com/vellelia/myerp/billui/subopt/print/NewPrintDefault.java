/*
 * Prints with the default template named by the "default" entry of the first bill document's
 * parameters, using ManagePrintDialog.printDefaultPrintTemplate.
 */
package com.vellelia.myerp.billui.subopt.print;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class NewPrintDefault implements SubOpt {

	public NewPrintDefault() {
		super();
	}

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		// Only the first comma-separated parameter matters: "FALSE" in any case hides the dialog,
		// e.g. "false,x" gives false, while null or any other value keeps it.
		String para = opt.getParas();
		boolean ShowDlg = true;
		if (para != null) {
			String[] paras = para.split(",");
			if (paras.length >= 1) {
				if ("FALSE".equalsIgnoreCase(paras[0])) {
					ShowDlg = false;
				}
			}
		}
		String defaultFileName = context.getBillDocArray().getDocument(0).paraDictionary.get("default");
		ManagePrintDialog.printDefaultPrintTemplate(context, defaultFileName, ShowDlg);
	}

}
