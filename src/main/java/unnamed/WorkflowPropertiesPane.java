/*
 * A wizard page that collects a workflow's identifier, name and group, then creates it in
 * buildWorkflow. Building saves an empty workflow whose kind comes from the designer setting
 * Diagram/DefaultFlowChart4Create (complex for BLUE_PRINT, simple otherwise), submits it with its
 * group, reloads the workflow cache for flowKey, registers it with WorkflowValidator and opens it
 * in a bill pane. It returns the id and name, or null when an early step fails. flowKey is not
 * assigned in this class, so callers set it before building.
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

public final class WorkflowPropertiesPane extends JPanel implements IWizardPane {

  JTextField idField = null;
  JTextField nameField = null;
  JComboBox groupCombo = null;
  String flowKey;
  String flowId = null;
  String flowName = null;
  /**
   * Stays 0 unless a group item is selected; a later build with no selection keeps the previous
   * group.
   */
  private int groupId = 0;

  public WorkflowPropertiesPane() {
    JLabel idLabel = new JLabel(App.t("标识"));
    this.idField = new JTextField();
    JLabel nameLabel = new JLabel(App.t("名称"));
    this.nameField = new JTextField();
    JLabel groupLabel = new JLabel(App.t("分组"));
    this.groupCombo = new JComboBox();
    // Nine columns and seven rows; controls sit in rows 2 and 4, and the name field spans columns
    // 6 to 8, giving it 80 + 10 + 80 pixels.
    FormLayout layout = new FormLayout("fill:20px:none,fill:30px:none,fill:170px:none,fill:50px:none,fill:30px:none,fill:80px:none,fill:10px:none,fill:80px:none,fill:0px:grow",
        "fill:20px:none,fill:20px:none,fill:6px:none,fill:20px:none,fill:40px:none,fill:20px:none,fill:0px:grow");
    this.setLayout(layout);
    this.add(idLabel, new CellConstraints(2, 2, 1, 1));
    this.add(idField, new CellConstraints(3, 2, 1, 1));
    this.add(nameLabel, new CellConstraints(5, 2, 1, 1));
    this.add(nameField, new CellConstraints(6, 2, 3, 1));
    this.add(groupLabel, new CellConstraints(2, 4, 1, 1));
    this.add(groupCombo, new CellConstraints(3, 4, 1, 1));
  }

  @Override
  public final Component toComponent() {
    return this;
  }

  @Override
  public final String getWizardPaneTitle() {
    return "请输入流程属性";
  }

  public final StringPair buildWorkflow() {
    StringPair result = null;
    // Text is trimmed before use, so surrounding spaces never reach the saved id or name.
    flowId = idField.getText().trim();
    flowName = nameField.getText().trim();
    BpmItem item = (BpmItem) groupCombo.getSelectedItem();
    if (item != null) {
      groupId = item.type;
    }

    try {
      String flowChartType = "WORK_FLOW";
      NestedStringMap appSetting = DesignerSettingLoader.getSetting(DesignerUtil.getAppPath());
      if (appSetting != null) {
        // A null setting makes the BLUE_PRINT comparison false, so the simple workflow is created.
        flowChartType = appSetting.lookup("Diagram", "DefaultFlowChart4Create");
      }

      if ("BLUE_PRINT".equalsIgnoreCase(flowChartType)) {
        WorkFlowAction.saveEmptyComplexWorkflow(App.getEnv(null), flowId, flowName, flowKey);
      } else {
        WorkFlowAction.saveEmptySimpleWorkflow(App.getEnv(null), flowId, flowName, flowKey);
      }

      WorkflowUtil2.submitWorkflowAction(flowId, groupId, flowKey);
      WorkflowCache.getInstance(flowKey).reloadProcesses();
      // The result is set before registering and opening the pane, so a failure in those last two
      // steps still returns the pair, while an earlier failure returns null.
      result = new StringPair(flowId, flowName);
      WorkflowValidator.register(flowId, flowName, groupId);
      // The pane key is built as "#Workflow#" + id + "#" + flowKey, e.g. id F01 with key K gives
      // "#Workflow#F01#K".
      PerspectiveManager.instance.openBillPane("#Workflow#" + flowId + "#" + flowKey, true, null, null);
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return result;
  }
}
