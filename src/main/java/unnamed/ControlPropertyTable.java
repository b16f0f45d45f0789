/*
 * A property table for the form controls currently selected. update keeps the non-grid controls
 * from a selection model, then rebuild works out the properties every distinct control type
 * shares. It adds extras based on the field type and on condition tables, and files each property
 * under one of four foldable title groups. It then sets up option lists and read-only cells, and
 * fills in the values all controls agree on. The fold state of each group (COMMON, CONTROL, FORUI,
 * OTHERS) is read before the table is cleared and reapplied afterwards. Table metadata, dictionary
 * items and data sources come from callBack.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IPropPane;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.struct.PropListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;

public final class ControlPropertyTable extends PropertyTable implements
		IPropPane
{
	public IPropertyCallBack callBack = null;
	/**
	 * Holds the non-grid controls from the last update. The first one seeds the property set, and
	 * the count decides whether properties such as key and dbColumnName are offered.
	 */
	ArrayList controls = new ArrayList();
	/**
	 * addProperty fills these four group lists by the property's getDataType, values 0 to 3.
	 * allProps keeps every accepted property in order and drives applyEditability and fillValues.
	 */
	private ArrayList commonProps = new ArrayList();
	private ArrayList uiProps = new ArrayList();
	private ArrayList controlProps = new ArrayList();
	private ArrayList otherProps = new ArrayList();
	private ArrayList allProps = new ArrayList();
	/**
	 * Fold flags passed to setTitleFolding. COMMON and CONTROL start as false, FORUI and OTHERS as
	 * true.
	 */
	private HashMap foldStates = new HashMap();

	/**
	 * Set to false only while refresh() runs rebuild, and true at all other times.
	 */
	boolean refreshing = true;

	public ControlPropertyTable(IPropertyCallBack callBack)
	{
		this.callBack = callBack;
		this.addPropListener(new PropertyTableListener3(this));
		this.foldStates.put("COMMON", false);
		this.foldStates.put("CONTROL", false);
		this.foldStates.put("FORUI", true);
		this.foldStates.put("OTHERS", true);
	}

	@Override
	public final JComponent toComponent()
	{
		return this;
	}

	@Override
	public final void update(final Object model)
	{
		// The list is cleared first, so a null model leaves an empty table after rebuild.
		this.controls.clear();
		if (model != null)
		{
			final BaseBillFormSelectionModel selection = (BaseBillFormSelectionModel) model;
			final Iterator ite = selection.iterator();
			while (ite.hasNext())
			{
				final IBillFormControl ctrl = (IBillFormControl) ite.next();
				if (!ctrl.isGrid())
				{
					this.controls.add(ctrl);
				}
			}
		}
		this.rebuild();
	}

	@Override
	public final void refresh()
	{
		this.refreshing = false;
		this.rebuild();
		this.refreshing = true;
	}

	private void rebuild()
	{
		// Fold states are read back only when rows exist, so the first rebuild keeps the
		// constructor defaults.
		if (this.getRowCount() > 0)
		{
			this.foldStates.put("COMMON", this.isRowFlod("COMMON"));
			this.foldStates.put("CONTROL",
					this.isRowFlod("CONTROL"));
			this.foldStates.put("FORUI", this.isRowFlod("FORUI"));
			this.foldStates.put("OTHERS", this.isRowFlod("OTHERS"));
		}
		super.clear();
		this.allProps.clear();
		this.commonProps.clear();
		this.uiProps.clear();
		this.controlProps.clear();
		this.otherProps.clear();
		// With no controls, the group lists stay empty, but editability, values and folding are
		// still applied below.
		if (this.controls != null && this.controls.size() != 0)
		{
			final IBillFormControl ctrl = (IBillFormControl) this.controls
					.get(0);
			final ArrayList intersectProps = new ArrayList();
			ArrayList combinedProps;
			// intersectProps records control types already merged, so each type is intersected
			// once; for example, two text boxes and a checkbox need only one intersection. Buddy
			// controls are never recorded, so each one is intersected with the base properties
			// again, which changes nothing after the first time.
			if (ctrl.isBuddyControl())
			{
				combinedProps = ControlPropertyUtil.getBaseProperties();
			}
			else
			{
				combinedProps = ControlPropertyUtil.getCombinedProperties(ctrl
						.getType());
				intersectProps.add(ctrl.getType().getControlType());
			}
			// keep only the properties shared by every selected control type
			final Iterator ite = this.controls.iterator();
			while (ite.hasNext())
			{
				IBillFormControl otherCtrl = (IBillFormControl) ite.next();
				if (!intersectProps.contains(otherCtrl.getType().getControlType()))
				{
					ArrayList properties = null;
					if (otherCtrl.isBuddyControl())
					{
						properties = ControlPropertyUtil.getBaseProperties();
					}
					else
					{
						properties = ControlPropertyUtil
								.getCombinedProperties(otherCtrl.getType());
						intersectProps.add(otherCtrl.getType().getControlType());
					}
					combinedProps = intersect(combinedProps, properties);
				}
			}

			final Iterator propIte = combinedProps.iterator();
			while (propIte.hasNext())
			{
				this
						.addProperty((EControlProperty) propIte.next());
			}
			// bft stays null unless every control reports the same non-blank field type.
			final Object fieldType = commonValue(this.controls,
					EControlProperty.fieldType);
			EBillFieldType bft = null;
			if (!StringUtil.isBlankOrStrNull(fieldType))
			{
				bft = EBillFieldType.parse(fieldType.toString());
			}
			// Varchar and Attachment fields get a length property; Decimal fields get precision,
			// scale and rounding mode.
			if (bft == EBillFieldType.ebftVarchar
					|| bft == EBillFieldType.ebftAttachment)
			{
				this.addProperty(EControlProperty.charLen);
			}
			else if (bft == EBillFieldType.ebftDecimal)
			{
				this.addProperty(EControlProperty.decPrecision);
				this.addProperty(EControlProperty.decScale);
				this.addProperty(EControlProperty.roundingMode);
			}
			// Condition tables are MultiBill tables whose key starts with "Cond_", matched with
			// case.
			final EBillTableType tt = this.callBack.getMetaTable().TableType;
			if (tt == EBillTableType.ebttMultiBill
					&& this.callBack.getMetaTable().Key
							.startsWith("Cond_"))
			{
				this.addProperty(EControlProperty.condDefaultSign);
				this.addProperty(EControlProperty.useUserCfg);
				// singleCond is offered only for item-ID field types.
				if (bft == EBillFieldType.ebftItemID
						|| bft == EBillFieldType.ebftMultiItemID
						|| bft == EBillFieldType.ebftDynamicItemID)
				{
					this.addProperty(EControlProperty.singleCond);
				}
			}
			// Title rows are added after all addProperty calls, because addTitleRows reads the
			// filled group lists.
			this.addTitleRows();
		}
		this.applyEditability();
		this.fillValues();
		this.setTitleFolding("COMMON", (Boolean) this.foldStates.get("COMMON"));
		this.setTitleFolding("CONTROL", (Boolean) this.foldStates.get("CONTROL"));
		this.setTitleFolding("FORUI", (Boolean) this.foldStates.get("FORUI"));
		this.setTitleFolding("OTHERS", (Boolean) this.foldStates.get("OTHERS"));
	}

	private void fillValues()
	{
		final Iterator iterator = this.allProps.iterator();
		while (iterator.hasNext())
		{
			final EControlProperty pt = (EControlProperty) iterator.next();
			final EControlProperty ept = pt;
			final Object otherValue = commonValue(this.controls, ept);
			this.setCellValueAt(ept.toString(), otherValue);
		}
	}

	// value of the property shared by all controls, or null when they differ
	private static Object commonValue(final ArrayList controls,
			final EControlProperty pt)
	{
		// With one control, its value is returned even if null. With more, a null first value
		// gives null. For example, values "A","A" give "A", and "A","B" give null.
		if (controls != null && controls.size() > 0)
		{
			Object prop = null;
			Iterator iterator = null;
			iterator = controls.iterator();
			if (iterator.hasNext())
			{
				prop = ControlPropertyAccessor.getControlProperty(
						(IBillFormControl) iterator.next(), pt);
			}
			while (iterator.hasNext())
			{
				final IBillFormControl cprop = (IBillFormControl) iterator
						.next();
				final Object otherValue = ControlPropertyAccessor
						.getControlProperty(cprop, pt);

				// The comparison uses the first control's value's equals method.
				if (prop == null || !prop.equals(otherValue))
				{
					return null;
				}
			}
			return prop;
		}
		return null;
	}

	private void applyEditability()
	{
		final Iterator ite = this.allProps.iterator();
		while (ite.hasNext())
		{
			EControlProperty prop = (EControlProperty) ite.next();
			final EControlProperty ptp = prop;
			// key is made read-only when several controls are selected.
			if (ptp == EControlProperty.key && this.controls.size() > 1)
			{
				this.setCellEditable(ptp.toString(), false);
			}
			else if (ptp == EControlProperty.epItemKey)
			{
				// The dictionary items become the options, with no value selected.
				this.setCellValueAt(ptp.toString(), this.callBack
						.getAllDictionaryItem(), null);
			}
			else if (ptp == EControlProperty.dbLocation)
			{
				// The options count up from the data-source tables. For example, with 2 tables
				// they are "0" for no source, "1", "2", and "3" for new, and the first option is
				// the default.
				final int amount = this.callBack.getDataSourceModel().getTableCount();
				final ArrayList properties = new ArrayList();
				properties.add(new PropListItem("0", "无数据源"));
				for (int i = 1; i <= amount; i++)
				{
					properties.add(new PropListItem(i + "", "第" + i + "张表"));
				}
				properties.add(new PropListItem((amount + 1) + "", "*新增*"));
				final PropListItem[] items = (PropListItem[]) properties
						.toArray(new PropListItem[0]);
				this.setCellValueAt(ptp.toString(), items, items[0]);
			}
			else if (ptp == EControlProperty.fieldType)
			{
				this.setCellValueAt(ptp.toString(), buildTypeOptions(this.controls),
						null);
			}
			else if (ptp == EControlProperty.dbColumnName)
			{
				// The dbColumnName options depend on the shared dbLocation value, so they are
				// loaded here.
				this.loadDataSourceFields();
			}
		}
		final Iterator ctrlIte = this.controls.iterator();

		while (ctrlIte.hasNext())
		{
			final IBillFormControl ctrl = (IBillFormControl) ctrlIte.next();
			final int controlType = ctrl.getType().getTypeEnumValue();
			if (controlType == 7)
			{
				this.setCellEditable(EControlProperty.epEnabledWhen
						.toString(), false);
			}
			// If any selected control has one of these type enum values, queryField becomes
			// read-only for the whole selection.
			if (controlType == 7 || controlType == 2 || controlType == 17
					|| controlType == 20 || controlType == 23
					|| controlType == 22 || controlType == 28
					|| controlType == 26)
			{
				this.setCellEditable(EControlProperty.queryField
						.toString(), false);
			}
		}

	}

	/**
	 * Nothing is set when the controls disagree on dbLocation, because commonValue returns null.
	 */
	private void loadDataSourceFields()
	{
		final ArrayList labels = new ArrayList();
		final Object value = commonValue(this.controls,
				EControlProperty.dbLocation);
		if (value != null)
		{
			// the stored location is 1-based, 0 means no data source
			final int sno = VariantConvertor.toInt(value) - 1;
			final int sourceCount = this.callBack.getDataSourceModel()
					.getTableCount();
			// Out-of-range locations clear the field list. For example, location 0 gives sno -1,
			// and location 3 with 2 tables (the new-table option) gives sno 2, which is not below
			// 2.
			if (sno < 0 || sno >= sourceCount)
			{
				this.setCellConfigDataAt(EControlProperty.dbColumnName
						.toString(), null);
			}
			else
			{
				final TableFieldCollector source = this.callBack
						.getDataSourceModel().getFieldCollector(sno);
				final int fieldCount = source.columns.size();
				// A first empty-key entry lets the user pick no field. Each column then shows its
				// key, a space and its caption.
				labels.add(new LabelledValue("", "*无字段*", "*无字段*"));
				for (int i = 0; i < fieldCount; i++)
				{
					final BillFieldInfo column = source.getColumnAt(i);
					labels.add(new LabelledValue(column.key, column.key + " "
							+ column.caption, column.key + " " + column.caption));
				}
				final LabelledValue[] items = (LabelledValue[]) labels
						.toArray(new LabelledValue[0]);
				this.setCellConfigDataAt(
						EControlProperty.dbColumnName.toString(), items);
			}
		}
	}

	/**
	 * The first control with a non-null type seeds the field types, and each new type seen later
	 * is intersected once. Controls after the seed are not checked for a null type, and if no
	 * control has a type the result is empty.
	 */
	private PropListItem[] buildTypeOptions(final ArrayList controls)
	{
		final ArrayList controlTypes = new ArrayList();
		ArrayList commonFieldTypes = new ArrayList();
		final Iterator ite = controls.iterator();
		while (ite.hasNext())
		{
			final IBillFormControl ctrl = (IBillFormControl) ite.next();
			final IUnitType unit = ctrl.getType();
			if (unit != null)
			{
				commonFieldTypes = unit.getControlFieldType();
				controlTypes.add(unit.getTypeEnumValue());
				break;
			}
			else
			{
				continue;
			}
		}

		while (ite.hasNext())
		{
			final IBillFormControl ctrl = (IBillFormControl) ite.next();
			final int controlType = ctrl.getType().getTypeEnumValue();
			if (!controlTypes.contains(controlType))
			{
				controlTypes.add(controlType);
				commonFieldTypes = intersect(commonFieldTypes, ctrl.getType()
						.getControlFieldType());
			}
		}

		final ArrayList items = new ArrayList();
		for (int i = 0; i < commonFieldTypes.size(); i++)
		{
			final EBillFieldType aft = (EBillFieldType) commonFieldTypes.get(i);
			// RowNo and Select are never offered. BillType is offered only for MultiBill or Report
			// tables.
			if (aft == EBillFieldType.ebftRowNo
					|| aft == EBillFieldType.ebftSelect
					|| (aft == EBillFieldType.ebftBillType && !(this.callBack
							.getMetaTable().TableType == EBillTableType.ebttMultiBill || this.callBack
							.getMetaTable().TableType == EBillTableType.ebttReport)))
			{

			}
			else
			{
				items.add(new PropListItem(aft.toString(), aft.toCaption()));
			}
		}
		return (PropListItem[]) items.toArray(new PropListItem[0]);
	}

	/**
	 * Groups appear in the fixed order COMMON, CONTROL, FORUI, OTHERS, and an empty group gets no
	 * title row.
	 */
	private void addTitleRows()
	{
		if (this.commonProps.size() > 0)
		{
			this.addTitleRow("COMMON", "常用");
			final Iterator ite = this.commonProps.iterator();
			while (ite.hasNext())
			{
				final EControlProperty prop = (EControlProperty) ite.next();
				this.addPropertyRow2(prop);
			}
		}
		if (this.controlProps.size() > 0)
		{
			this.addTitleRow("CONTROL", "控制");
			final Iterator ite = this.controlProps.iterator();
			while (ite.hasNext())
			{
				final EControlProperty prop = (EControlProperty) ite.next();
				this.addPropertyRow2(prop);
			}
		}
		if (this.uiProps.size() > 0)
		{
			this.addTitleRow("FORUI", "界面表现");
			final Iterator ite = this.uiProps.iterator();
			while (ite.hasNext())
			{
				final EControlProperty prop = (EControlProperty) ite.next();
				this.addPropertyRow2(prop);
			}
		}
		if (this.otherProps.size() > 0)
		{
			this.addTitleRow("OTHERS", "其它");
			final Iterator ite = this.otherProps.iterator();
			while (ite.hasNext())
			{
				final EControlProperty prop = (EControlProperty) ite.next();
				this.addPropertyRow2(prop);
			}
		}
	}

	private void addPropertyRow2(final EControlProperty pt)
	{
		// The row name is the property's toString, the same key that setCellValueAt and
		// setCellEditable use.
		this.addPropertyRow(pt.toString(), pt.getCaption(),
				CommonImplements.getImplement(pt.getEditorType()), null,
				pt.getOptions(), pt.isEnabled());
	}

	private void addProperty(final EControlProperty prop)
	{
		final EControlProperty p = prop;
		// dbColumnName and key need at most one selected control, viewField needs a Bill table,
		// and queryField needs a table that is not a Dictionary.
		boolean available = true;
		if (p == EControlProperty.dbColumnName)
		{
			available = this.controls.size() <= 1;
		}
		else if (p == EControlProperty.key)
		{
			available = this.controls.size() <= 1;
		}
		else if (p == EControlProperty.viewField)
		{
			final EBillTableType tt = this.callBack.getMetaTable().TableType;
			available = (tt == EBillTableType.ebttBill);
		}
		else if (p == EControlProperty.queryField)
		{
			final EBillTableType tt = this.callBack.getMetaTable().TableType;
			available = (tt != EBillTableType.ebttDictionary);
		}
		if (available)
		{
			switch (prop.getDataType())
			{
			case 0:
			{
				this.commonProps.add(prop);
				break;
			}
			case 1:
			{
				this.controlProps.add(prop);
				break;
			}
			case 2:
			{
				this.uiProps.add(prop);
				break;
			}
			case 3:
			{
				this.otherProps.add(prop);
				break;
			}
			default:
			{
				// A data type outside 0 to 3 throws and stops the rebuild.
				throw new RuntimeException("未知类型:" + prop.getDataType());
			}
			}
			this.allProps.add(prop);
		}
	}

	/**
	 * Keeps the first list's order and duplicates, testing membership with contains, which uses
	 * equals.
	 */
	private static ArrayList intersect(final ArrayList first,
			final ArrayList second)
	{
		final ArrayList target = new ArrayList();
		for (int i = 0; i < first.size(); i++)
		{
			final Object obj = first.get(i);
			if (second.contains(obj))
			{
				target.add(obj);
			}
		}

		return target;
	}
}
