/*
 * Previews the default print template. It reads the "default" entry from the first bill document's
 * parameter dictionary and passes it, with the viewer's config name, to
 * ManagePrintDialog.previewDefaultPrintTemplate.
 */
package com.vellelia.myerp.billui.subopt.print;

import com.vellelia.myerp.billmeta.Opt;
import com.vellelia.myerp.billui.subopt.SubOpt;
import com.vellelia.myerp.billui.uiopt.SubOperationContext;

public class NewPrePrintDefault implements SubOpt {

	public NewPrePrintDefault() {
		super();
	}

	@Override
	public void doOpt(SubOperationContext context, Opt opt) throws Throwable {
		String defaultPath = context.getBillDocArray().getDocument(0).paraDictionary.get("default");
		String sConfigName = context.getBillViewer().getConfigName();
		ManagePrintDialog.previewDefaultPrintTemplate(context, sConfigName, defaultPath);
	}

}
