/*
 * Shows three tabbed panels and, on save, writes their contents into bill metadata and the
 * WorkFlowMgt table configuration. save works in three stages, and each stage fetches the metadata
 * again through DesignerConfigUtil. The first stage stores the parameter settings and the role,
 * operator, person and organization grid. The second rebuilds the field list of the table, and the
 * third stores the event triggers. The first and third stages run only when checkConfigUnmodified
 * returns true, while the table stage always runs.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaMgtFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaWorkflowSetting;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;
import com.vellelia.myerp.workflow.common.WorkFlowDics;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.uiclient.designer.MetaDataHelper;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public final class WorkflowSettingsPane
extends JPanel
implements IDesignPane {
    private WorkflowSettingPanel paramPanel = null;
    private WorkflowFieldPanel fieldMappingPanel = null;
    private WorkflowTriggerPanel eventPanel = null;
    private JTabbedPane tabbedPane = null;

    public WorkflowSettingsPane() {
        this.paramPanel = new WorkflowSettingPanel();
        this.fieldMappingPanel = new WorkflowFieldPanel();
        this.eventPanel = new WorkflowTriggerPanel();
        this.tabbedPane = new JTabbedPane();
        // The first two tabs are wrapped in scroll panes; the event panel is added directly.
        this.tabbedPane.addTab(App.t("\u6267\u884c\u53c2\u6570\u8bbe\u7f6e"), new JScrollPane(this.paramPanel));
        this.tabbedPane.addTab(App.t("\u5de5\u4f5c\u6d41\u8fc1\u79fb\u8868\u5b57\u6bb5\u8bbe\u7f6e"), new JScrollPane(this.fieldMappingPanel));
        this.tabbedPane.addTab(App.t("\u6d41\u7a0b\u4e8b\u4ef6\u8bbe\u7f6e"), this.eventPanel);
        // A single growing cell lets the tabbed pane fill the whole panel.
        this.setLayout(new FormLayout("fill:0px:grow", "fill:0px:grow"));
        this.add(this.tabbedPane, new CellConstraints(1, 1, 1, 1));
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void copy() {
    }

    @Override
    public final void cut() {
    }

    @Override
    public final void doCmd(int cmdID) {
    }

    @Override
    public final void endEdit() {
    }

    @Override
    public final void fireIsViewPropertyChanged(String source, String propertyName, boolean isModelChange) {
    }

    @Override
    public final int getActiveToolID() {
        return 0;
    }

    @Override
    public final JComponent getComponent() {
        return null;
    }

    @Override
    public final String getKey() {
        return null;
    }

    @Override
    public final Component getSourcePanel() {
        return null;
    }

    @Override
    public final Component getToolPane(int toolType) {
        return null;
    }

    @Override
    public final String getTooltip() {
        return null;
    }

    @Override
    public final Component toComponent() {
        return this;
    }

    @Override
    public final void paste() {
    }

    @Override
    public final void redo() {
    }

    @Override
    public final void resetStatus() {
    }

    @Override
    public final void setConfigChangedListener(IConfigChangedListener listener) {
    }

    @Override
    public final void togglePropPane() {
    }

    @Override
    public final void undo() {
    }

    @Override
    public final void update() {
    }

    @Override
    public final boolean isModified() {
        return false;
    }

    /**
     * Always returns true. Problems either leave the method as exceptions, such as a
     * NumberFormatException from Integer.parseInt when a numeric field holds non-numeric text, or
     * are printed and passed over, as with the reload request and saveTableConfig.
     */
    @Override
    public final boolean save() {
        WorkflowSettingPanel workflowSettingPanel = this.paramPanel;
        BillMetaData meta = DesignerConfigUtil.getMetaDataForSave("");
        // When this check returns false the whole parameter stage is skipped, including the grid
        // save and the reload request below.
        if (DesignerConfigUtil.checkConfigUnmodified("")) {
            BillMetaWorkflowSetting setting = meta.getWorkflowSetting();
            setting.setUseAccpetMode(workflowSettingPanel.useAcceptModeBox.isSelected());
            setting.setUseRouteLock(workflowSettingPanel.useRouteLockBox.isSelected());
            setting.setMinTime(Integer.parseInt(workflowSettingPanel.minTimeField.getText()));
            setting.setLowSize(Integer.parseInt(workflowSettingPanel.lowSizeField.getText()));
            setting.setHighSize(Integer.parseInt(workflowSettingPanel.highSizeField.getText()));
            setting.setStartCondition(workflowSettingPanel.startConditionField.getText());
            setting.setPostStartUIAction(workflowSettingPanel.postStartActionField.getText());
            setting.setBeginNodeCreateWorkItem(workflowSettingPanel.beginNodeWorkItemBox.isSelected());
            setting.setEndNodeCreateWorkItem(workflowSettingPanel.endNodeWorkItemBox.isSelected());
            setting.setAutoRetrieveWorkItem(workflowSettingPanel.autoRetrieveBox.isSelected());
            setting.setReStartInstance4BeginNode(workflowSettingPanel.restartInstanceBox.isSelected());
            meta.setWorkflowSetting(setting);
            String billKey = meta.getConfigNameByBillKey("WorkFlowMgt");
            DesignerConfigUtil.saveBillMeta(billKey, meta);
            // Copies the saved setting into the metadata object BillUIHelp returns, so that object
            // holds the same values as the one just saved.
            BillMetaData inUseMeta = BillUIHelp.getBillMetaData();
            inUseMeta.getWorkflowSetting().copyFrom(setting);
            WorkflowSettingPanel workflowParaSettingPanel = this.paramPanel;
            // Metadata is fetched and checked again before the grid values are applied to it.
            meta = DesignerConfigUtil.getMetaDataForSave("");
            if (DesignerConfigUtil.checkConfigUnmodified("")) {
                billKey = meta.getConfigNameByBillKey("WorkFlowMgt");
                DesignerConfigUtil.saveBillMeta(billKey, meta);
                BillMetaWorkflowSetting workflowSetting = meta.getWorkflowSetting();
                if (workflowSetting == null) {
                    workflowSetting = new BillMetaWorkflowSetting(meta);
                    meta.setWorkflowSetting(workflowSetting);
                }
                // Rows 1 to 4 hold role, operator, person and organization. Column 1 is the value,
                // column 4 the related entry and column 6 its key, and each cell is cast to
                // String.
                BillFormTableModel2 model = workflowParaSettingPanel.gridTable.getModel();
                String RoleValue = (String)model.getValueAt(1, 1);
                String OperatorValue = (String)model.getValueAt(2, 1);
                String PersonValue = (String)model.getValueAt(3, 1);
                String OrganazationValue = (String)model.getValueAt(4, 1);
                String RoleInRole = (String)model.getValueAt(1, 4);
                String OperatorInOperator = (String)model.getValueAt(2, 4);
                String PersonInPerson = (String)model.getValueAt(3, 4);
                String LeaderInOrganazation = (String)model.getValueAt(4, 4);
                String RoleInRoleKey = (String)model.getValueAt(1, 6);
                String OperatorInOperatorKey = (String)model.getValueAt(2, 6);
                String PersonInPersonKey = (String)model.getValueAt(3, 6);
                String LeaderInOrganazationKey = (String)model.getValueAt(4, 6);
                workflowSetting.Remove("Role");
                workflowSetting.Remove("Operator");
                workflowSetting.Remove("Person");
                workflowSetting.Remove("Organization");
                workflowSetting.addValue("Role", RoleValue, RoleInRoleKey, RoleInRole);
                // The static WorkFlowDics fields are set alongside the setting, so code in this
                // process that reads them sees the new values at once.
                WorkFlowDics.ROLE = RoleValue;
                WorkFlowDics.OPERATOR_IN_ROLE = RoleInRole;
                WorkFlowDics.OPERATOR_IN_ROLE_KEY = RoleInRoleKey;
                workflowSetting.addValue("Operator", OperatorValue, OperatorInOperatorKey, OperatorInOperator);
                WorkFlowDics.OPERATOR = OperatorValue;
                WorkFlowDics.PERSON_IN_OPERATOR = OperatorInOperator;
                WorkFlowDics.PERSON_IN_OPERATOR_KEY = OperatorInOperatorKey;
                workflowSetting.addValue("Person", PersonValue, PersonInPersonKey, PersonInPerson);
                WorkFlowDics.PERSON = PersonValue;
                WorkFlowDics.ORGANIZATION_IN_PERSON = PersonInPerson;
                WorkFlowDics.ORGANIZATION_IN_PERSON_KEY = PersonInPersonKey;
                workflowSetting.addValue("Organization", OrganazationValue, LeaderInOrganazationKey, LeaderInOrganazation);
                WorkFlowDics.ORGANIZATION = OrganazationValue;
                WorkFlowDics.LEADER_IN_ORGANIZATION = LeaderInOrganazation;
                WorkFlowDics.LEADER_IN_ORGANIZATION_KEY = LeaderInOrganazationKey;
                meta.setWorkflowSetting(workflowSetting);
                String workflowKey = meta.getConfigNameByBillKey("WorkFlowMgt");
                DesignerConfigUtil.saveBillMeta(workflowKey, meta);
            }
            // Asks the workflow service to reload its settings; a failure is only printed, so the
            // save still reports success.
            WorkflowDocument workflowDoc = new WorkflowDocument();
            workflowDoc.setCmdID(WorkflowDocument.reloadWFSettingCmd);
            try {
                BKMWorkflowRequest.invokeService(workflowDoc, App.getEnv(null));
            }
            catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        WorkflowFieldPanel workflowFieldSettingPanel = this.fieldMappingPanel;
        BillFormTableModel2 model2 = workflowFieldSettingPanel.grid.getModel();
        // The field list is rebuilt from scratch on each save. After Clear, InstanceID is added
        // first as an int primary key, then one field per grid row.
        BillMetaLinkedTable table = MetaDataHelper.getMetaTable("WorkFlowMgt");
        if (table.Key == null || table.Key.isEmpty()) {
            table.Key = "WorkFlowMgt";
        }
        table.MetaFields.Clear();
        BillMetaField field0 = new BillMetaField();
        field0.Key = "InstanceID";
        field0.setDBLocation(1);
        field0.DBColumnName = "InstanceID";
        field0.FieldType = EBillFieldType.ebftInt;
        field0.IsPrimary = true;
        table.MetaFields.Add(field0);
        // Reading starts at row 1, so row 0 of the grid is never read. A row is skipped when its
        // key is empty or equals InstanceID in any case, so the primary key is never added twice.
        for (int i = 1; i < workflowFieldSettingPanel.grid.getRowCount(); ++i) {
            BillMetaField field;
            Object key = model2.getValueAt(i, 0);
            if (key == null || key.toString().isEmpty() || "InstanceID".equalsIgnoreCase(key.toString())) continue;
            field = new BillMetaField();
            field.Key = key.toString();
            field.setDBLocation(1);
            field.DBColumnName = key.toString();
            // Varchar fields get length 255, and decimal fields get precision 16 with scale 4;
            // other types keep BillMetaField's defaults. Column 1 must be non-null, since toString
            // is called on it.
            field.FieldType = EBillFieldType.parse(model2.getValueAt(i, 1).toString());
            if (field.FieldType == EBillFieldType.ebftVarchar) {
                field.CharLen = 255;
            } else if (field.FieldType == EBillFieldType.ebftDecimal) {
                field.DecPrecision = 16;
                field.DecScale = 4;
            }
            table.MetaFields.Add(field);
        }
        // When either collection is empty, one entry is added, so the saved table config never
        // carries an empty management field list or bill management list.
        if (table.MgtFields == null) {
            table.MgtFields = new BillMetaMgtFieldCollection();
        }
        if (table.MgtFields.Count() == 0) {
            BillMetaMgtField mgtField = new BillMetaMgtField();
            mgtField.Key = "UselessRandomKey";
            table.MgtFields.Add(mgtField);
        }
        if (table.MetaBillMgts == null) {
            table.MetaBillMgts = new BillMetaBillMgtCollection();
        }
        if (table.MetaBillMgts.Count() == 0) {
            BillMetaBillMgt billMgt = new BillMetaBillMgt();
            billMgt.Key = "AnotherUselessRandomKey";
            billMgt.PrimeTableIndex = 1;
            billMgt.SrcBillKey = "SrcBillKey";
            table.MetaBillMgts.Add(billMgt);
        }
        // A failure here is printed and the method goes on to the event stage.
        try {
            DesignerConfigUtil.saveTableConfig(table, false);
        }
        catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        meta = DesignerConfigUtil.getMetaDataForSave("");
        if (DesignerConfigUtil.checkConfigUnmodified("")) {
            String billKey = meta.getConfigNameByBillKey("WorkFlowMgt");
            DesignerConfigUtil.saveBillMeta(billKey, meta);
            BillMetaWorkflowSetting workflowSetting = meta.getWorkflowSetting();
            if (workflowSetting == null) {
                workflowSetting = new BillMetaWorkflowSetting(meta);
                meta.setWorkflowSetting(workflowSetting);
            }
            // Event grid rows 1 to 9, column 1, map in order to the nine trigger and
            // default-action settings, and VariantConvertor turns each cell into a string.
            workflowSetting.setPostCreateWorkItemTrigger(VariantConvertor.toString(this.eventPanel.gridModel.getValueAt(1, 1)));
            workflowSetting.setPostFinishWorkItemTrigger(VariantConvertor.toString(this.eventPanel.gridModel.getValueAt(2, 1)));
            workflowSetting.setWorkflowPreProcessClass(VariantConvertor.toString(this.eventPanel.gridModel.getValueAt(3, 1)));
            workflowSetting.setDefaultAuditAction(VariantConvertor.toString(this.eventPanel.gridModel.getValueAt(4, 1)));
            workflowSetting.setDefaultDecisionTaskAction(VariantConvertor.toString(this.eventPanel.gridModel.getValueAt(5, 1)));
            workflowSetting.setDefaultDataMapAction(VariantConvertor.toString(this.eventPanel.gridModel.getValueAt(6, 1)));
            workflowSetting.setDefaultVoteTaskAction(VariantConvertor.toString(this.eventPanel.gridModel.getValueAt(7, 1)));
            workflowSetting.setDefaultAuditJudge(VariantConvertor.toString(this.eventPanel.gridModel.getValueAt(8, 1)));
            workflowSetting.setDefaultDecisionTaskJudge(VariantConvertor.toString(this.eventPanel.gridModel.getValueAt(9, 1)));
            meta.setWorkflowSetting(workflowSetting);
            billKey = meta.getConfigNameByBillKey("WorkFlowMgt");
            DesignerConfigUtil.saveBillMeta(billKey, meta);
            // As in the first stage, the in-use metadata receives a copy of the updated setting.
            BillMetaData inUseMeta = BillUIHelp.getBillMetaData();
            inUseMeta.getWorkflowSetting().copyFrom(workflowSetting);
        }
        return true;
    }

}
