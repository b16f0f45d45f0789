/*
 * Backs a designer function that opens a dialog for a new workflow and rejects a key the workflow
 * cache already holds. Otherwise it registers the workflow and opens its bill pane. Neither
 * constructor uses the formula.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class NewWorkflowFunction implements IUIFunctionImpl {
  private NewWorkflowFunction(DesignerFormula formula) {}

  public final Object eval(BillViewer viewer, String contextKey, Object[] params) {
    FlowCreateDialog d = new FlowCreateDialog();
    d.setVisible(true);
    // A cancelled dialog also returns true; only a duplicate key returns false.
    if (d.confirmed) {
      String key = d.code;
      String name = d.name;
      int groupId = d.groupId;
      if (WorkflowCache.getDefaultInstance().findProcess(key) != null) {
        JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(PerspectiveManager.instance), App.translate("新增流程的Key值与已有流程重复了！"), "错误", JOptionPane.ERROR_MESSAGE);
        return Boolean.valueOf(false);
      } 
      WorkflowValidator.register(key, name, groupId);
      // For key "Leave" the pane opened is "#Workflow#Leave".
      String billKey = "#Workflow#" + key;
      PerspectiveManager.instance.openBillPane(billKey, true, null, null);
    } 
    return Boolean.valueOf(true);
  }

  public NewWorkflowFunction(DesignerFormula formula, byte marker) {
    this(formula);
  }
}
