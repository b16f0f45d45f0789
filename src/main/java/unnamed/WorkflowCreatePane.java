/*
 * Provides a wizard page that collects a key, a name and a group for a new workflow, then creates
 * it. The constructor fills the group list from WorkflowCache and lays the fields out on a
 * FormLayout grid. createWorkflow reads the fields, saves an empty diagram, submits it under the
 * chosen group, reloads the cache, adds the key to the resource tree and opens its pane.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.wizard.IWizardPane;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class WorkflowCreatePane extends JPanel implements IWizardPane {
   JTextField keyField = null;
   JTextField nameField = null;
   private JComboBox groupCombo = null;
   String workflowKey = null;
   String workflowName = null;
   private int groupId = 0;

   public WorkflowCreatePane() {
      JLabel label2 = new JLabel(App.translate("标识"));
      this.keyField = new JTextField();
      JLabel label3 = new JLabel(App.translate("名称"));
      this.nameField = new JTextField();
      JLabel label = new JLabel(App.translate("分组"));
      this.groupCombo = new JComboBox();

      for (BpmItem bpmItem : WorkflowCache.getDefaultInstance().getGroups()) {
         this.groupCombo.addItem(bpmItem);
      }

      // Key and group share the 170px third column; the name field spans columns 6 to 8, 80 + 10 +
      // 80 px wide.
      this.setLayout(new FormLayout("fill:20px:none,fill:30px:none,fill:170px:none,fill:50px:none,fill:30px:none,fill:80px:none,fill:10px:none,fill:80px:none,fill:0px:grow", "fill:20px:none,fill:20px:none,fill:6px:none,fill:20px:none,fill:40px:none,fill:20px:none,fill:0px:grow"));
      this.add(label2, new CellConstraints(2, 2, 1, 1));
      this.add(this.keyField, new CellConstraints(3, 2, 1, 1));
      this.add(label3, new CellConstraints(5, 2, 1, 1));
      this.add(this.nameField, new CellConstraints(6, 2, 3, 1));
      this.add(label, new CellConstraints(2, 4, 1, 1));
      this.add(this.groupCombo, new CellConstraints(3, 4, 1, 1));
   }

   @Override
   public final Component toComponent() {
      return this;
   }

   @Override
   public final String getWizardPaneTitle() {
      return "请输入模型属性";
   }

   /**
    * Returns the key and name pair on success and null if any step throws; the trimmed texts and
    * the group stay stored in the fields either way. With no group selected, groupId keeps its
    * previous value, 0 on first use.
    */
   public final StringPair createWorkflow() {
      StringPair stringPair = null;
      this.workflowKey = this.keyField.getText().trim();
      this.workflowName = this.nameField.getText().trim();
      BpmItem selected = (BpmItem)this.groupCombo.getSelectedItem();
      if (selected != null) {
         this.groupId = selected.type;
      }

      try {
         // A failure at any step skips every later one, including building the result, and is only
         // printed.
         WorkFlowAction.saveEmptyDiagramAction(App.getEnv(null), this.workflowKey, this.workflowName);
         WorkflowUtil2.submitWorkflowAction(this.workflowKey, this.groupId, "");
         WorkflowCache.getDefaultInstance().reloadProcesses();
         DesignerUtil.getResourceTreeMgr().addWorkFlow(this.workflowKey);
         stringPair = new StringPair(this.workflowKey, this.workflowName);
         PerspectiveManager.instance.openBillPane("#BPM#" + this.workflowKey, true, (String)null, (String[])null);
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return stringPair;
   }
}
