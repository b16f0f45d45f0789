/*
 * Sets up a one-pane wizard for defining a bill form over a given BillMetaData. The constructor
 * builds one BillFormWizardPane and installs it as the only entry of wizardPanes. setInitParameter
 * may preselect the form type in that pane, and checkBeforeFinish asks the pane to validate.
 * doFinish then has the pane create its meta tables and registers them as linked tables.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;

import java.util.Hashtable;

public final class BillFormWizard extends WizardPaneSetBase {

	private BillMetaData billMetaData = null;
	private BillFormWizardPane formPane = null;

	public BillFormWizard(BillMetaData billMetaData) {
		super("表单定义");

		this.billMetaData = billMetaData;
		this.formPane = new BillFormWizardPane(this.billMetaData);
		// The pane must exist before this array is built, because the finish, validation and init
		// steps all reach it through formPane.
		this.wizardPanes = (new IWizardPane[]{this.formPane});
	}

	@Override
	public final boolean checkBeforeFinish() {

		// Finishing is allowed only when the pane reports its input as valid.
		return this.formPane.validateInput();
	}

	@Override
	public final Object doFinish() {
        // Always returns null. Linked tables are registered only when createMetaTables reports
        // success. A failure while registering is printed and shown in an error box. A failure
        // inside createMetaTables is also printed and shown in an error box.
        BillFormWizardPane pane = this.formPane;

        try {
            if(pane.createMetaTables()) {
                try {
                    BillTableActions.instance.registerLinkedTables(pane.metaTables);
                } catch (Throwable e) {
                    e.printStackTrace();
                    App.showErrorBox(e);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            App.showErrorBox(e);
        }

        return null;
    }

	@Override
	public final int getWizardType() {

		return 0;
	}

	@Override
	public final void setInitParameter(Hashtable parameters) {

		if(parameters != null) {

			EBillTableType formType;
			// Each supported table type maps to a fixed combo position from 0 to 5; for example
			// ebttMultiBill selects index 3. A missing FORM_TYPE key gives null, which matches no
			// branch and leaves the current selection as it was.
			formType = (EBillTableType) parameters.get("FORM_TYPE");
			BillFormWizardPane pane = formPane;

            if(formType == EBillTableType.ebttDictionary) {
                pane.typeComboBox.setSelectedIndex(0);
            } else if(formType == EBillTableType.ebttBill) {
                pane.typeComboBox.setSelectedIndex(1);
            } else if(formType == EBillTableType.ebttReport) {
                pane.typeComboBox.setSelectedIndex(2);
            } else if(formType == EBillTableType.ebttMultiBill) {
                pane.typeComboBox.setSelectedIndex(3);
            } else if(formType == EBillTableType.ebttMultiDictionary) {
                pane.typeComboBox.setSelectedIndex(4);
            } else if(formType == EBillTableType.ebttMultiReport) {
                pane.typeComboBox.setSelectedIndex(5);
            }

        }

    }

	@Override
	public final int getGroupID() {

		return 0;
	}

	@Override
	public final String getGroupTitle() {

		return "配置对象";
	}
}
