/*
 * A one-page wizard that collects a new workflow's id, name and group on a single
 * WorkflowPropertiesPane. setInitParameter has to run first: it stores the KEY parameter on the
 * pane and fills the group combo from WorkflowCache for that key. checkBeforeFinish copies the
 * trimmed id and name fields into the pane. It accepts them only when both are non-empty and no
 * process in the same cache already has that id. doFinish then returns the workflow the pane
 * builds.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;

import java.util.Hashtable;

import javax.swing.JOptionPane;

public final class FlowDefinitionWizard extends WizardPaneSetBase {

    private WorkflowPropertiesPane wizardPane = null;

    public FlowDefinitionWizard() {
        super("\u6d41\u7a0b\u5b9a\u4e49");
        wizardPane = new WorkflowPropertiesPane();
        wizardPanes = new IWizardPane[]{wizardPane};
    }

    @Override
    public int getWizardType() {
        return 1;
    }

    @Override
	public void setInitParameter(Hashtable parameters) {
		String key = "";
		if (parameters != null)  {
			// When parameters are given they need a KEY entry, since its value is converted with
			// toString. With null parameters the key stays empty.
			key = parameters.get("KEY").toString();
		}
		wizardPane.flowKey = key;
		for (BpmItem node : WorkflowCache.getInstance(key).getGroups()) {
			wizardPane.groupCombo.addItem(node);
		}
	}
    
    @Override
	public boolean checkBeforeFinish() {
		wizardPane.flowId = wizardPane.idField.getText().trim();

		wizardPane.flowName = wizardPane.nameField.getText().trim();
		// The id is checked before the name, so only the first empty field is reported before
		// returning false.
		if (wizardPane.flowId == null || wizardPane.flowId.length() == 0) {
			JOptionPane.showMessageDialog(wizardPane, "\u6d41\u7a0b\u6807\u8bc6\u4e0d\u80fd\u4e3a\u7a7a\uff01", App.t("\u9519\u8bef"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else if (wizardPane.flowName == null || wizardPane.flowName.length() == 0) {
			JOptionPane.showMessageDialog(wizardPane, "\u6d41\u7a0b\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01", App.t("\u9519\u8bef"), JOptionPane.ERROR_MESSAGE);
			return false;
		} else {
			// Duplicates are looked up in the cache for the key stored by setInitParameter.
			Object flow = WorkflowCache.getInstance(wizardPane.flowKey).findProcess(wizardPane.flowId);
			if (flow != null) {
				JOptionPane.showMessageDialog(wizardPane, App.t("\u65b0\u589e\u6d41\u7a0b\u7684Key\u503c\u4e0e\u5df2\u6709\u6d41\u7a0b\u91cd\u590d\u4e86\uff01"), "\u9519\u8bef", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}
	}
    
    @Override
	public int getGroupID() {
		return 0;
	}
    
    @Override
    public Object doFinish() {
        return wizardPane.buildWorkflow();
    }
    
    @Override
    public String getGroupTitle() {
    	return "\u914d\u7f6e\u5bf9\u8c61";
    }

}
