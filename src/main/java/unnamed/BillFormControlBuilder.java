/*
 * Creates design-time controls on a bill form panel and ties each one to a new meta field.
 * createControl turns a ControlInfo into a unit type and a HostedControlUnit at the given cell.
 * When the type supports one, it also adds an inner label one column to the left.
 * createControlField fills in the field's caption, database location, column name, enabled rule
 * and field type. addControl3 places a control that already exists. Both public methods cast the
 * panel to BillFormPanel and finish by laying out and refreshing the view.
 */
package unnamed;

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

public final class BillFormControlBuilder {
	public static IBillFormControl createControl(BillForm form, ControlInfo rtc, IBillFormPanel panel, int top, int left, int row, int column, BillMetaLinkedTable linkedTable) {
		IUnitFactory type = UnitFactory.getInstance();
		// Unknown control types produce no control, and null is returned before anything is added
		// to the panel.
		if (rtc.controlType == EControlType.etUNKNOWN) {
			return null;
		}
		IUnitType pt = type.newUnitType2(rtc.controlType, false, false, true, true);

		BillFormPanel gpl = (BillFormPanel) panel;

		String key = rtc.key;
		// A missing key is replaced by a new field name from the form. That key then names the
		// control, its inner label and, for database fields, the column.
		if (key == null || key.isEmpty()) {
			key = form.getNewFieldName();
		}
		ControlUnit cu = new HostedControlUnit(key, pt, form.getInternalBillFormListener(), false);

		// The caption falls back to the unit type's design caption when the ControlInfo carries no
		// value.
		if (rtc.value == null || rtc.value.isEmpty()) {
			cu.setInitCaption(pt.getDesignInitCaption());
		} else {
			cu.setInitCaption(rtc.value);
		}

		gpl.addControl(top, left, row, column, cu);

		cu.setRelationMetaField(createControlField(form, rtc, cu, key, pt, linkedTable));

		if (pt.isSupportInnerLabel()) {
			// The inner label's caption falls back to the key, not to the type caption. Its id is
			// the key plus _InnerLabel.
			pt = (LabelUnitType) type.newUnitType(EControlType.etLABEL, EBillFieldType.ebftVarchar, false, false, true, true, null);

			ControlUnit label = new HostedControlUnit(key + "_InnerLabel", pt, form.getInternalBillFormListener(), false);
			if (rtc.value == null || rtc.value.isEmpty()) {
				label.setInitCaption(key);
			} else {
				label.setInitCaption(rtc.value);
			}

			label.setBuddyControl(true);
			cu.setInnerLabel(label);
			label.setMajorControl(cu);

			label.setRelationMetaField(new BillMetaUIInnerLabel(null));
			// The label goes one column left of the control. Example: left 3 puts it at column 2,
			// and left 0 puts it at column 1.
			panel.addControl(top, (left > 0 ? left - 1 : 1), 1, 1, label);
		}

		gpl.rebuildLayout();
		gpl.refreshView();

		return cu;
	}

	private static BillMetaField createControlField(BillForm form, ControlInfo rtc, ControlUnit cu, String key, IUnitType pt, BillMetaLinkedTable linkedTable) {
		ControlInitSettings cis = ControlInitSettings.getInstance();
		EControlType controlType = rtc.controlType;
		BillMetaField field = cis.createControlField(key, controlType);
		
		if (rtc.value == null || rtc.value.isEmpty()) {
			field.Caption = pt.getDesignInitCaption();
		} else {
			field.Caption = rtc.value;
		}
			
		// If the first linked table (index 1) is not for DB update, a database-backed field is
		// moved to location 2. Fields at location 0 stay off the database and get no column name.
		if (linkedTable.GetTableCount() > 0 && !linkedTable.getTablePropItem(1).ForUpdateDB && field.getDBLocation() > 0) {
			field.setDBLocation(2);
		}

		if (field.getDBLocation() > 0) {
			field.DBColumnName = key;
		}

		// Fields on report tables get an enabled rule of "false".
		if (linkedTable.TableType == EBillTableType.ebttReport) {
			field.getUICommon().EnabledWhen = "false";
		}
		
		java.util.List<EBillFieldType> types = cu.getType().getControlFieldType();
		// The field takes the first control field type that is neither a bill ID nor a bill detail
		// ID. If every listed type is one of those, FieldType keeps the value createControlField
		// gave it.
		for (EBillFieldType typei : types) {
			if (typei != EBillFieldType.ebftBillID && typei != EBillFieldType.ebftBillDtlID) {
				field.FieldType = typei;
				break;
			}
		}
		return field;
	}

	public static void addControl3(IBillFormPanel panel, IBillFormControl defineControl) {
		BillFormPanel gpl = (BillFormPanel) panel;
		// The control's own top, left and spans choose its cell. This path calls updateLayout,
		// where createControl calls rebuildLayout.
		gpl.addControl(defineControl.getTop(), defineControl.getLeft(), defineControl.getRowSpan(), defineControl.getColumnSpan(), defineControl);
		gpl.updateLayout();
		gpl.refreshView();
	}
}
