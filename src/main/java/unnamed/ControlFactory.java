/*
 * Builds bill-form controls and places them on a form panel. createControl derives a column name
 * and caption, creates a hosted control unit and its metadata field bound to the linked table,
 * optionally adds an inner label one column to the left, then rebuilds and refreshes the panel
 * layout. addControl2 re-adds an existing control at the position stored on that control. Both
 * methods cast the panel to BillFormPanel, so they need that concrete class.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.ControlInitSetting;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.type.IUnitFactory;
import com.vellelia.myerp.billform.type.UnitFactory;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIInnerLabel;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;

public final class ControlFactory
{
  /**
   * Returns null and changes nothing when the control type is etUNKNOWN; otherwise it returns the
   * new control, already added to the panel. A null or empty key gets a new field name from the
   * form, and a null or empty value makes both the control and its field fall back to the unit
   * type's design caption.
   */
  public static IBillFormControl createControl(BillForm billForm, ControlInfo controlInfo, IBillFormPanel panel, int top, int left, int rowSpan, int columnSpan, BillMetaLinkedTable linkedTable)
  {
    ControlUnit control = null;
    IUnitFactory factory = UnitFactory.getInstance();
    if (controlInfo.controlType != EControlType.etUNKNOWN)
    {
      IUnitType unitType = factory.newUnitType2(controlInfo.controlType, false, false, true, true);
      BillFormPanel formPanel = (BillFormPanel)panel;
      String columnName = controlInfo.key;
      if ((columnName == null) || (columnName.isEmpty())) {
        columnName = billForm.getNewFieldName();
      }
      control = new HostedControlUnit(columnName, unitType, billForm.getInternalBillFormListener(), false);
      if ((controlInfo.value == null) || (controlInfo.value.isEmpty()))
        control.setInitCaption(unitType.getDesignInitCaption());
      else {
        control.setInitCaption(controlInfo.value);
      }
      formPanel.addControl(top, left, rowSpan, columnSpan, control);

      EControlType controlType = controlInfo.controlType;
      BillMetaField field = ControlInitSetting.getInstance().createControlField(columnName, controlType);
      field.setParentItem(linkedTable);
      if ((controlInfo.value == null) || (controlInfo.value.isEmpty())) {
        field.Caption = unitType.getDesignInitCaption();
      }
      else {
        field.Caption = controlInfo.value;
      }

      // When the linked table's property item 1 is not marked for database update, any field that
      // would be stored is moved to location 2; only a positive location then gets a DB column
      // name.
      if ((linkedTable.GetTableCount() > 0) && (!linkedTable.getTablePropItem(1).ForUpdateDB))
      {
        if (field.getDBLocation() > 0) {
          field.setDBLocation(2);
        }
      }
      if (field.getDBLocation() > 0) {
        field.DBColumnName = columnName;
      }
      if (linkedTable.TableType == EBillTableType.ebttReport)
      {
        field.getUICommon().EnabledWhen = "false";
      }

      // the first field type that is not an ID type
      for (EBillFieldType tempType : control.getType().getControlFieldType()) {
        // If every listed type is an ID type, the field keeps the type that createControlField
        // gave it.
        if ((tempType != EBillFieldType.ebftBillID) && (tempType != EBillFieldType.ebftBillDtlID))
        {
          field.FieldType = tempType;
          break;
        }
      }

      control.setRelationMetaField(field);

      if (unitType.isSupportInnerLabel()) {
        LabelUnitType labelType = (LabelUnitType)factory.newUnitType(EControlType.etLABEL, EBillFieldType.ebftVarchar, false, false, true, true, null);

        ControlUnit labelControl = new HostedControlUnit(columnName + "_InnerLabel", labelType, billForm.getInternalBillFormListener(), false);

        // Unlike the main control, the label falls back to the column name, not the design
        // caption.
        if ((controlInfo.value == null) || (controlInfo.value.isEmpty()))
          labelControl.setInitCaption(columnName);
        else {
          labelControl.setInitCaption(controlInfo.value);
        }
        labelControl.setBuddyControl(true);
        control.setInnerLabel(labelControl);
        labelControl.setMajorControl(control);

        BillMetaUIInnerLabel labelField = new BillMetaUIInnerLabel(null);
        labelControl.setRelationMetaField(labelField);

        // The label goes one column left of the control, so left 3 gives column 2; a left of 0 or
        // less puts it in column 1.
        panel.addControl(top, (left > 0 ? left - 1 : 1), 1, 1, labelControl);
      }

      formPanel.rebuildLayout();
      formPanel.refreshLayout();
    }

    return control;
  }

  public static void addControl2(IBillFormPanel panel, IBillFormControl control)
  {
    BillFormPanel formPanel = (BillFormPanel)panel;
    // Uses updateLayout where createControl uses rebuildLayout.
    formPanel.addControl(control.getTop(), control.getLeft(), control.getRowSpan(), control.getColumnSpan(), control);

    formPanel.updateLayout();
    formPanel.refreshLayout();
  }
}
