/*
 * Builds a Swing panel for editing the current bill's workflow settings. The constructor reads the
 * BillMetaWorkflowSetting from BillUIHelp.getBillMetaData() to seed check boxes, bounded integer
 * fields and two expression fields. It then fills an eight-column grid with one row per basic
 * dictionary: role, operator, person and organization. Four titled group panels are placed in a
 * FormLayout, and the controls are laid into them. The two "..." buttons share actionPerformed,
 * which opens an expression dialog seeded with the matching field's text and writes the confirmed
 * expression back to that field; this class never writes edits back to the metadata.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.base.CurrentBillExpressionPara;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public final class WorkflowSettingPanel extends JPanel implements ActionListener {

    /**
     * The control fields are package-private, so code in this package can read the edited values
     * straight from them.
     */
    JCheckBox useAcceptModeBox = null;
    JCheckBox useRouteLockBox = null;
    IntegerField minTimeField = null;
    IntegerField lowSizeField = null;
    IntegerField highSizeField = null;
    JTextField startConditionField = null;
    private JButton startConditionButton = null;
    JTextField postStartActionField = null;
    private JButton postStartActionButton = null;
    BillFormGrid2 gridTable = null;
    JCheckBox beginNodeWorkItemBox = null;
    JCheckBox endNodeWorkItemBox = null;
    JCheckBox autoRetrieveBox = null;
    JCheckBox restartInstanceBox = null;
    private boolean dirty = false;

    public WorkflowSettingPanel() {
        BillMetaData oldMetaData = BillUIHelp.getBillMetaData();
        // This first read dereferences the setting without a null check, so the constructor needs
        // a bill whose workflow setting exists.
        BillMetaWorkflowSetting metaWorkflowSetting = oldMetaData.getWorkflowSetting();
        this.useAcceptModeBox = new JCheckBox("使用领取模式", metaWorkflowSetting
                .isUseAccpetMode());
        // A null background makes the check box inherit its parent panel's background instead of
        // using its own default colour.
        this.useAcceptModeBox.setBackground(null);
        this.useRouteLockBox = new JCheckBox("使用路由锁", metaWorkflowSetting
                .isUseRouteLock());
        this.useRouteLockBox.setBackground(null);
        // The minimum cleanup interval is limited to 0 to 1440, one day in minutes; the two cache
        // sizes allow 0 up to Integer.MAX_VALUE.
        this.minTimeField = new IntegerField(metaWorkflowSetting.getMinTime(),
                0, 1440);
        this.minTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
        this.lowSizeField = new IntegerField(metaWorkflowSetting.getLowSize(), 0, 2147483647);
        this.lowSizeField.setHorizontalAlignment(SwingConstants.RIGHT);
        this.highSizeField = new IntegerField(metaWorkflowSetting.getHighSize(), 0, 2147483647);
        this.highSizeField.setHorizontalAlignment(SwingConstants.RIGHT);
        this.startConditionField = new JTextField(metaWorkflowSetting
                .getStartCondition());
        // Both "..." buttons report to this panel's actionPerformed, which tells them apart by
        // event source.
        this.startConditionButton = new JButton("...");
        this.startConditionButton.addActionListener(this);
        this.postStartActionField = new JTextField(metaWorkflowSetting
                .getPostStartUIAction());
        this.postStartActionButton = new JButton("...");
        this.postStartActionButton.addActionListener(this);

        this.beginNodeWorkItemBox = new JCheckBox("开始节点是否创建工作项记录",
                metaWorkflowSetting.isBeginNodeCreateWorkItem());
        this.beginNodeWorkItemBox.setBackground(null);
        this.endNodeWorkItemBox = new JCheckBox("结束节点是否创建工作项记录",
                metaWorkflowSetting.isEndNodeCreateWorkItem());
        this.endNodeWorkItemBox.setBackground(null);
        this.autoRetrieveBox = new JCheckBox("自动检查工作项",
                metaWorkflowSetting.isAutoRetrieveWorkItem());
        this.autoRetrieveBox.setBackground(null);
        this.restartInstanceBox = new JCheckBox("进入开始节点重启流程",
                metaWorkflowSetting.isReStartInstance4BeginNode());
        this.restartInstanceBox.setBackground(null);

        // The grid comes from a control grid built with a BillFormButtonHandler wrapping this
        // panel; only the inner BillFormGrid2 and its model are kept.
        ControlGrid2 controlGrid = new NAControlGrid2(null, null,
                new BillFormButtonHandler(this), null);
        BillFormTableModel2 tableModel = controlGrid.getGrid().getModel();
        this.gridTable = controlGrid.getGrid();
        // One column descriptor is mutated between inserts, so the eight columns end up typed
        // label, text, button, text, text, button, text, button.
        BillFormColInfo colInfo = new BillFormColInfo("", "",
                EControlType.etLABEL, null, null);
        tableModel.insertColumn(-1, colInfo);
        colInfo.columnType = EControlType.etTEXTBOX;
        tableModel.insertColumn(-1, colInfo);
        colInfo.columnType = EControlType.etBUTTON;
        tableModel.insertColumn(-1, colInfo);
        colInfo.columnType = EControlType.etTEXTBOX;
        tableModel.insertColumn(-1, colInfo);
        tableModel.insertColumn(-1, colInfo);
        colInfo.columnType = EControlType.etBUTTON;
        tableModel.insertColumn(-1, colInfo);
        colInfo.columnType = EControlType.etTEXTBOX;
        tableModel.insertColumn(-1, colInfo);
        colInfo.columnType = EControlType.etBUTTON;
        tableModel.insertColumn(-1, colInfo);
        // Row 0 becomes a fixed header row with every cell forced to a label.
        tableModel.insertRow(-1, true);
        tableModel.setFixedRowCount(1);
        tableModel.setCellInternalType(0, 0, EControlType.etLABEL);
        tableModel.setCellInternalType(0, 1, EControlType.etLABEL);
        tableModel.setCellInternalType(0, 2, EControlType.etLABEL);
        tableModel.setCellInternalType(0, 3, EControlType.etLABEL);
        tableModel.setCellInternalType(0, 4, EControlType.etLABEL);
        tableModel.setCellInternalType(0, 5, EControlType.etLABEL);
        tableModel.setCellInternalType(0, 6, EControlType.etLABEL);
        tableModel.setCellInternalType(0, 7, EControlType.etLABEL);
        // Headers are set for columns 0, 1, 3, 4 and 6; the button columns 2, 5 and 7 stay blank.
        tableModel.setValueAt(App.t("属性"), 0, 0);
        tableModel.setValueAt(App.t("值"), 0, 1);
        tableModel.setValueAt(App.t("关联字段"), 0, 3);
        tableModel.setValueAt(App.t("值"), 0, 4);
        tableModel.setValueAt(App.t("关联主键"), 0, 6);
        // Text columns get 80 pixels and button columns 25, giving 475 pixels in total.
        tableModel.setColumnWidth(0, 80);
        tableModel.setColumnWidth(1, 80);
        tableModel.setColumnWidth(2, 25);
        tableModel.setColumnWidth(3, 80);
        tableModel.setColumnWidth(4, 80);
        tableModel.setColumnWidth(5, 25);
        tableModel.setColumnWidth(6, 80);
        tableModel.setColumnWidth(7, 25);
        this.gridTable.setSelectMode(1);

        // The model and setting are fetched again before the data rows are added; each value falls
        // back to "" when the setting is null.
        tableModel = this.gridTable.getModel();
        oldMetaData = BillUIHelp.getBillMetaData();
        metaWorkflowSetting = oldMetaData.getWorkflowSetting();
        // Each dictionary row puts its caption in column 0, value in 1, linked field caption in 3,
        // link value in 4 and link key in 6, using the keys "Role", "Operator", "Person" and
        // "Organization".
        int row = tableModel.insertRow(-1, true);
        tableModel.setValueAt(App.t("角色字典"), row, 0);
        tableModel.setValueAt(metaWorkflowSetting != null ? metaWorkflowSetting.getValue("Role") : "", row, 1);
        tableModel.setValueAt(metaWorkflowSetting != null ? metaWorkflowSetting.getLinkValue("Role") : "", row, 4);
        tableModel.setValueAt(metaWorkflowSetting != null ? metaWorkflowSetting.getLinkKey("Role") : "", row, 6);
        tableModel.setValueAt(App.t("操作员字段"), row, 3);
        row = tableModel.insertRow(-1, true);
        tableModel.setValueAt(App.t("操作员字典"), row, 0);
        tableModel.setValueAt(metaWorkflowSetting != null ? metaWorkflowSetting.getValue("Operator") : "", row, 1);
        tableModel.setValueAt(metaWorkflowSetting != null ? metaWorkflowSetting.getLinkValue("Operator") : "", row, 4);
        tableModel.setValueAt(metaWorkflowSetting != null ? metaWorkflowSetting.getLinkKey("Operator") : "", row, 6);
        tableModel.setValueAt(App.t("人员字段"), row, 3);
        row = tableModel.insertRow(-1, true);
        tableModel.setValueAt(App.t("人员字典"), row, 0);
        tableModel.setValueAt(metaWorkflowSetting != null ? metaWorkflowSetting.getValue("Person") : "", row, 1);
        tableModel.setValueAt(metaWorkflowSetting != null ? metaWorkflowSetting.getLinkValue("Person") : "", row, 4);
        tableModel.setValueAt(metaWorkflowSetting != null ? metaWorkflowSetting.getLinkKey("Person") : "", row, 6);
        tableModel.setValueAt(App.t("组织机构字段"), row, 3);
        row = tableModel.insertRow(-1, true);
        tableModel.setValueAt(App.t("组织机构字典"), row, 0);
        tableModel.setValueAt(metaWorkflowSetting != null ? metaWorkflowSetting.getValue("Organization") : "", row, 1);
        tableModel.setValueAt(metaWorkflowSetting != null ? metaWorkflowSetting.getLinkValue("Organization") : "", row, 4);
        tableModel.setValueAt(metaWorkflowSetting != null ? metaWorkflowSetting.getLinkKey("Organization") : "", row, 6);
        tableModel.setValueAt(App.t("机构领导字段"), row, 3);

        // One 490-pixel content column between a 10-pixel margin and a growing filler; group rows
        // of 130, 80, 80 and 140 pixels alternate with 10-pixel gaps.
        setLayout(new FormLayout(
                "fill:10px:none,fill:490px:none,fill:0px:grow",
                "fill:10px:none,fill:130px:none,fill:10px:none,fill:80px:none,fill:10px:none,fill:80px:none,fill:10px:none,fill:140px:none,fill:10px:none,fill:140px:none,fill:0px:grow,fill:20px:none"));

        JPanel workflowEngineParamPanel = createGroupPanel("工作流引擎执行参数");
        JPanel processParamPanel = createGroupPanel("流程实例缓存参数");
        JPanel globalSettingPanel = createGroupPanel("流程全局设置");
        JPanel basicDictPanel = createGroupPanel("基础字典设置");
        // The four groups go in column 2 at rows 2, 4, 6 and 8, the group-sized rows of the layout
        // above.
        add(workflowEngineParamPanel, new CellConstraints(2, 2, 1, 1));
        add(processParamPanel, new CellConstraints(2, 4, 1, 1));
        add(globalSettingPanel, new CellConstraints(2, 6, 1, 1));
        add(basicDictPanel, new CellConstraints(2, 8, 1, 1));
        // 工作流引擎执行参数
        workflowEngineParamPanel.setLayout(new FormLayout(
                "fill:10px:none,fill:230px:none,fill:0px:grow,fill:10px:none",
                "fill:25px:none,fill:25px:none,fill:25px:none,fill:25px:none,fill:25px:none,fill:25px:none,fill:0px:grow"));
        // The check boxes sit in two columns: column 2 is fixed at 230 pixels and column 3 takes
        // the remaining width.
        workflowEngineParamPanel.add(this.useAcceptModeBox, new CellConstraints(2, 1, 1, 1));
        workflowEngineParamPanel.add(this.useRouteLockBox, new CellConstraints(2, 2, 1, 1));
        workflowEngineParamPanel.add(this.beginNodeWorkItemBox, new CellConstraints(3, 1, 1, 1));
        workflowEngineParamPanel.add(this.endNodeWorkItemBox, new CellConstraints(3, 2, 1, 1));
        workflowEngineParamPanel.add(this.autoRetrieveBox, new CellConstraints(2, 3, 1, 1));
        workflowEngineParamPanel.add(this.restartInstanceBox, new CellConstraints(3, 3, 1, 1));
        // 流程实例缓存参数
        processParamPanel
                .setLayout(new FormLayout(
                        "fill:10px:none,fill:90px:none,fill:4px:none,fill:66px:none,fill:4px:none,fill:50px:none,fill:30px:none,fill:90px:none,fill:4px:none,fill:120px:none,fill:0px:grow",
                        "fill:20px:none,fill:4px:none,fill:20px:none,fill:0px:grow"));
        processParamPanel.add(new JLabel("缓存数量上限："), new CellConstraints(2, 1, 1, 1));
        // The high size field spans columns 4 to 6, 66 + 4 + 50 = 120 pixels, matching the low
        // size field's 120-pixel column.
        processParamPanel.add(this.highSizeField, new CellConstraints(4, 1, 3, 1));
        processParamPanel.add(new JLabel("数量调整目标："), new CellConstraints(8, 1, 1, 1));
        processParamPanel.add(this.lowSizeField, new CellConstraints(10, 1, 1, 1));
        // This label spans columns 2 to 4, 90 + 4 + 66 = 160 pixels, so the interval field lands
        // in the 50-pixel column 6.
        processParamPanel.add(new JLabel("缓存清理最小间隔（分钟）："), new CellConstraints(2, 3, 3, 1));
        processParamPanel.add(this.minTimeField, new CellConstraints(6, 3, 1, 1));

        // 流程全局设置
        globalSettingPanel
                .setLayout(new FormLayout(
                        "fill:10px:none,fill:90px:none,fill:4px:none,fill:150px:none,fill:20px:none,fill:0px:grow",
                        "fill:20px:none,fill:4px:none,fill:20px:none,fill:0px:grow"));
        globalSettingPanel.add(new JLabel("流程启动条件："), new CellConstraints(2, 1, 1, 1));
        globalSettingPanel.add(this.startConditionField, new CellConstraints(4, 1, 1, 1));
        globalSettingPanel.add(this.startConditionButton, new CellConstraints(5, 1, 1, 1));
        globalSettingPanel.add(new JLabel("流程提交后事件"), new CellConstraints(2, 3, 1, 1));
        globalSettingPanel.add(this.postStartActionField, new CellConstraints(4, 3, 1, 1));
        globalSettingPanel.add(this.postStartActionButton, new CellConstraints(5, 3, 1, 1));
        // 基础字典设置
        basicDictPanel.setLayout(new FormLayout("fill:0px:grow", "fill:0px:grow"));
        // The grid's host component fills the whole single cell of the dictionary group.
        basicDictPanel.add(this.gridTable.toHostComponent(), new CellConstraints(1, 1, 1, 1));
    }

    /**
     * Gives each group an etched border with its title; the caller sets the layout afterwards.
     */
    private static JPanel createGroupPanel(String title) {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title));
        return panel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        BillMetaData oldMetaData = BillUIHelp.getBillMetaData();
        CurrentBillExpressionPara param = new CurrentBillExpressionPara(
                oldMetaData, "", null, BillDesignSetting
                        .getAllmenuResourceResolver());

        // The dialog's owner is the nearest enclosing window, which is null if the panel is not
        // yet in one.
        Window parent = (Window) SwingUtilities.getAncestorOfClass(
                Window.class, this);
        try {
            // The dialog starts from the start condition text when that button fired; any other
            // source seeds it with the post-start action text.
            String oldformula = event.getSource() == this.startConditionButton ? this.startConditionField
                    .getText()
                    : this.postStartActionField.getText();
            ExpressionInputDialog dialog = new ExpressionInputDialog(parent,
                    oldformula, param);
            // If the dialog is not confirmed, both fields are left unchanged.
            if (!dialog.isAffirm()) {
                return;
            }
            String expression = dialog.getExpression();
            if (event.getSource() == this.startConditionButton) {
                this.startConditionField.setText(expression);
            } else if (event.getSource() == this.postStartActionButton) {
                this.postStartActionField.setText(expression);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
