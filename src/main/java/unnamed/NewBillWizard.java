/*
 * Wizard dialog for creating a new bill. It gets eight panes in this order: bill form, flow,
 * mapping, data source, Java source, model, bill view and a second mapping. The owner argument is
 * not passed on.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPaneSet;

import java.awt.Frame;

public final class NewBillWizard extends WizardDialog {
	public NewBillWizard(Frame owner, BillMetaData metaData, String billName) {
		super(null, "新建", new IWizardPaneSet[] {
				new BillFormWizard(metaData), 
				new FlowDefinitionWizard(), 
				new MappingWizard(), 
				new DataSourceWizard(),
				new JavaSourceWizard(), 
				new ModelWizard(),
				new BillViewWizard(metaData, billName
				),
				new MappingWizard2(billName
				)
				});
	}
}
