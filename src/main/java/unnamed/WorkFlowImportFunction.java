/*
 * UI function that opens a workflow file, saves it, reloads the workflow cache and shows the
 * workflow in a designer pane. When the cache already holds a process with the same key, the
 * existing pane is saved first, and after the reload the canvas switches to the highest version
 * slot. Otherwise the workflow pane is opened and the key is added to the resource tree. eval
 * always returns null.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class WorkFlowImportFunction implements IUIFunctionImpl {
    private WorkFlowImportFunction(DesignerFormula formula) {
    }

    @Override // com.vellelia.myerp.billui.function.IUIFunctionImpl
    public final Object eval(BillViewer viewer, String function, Object[] paras) {
        WorkFlow flow = null;
        try {
            flow = WorkFlowFileUtil.openWorkFlow(PerspectiveManager.instance);
        } catch (Throwable e) {
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(PerspectiveManager.instance), App.t("导入工作流时出错"), "错误", JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        }
        if (flow != null) {
            boolean versioning = WorkflowCache.getDefaultInstance().findProcess(flow.getKey()) != null;
            if (versioning) {
                AbstractDesignPane designPane = PerspectiveManager.instance.openBillPane("#Workflow#" + flow.getKey(), true, null, null);
                // The open pane is saved before the imported flow is stored.
                designPane.save2();
                WorkFlowAction.saveWorkFlow(App.getEnv(null), flow);
                WorkflowCache.getDefaultInstance().reloadProcesses();
                TreeNode5 record = WorkflowCache.getDefaultInstance().findProcess(flow.getKey());
                // The record is looked up again after the reload, and its highest slot is selected
                // on the designer canvas.
                int newversion = record.findMaxSlot();
                WorkFlowDesigner designer = (WorkFlowDesigner) designPane.getDesignPanel().getDesignPane();
                designer.canvas.selectVersion(newversion);
            } else {
                WorkFlowAction.saveWorkFlow(App.getEnv(null), flow);
                WorkflowCache.getDefaultInstance().reloadProcesses();
                PerspectiveManager.instance.openBillPane("#Workflow#" + flow.getKey(), true, null, null);
                DesignerUtil.getResourceTreeMgr().addWorkFlow(flow.getKey());
            }
        }
        return null;
    }

    public WorkFlowImportFunction(DesignerFormula designerFormula, byte b) {
        this(designerFormula);
    }
}
