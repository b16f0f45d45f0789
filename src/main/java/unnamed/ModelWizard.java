/*
 * One-page wizard built around a WorkflowCreatePane. checkBeforeFinish validates the key and name
 * typed into that pane, and doFinish returns what the pane's createWorkflow produces.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;

import javax.swing.JOptionPane;

public final class ModelWizard extends WizardPaneSetBase {

    private WorkflowCreatePane createPane = null;

    public ModelWizard() {
        super("模型定义");
        // 加载面板
        createPane = new WorkflowCreatePane();
        this.wizardPanes = new IWizardPane[] { createPane };
    }

    /**
     * Copies the trimmed field texts into the pane's workflowKey and workflowName first, so the
     * pane holds them even when a check fails. An empty key, an empty name or a key already found
     * in the cache shows an error dialog and returns false.
     */
    @Override
    public final boolean checkBeforeFinish() {
        // 检查
        createPane.workflowKey = createPane.keyField.getText().trim();
        createPane.workflowName = createPane.nameField.getText().trim();

        // A key of only spaces trims to empty and is rejected here.
        if (createPane.workflowKey == null || createPane.workflowKey.length() == 0) {
            JOptionPane.showMessageDialog(createPane, "模型标识不能为空！",
                    App.t("错误"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (createPane.workflowName == null || createPane.workflowName.length() == 0) {
            JOptionPane.showMessageDialog(createPane, "模型名称不能为空！",
                    App.t("错误"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The duplicate lookup runs only after both fields are non-empty.
        WorkflowCache theCache = WorkflowCache.getDefaultInstance();
        Object proc = theCache.findProcess(createPane.workflowKey);
        if (proc != null) {
            JOptionPane.showMessageDialog(createPane,
                    App.t("新增模型的Key值与已有模型重复了！"),
                    "错误", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    @Override
    public final int getWizardType() {
        return 5;
    }

    @Override
    public final String getGroupTitle() {
        return "配置对象";
    }

    @Override
    public final int getGroupID() {
        return 0;
    }

    /**
     * The wizard's result is whatever createPane.createWorkflow() returns.
     */
    @Override
    public final Object doFinish() {
        return createPane.createWorkflow();
    }

}
