/*
 * Shows, in one shared property table, the properties that all currently selected non-grid form
 * controls have in common, and lets them be edited. update and refresh both lead to
 * rebuildProperties. It saves the fold state of the four category title rows and clears the table.
 * It then intersects the property lists of each distinct control type and adds extra properties
 * based on the common field type and the design panel's meta table. Finally it emits the rows by
 * category, sets editability and option lists, fills the shared values and restores the fold
 * states. openPropertyEditor picks a dialog by property name and returns the edited value; the
 * pane itself is a lazily created single instance.
 */
package unnamed;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.struct.PropListItem;
import com.vellelia.myerp.uicontroldesign.bill.prop.IPropPane;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

public final class ControlPropPane extends PropertyTable implements IPropPane{
	/**
	 * Current selection, holding only non-grid controls; update replaces it and every other method
	 * reads it, so its size decides single- versus multi-selection behaviour.
	 */
	ArrayList controls = new ArrayList();
	
	//所有属性分类
	private ArrayList commonProps = new ArrayList();
	/**
	 * registerProperty sorts each property into one of these four lists by its data type 0 to 3,
	 * and addRows emits them in the order common, control, UI, others.
	 */
	private ArrayList forUiProps = new ArrayList();
	private ArrayList controlProps = new ArrayList();
	private ArrayList othersProps = new ArrayList();
	
	//选中控件的公共属性合集
	private ArrayList allProps = new ArrayList();
	
	//若是控件属性列表的重建都会试图保留之前元素展开或者折叠状态
	private HashMap foldStates = new HashMap();
	
	BillDesignPanel2 designPanel;
	
	/**
	 * Set false only while refresh runs its rebuild, and back to true afterwards; update does not
	 * change it.
	 */
	boolean idle = true;
	
	/**
	 * Stays null until getInstance is first called, so peekInstance can report whether the pane
	 * exists without creating it.
	 */
	private static ControlPropPane instance = null;
	private AbstractDesignChildPane pane;
	
	public void setDesignPanel(BillDesignPanel2 p) {
		this.designPanel = p;
	}

	
	
	
	/**
	 * The constructor is private so instances come only from getInstance; the fold defaults here
	 * are used by the first rebuild, when the table has no title rows to read state from.
	 */
	private ControlPropPane() {
		this.addPropListener(new PropertyTableListener2(this));
		this.foldStates.put("COMMON", false);
		this.foldStates.put("CONTROL", false);
		this.foldStates.put("FORUI", true);
		this.foldStates.put("OTHERS", true);
	}
	
	/**
	 * 获取选中的单个关联字段控件的关联字段
	 */
	public KeyPairObject getRelationField(){
		// A relation field is only reported for exactly one selected control; with none or several
		// it is null, and the editor dialogs below receive that null.
		if (controls.size() == 1) {
			IBillFormControl uic = (IBillFormControl) controls.get(0);
			return (BillMetaField) uic.getRelationMetaField();
		}
		return null;
	}
	
	@Override
	public JComponent toComponent() {
		return this;
	}

	/*
	 * 界面选中状态有变化……
	 */
	@Override
	public void update(Object selections) {
		// The old selection is always discarded; a null selection leaves the list empty, so the
		// rebuild shows an empty table.
		controls.clear();
		if(selections != null){
			BaseBillFormSelectionModel list = (BaseBillFormSelectionModel)selections;
			for (Iterator it = list.iterator(); it.hasNext();) {
				IBillFormControl uic = (IBillFormControl) it.next();
				if (!uic.isGrid()) {
					controls.add(uic);
				}
			}
		}
		
		// The table is rebuilt on every selection change, even if the same controls are selected
		// again.
		this.rebuildProperties();
	}
	
	/*
	 * 界面安放了控件，属性变更……
	 */
	@Override
	public void refresh() { 
		idle = false;
		this.rebuildProperties();
		idle = true;
	}
	
	/*
	 * 重建属性列表
	 */
	private void rebuildProperties(){
		//先保存折叠状态
		if (this.getRowCount() > 0) {
			// Fold states can only be read while title rows exist; on an empty table the last
			// stored states are kept and reused.
			this.foldStates.put("COMMON", isRowFlod("COMMON"));
			this.foldStates.put("CONTROL", isRowFlod("CONTROL"));
			this.foldStates.put("FORUI", isRowFlod("FORUI"));
			this.foldStates.put("OTHERS", isRowFlod("OTHERS"));
		}
		
		//清空属性
		this.clearProperties();
		
		// All lists must be emptied before registering again, otherwise properties from the
		// previous selection would be duplicated.
		allProps.clear();
		commonProps.clear();
		forUiProps.clear();
		controlProps.clear();
		othersProps.clear();
		
		//若选中的控件为空，则不显示属性
		if(controls != null && controls.size() != 0){
			//选中项的公共属性及锁定状态、字段类型、数据库跟此有关……
			//公共属性值应该是指其中一个作为代表
			//判断一个属性是否可被统一设置，对于选中控件列表，需要判断所有控件的此属性是否都相同
			//同时需要判断键入类型
			IBillFormControl uic = (IBillFormControl) controls.get(0);
			
			//已处理过的控件类型
			ArrayList controlTypes = new ArrayList();
			// The first control seeds the candidate list; a buddy control uses the default list
			// and records no type, so each later buddy control intersects with the defaults again,
			// which changes nothing.
			ArrayList matchedProperties;
			if(uic.isBuddyControl()){
				matchedProperties = ControlPropertyUtil2.getDefaultProperties();
			}else{
				matchedProperties = ControlPropertyUtil2.getPropertiesForType(uic.getType());
				controlTypes.add(uic.getType().getControlType());
			}
			
			for (int i = 0; i < controls.size(); i++) {
				IBillFormControl control = (IBillFormControl) controls.get(i);
				// A control type already intersected is skipped, e.g. for [text A, text B, check
				// C] only A seeds the list and only C is intersected.
				if(controlTypes.contains(control.getType().getControlType())) continue;
				
				ArrayList matchedProperties2 = null;
				if(control.isBuddyControl()){
					matchedProperties2 = ControlPropertyUtil2.getDefaultProperties();
				}else{
					matchedProperties2 = ControlPropertyUtil2.getPropertiesForType(control.getType());
					controlTypes.add(control.getType().getControlType());
				}
				// intersect keeps the order of the first list, so row order follows the first
				// control's property order.
				matchedProperties = intersect(matchedProperties, matchedProperties2);
			}
			//属性选取完毕……
			for(Iterator it = matchedProperties.iterator(); it.hasNext(); ){
				EControlProperty proptype = (EControlProperty) it.next();
				registerProperty(proptype);
			}

			//针对特定的属性值来确定哪些需要注册显现出来，如字段类型=文本，则需要显现字符长度属性
			Object oval = commonValue(controls, EControlProperty.fieldType);
			EBillFieldType fieldType = null;
			if(!StringUtil.isBlankOrStrNull(oval)){
				fieldType = EBillFieldType.parse(oval.toString());
				if(fieldType == EBillFieldType.ebftVarchar || fieldType == EBillFieldType.ebftAttachment){
					registerProperty(EControlProperty.charLen);
				}else if(fieldType == EBillFieldType.ebftDecimal){
					registerProperty(EControlProperty.decPrecision);
					registerProperty(EControlProperty.decScale);
					registerProperty(EControlProperty.roundingMode);
				}else if(fieldType == EBillFieldType.ebftTimeStamp || fieldType == EBillFieldType.ebftDate){
					registerProperty(EControlProperty.dateNullable);
					registerProperty(EControlProperty.dateTimeFormat);
				}
			}
			
			//对于多维条件表中的条件字段，还需要添加条件默认符号属性和单行展示属性
			EBillTableType tableType = this.designPanel.getMetaTable().TableType;
			// Only multi-bill tables whose key starts with "Cond_" get the condition properties.
			if(tableType == EBillTableType.ebttMultiBill && this.designPanel.getMetaTable().Key.startsWith("Cond_") ){
				registerProperty(EControlProperty.condDefaultSign);
				registerProperty(EControlProperty.useUserCfg);
				// fieldType is still null when the controls disagree, so singleCond is then left
				// out.
				if(fieldType == EBillFieldType.ebftItemID || fieldType == EBillFieldType.ebftMultiItemID
						|| fieldType == EBillFieldType.ebftDynamicItemID	){
					registerProperty(EControlProperty.singleCond);
				}
			}
			
			//最终添加能统一的属性到表格
			this.addRows();
		}
		// These run even for an empty selection; with allProps and controls empty they do nothing.
		this.updateEditability();
		this.fillValues();
		
		//恢复折叠状态
		this.setTitleFolding("COMMON", (Boolean) this.foldStates.get("COMMON"));
		this.setTitleFolding("CONTROL", (Boolean) this.foldStates.get("CONTROL"));
		this.setTitleFolding("FORUI", (Boolean) this.foldStates.get("FORUI"));
		this.setTitleFolding("OTHERS", (Boolean) this.foldStates.get("OTHERS"));	
	}
	
	/*
	 * 给属性表格赋值
	 */
	private void fillValues(){
		for (Iterator it = allProps.iterator(); it.hasNext();) {
			EControlProperty property = (EControlProperty) it.next();
			
			// A property on which the selected controls differ is shown with a null value.
			Object commonValue = ControlPropPane.commonValue(controls, property);
			setCellValueAt(property.toString(), commonValue);
		}
	}
	
	/**
	 * 获取属性值，若都相同则返回公共值，否则返回null
	 */
	private static Object commonValue(ArrayList controls, EControlProperty property){
		// Returns the first control's value only when every later control has an equal non-null
		// value: widths 100 and 100 give 100, while 100 and 120 give null. With a single control
		// its value is returned even if it is null.
		if (controls != null && controls.size() > 0) {
			Object cval = null;
			IBillFormControl uic = null;
			Iterator it = controls.iterator();
		
			if (it.hasNext()) {
				uic = (IBillFormControl) it.next();
				cval = BillFormProperties.getControlProperty(uic, property);
			}
			while(it.hasNext()){
				uic = (IBillFormControl) it.next();
				Object val = BillFormProperties.getControlProperty(uic, property);
				if(cval == null || val == null){
					return null;
				}
				if(!cval.equals(val)){
					return null;
				}
			}
			return cval;
		}
		return null;
	}
	
	//调整属性是否可编辑，及特殊属性填值
	private void updateEditability(){
		for (Iterator it = allProps.iterator(); it.hasNext();) {
			EControlProperty property = (EControlProperty) it.next();
			if(property == EControlProperty.key && controls.size() > 1){
				this.setCellEditable(property.toString(), false);
			}else if(property == EControlProperty.epItemKey){
				// The item key property gets the design panel's dictionary items as its choices,
				// with no default chosen.
				setCellValueAt(property.toString(), this.designPanel.getAllDictionaryItem(), null);
			}else if (property == EControlProperty.dbLocation) {
				// Example with two data sources: "0" no data source, "1" and "2" the tables, "3"
				// new, and "-1" unrelated. The first item, "0", is passed as the default.
				int dsCnt = this.designPanel.getDataSourceModel().getTableCount();
				ArrayList labelled = new ArrayList();
				labelled.add(new PropListItem("0", "无数据源"));
				for (int i = 1; i <= dsCnt; i++) {
					String v = ""+i;
					labelled.add(new PropListItem(v, "第"+v+"张表"));
				}
				labelled.add(new PropListItem(""+(dsCnt+1), "*新增*"));
				labelled.add(new PropListItem("-1", "不相关的数据"));
				PropListItem[] items = (PropListItem[]) labelled.toArray(new PropListItem[0]);
				setCellValueAt(property.toString(), items, items[0]);
			}else if(property == EControlProperty.fieldType){
				// Field type choices depend on the whole selection, computed by fieldTypeItems.
				setCellValueAt(property.toString(), fieldTypeItems(controls), null);
			}else if (property == EControlProperty.dbColumnName) {
				// Column choices depend on the common dbLocation value, so they only exist when
				// all controls use the same data source.
				this.fillColumnItems();
			}
			
			// In an editable bill, the properties whose values appear in this case list are locked
			// for every selection.
			if(this.designPanel.isEditableBill()){
				switch(property.get()){ // 统一锁定的属性
					case 2:
					case 34:
					case 53:
					case 54:
					case 56:
					case 57:
					case 73:
						this.setCellEditable(property.toString(), false);
						break;
				}
			}
		}
		
		//是特殊控件类型
		for(Iterator it = controls.iterator(); it.hasNext();){
			IBillFormControl uic = (IBillFormControl) it.next();
			int type = uic.getType().getTypeEnumValue();
			
			if(type == 7){ // 选择框的可用范围属性是锁定的
				this.setCellEditable(EControlProperty.epEnabledWhen.toString(), false);
			}
			//下面这几种类型，控件关联字段都是空的
			boolean locked = 
				type == 7
				|| type == 2
				|| type == 17
				|| type == 20
				|| type == 23
				|| type == 22
				|| type == 28
				|| type == 26
				;
			if(locked){
				this.setCellEditable(EControlProperty.queryField.toString(), false);
			}
		}
	}
	/**
	 * Turns the common dbLocation value into a zero-based table index, so "1" becomes 0. "0" (no
	 * data source) becomes -1 and the "new" value dsCnt+1 becomes dsCnt; both fall outside the
	 * range, so the column choices are cleared. When the controls disagree on the data source, no
	 * choices are set at all.
	 */
	private void fillColumnItems()
	{
		Object columnValue = null;
		ArrayList labelled = new ArrayList();
		columnValue = commonValue(controls, EControlProperty.dbLocation);
		if (columnValue == null) {
			return;
		}
		
		int dataSourceIndex = VariantConvertor.toInt(columnValue) - 1;
		// 如果是第二张表，第三张表，第四张表，先检测是否存在
        int fmaTableArrayLen = this.designPanel.getDataSourceModel().getTableCount();
        if (dataSourceIndex < 0 || dataSourceIndex >= fmaTableArrayLen) {
       		// 没有选中或选中数据源不存在
        	setCellConfigDataAt(EControlProperty.dbColumnName.toString(), null);
       		return; // 则返回空项
       	}
        ColumnLoader col = this.designPanel.getDataSourceModel().getColumnLoader(dataSourceIndex);
        int size = col.columns.size();
        // An empty value comes first as the "no field" choice, followed by one item per column
        // with label "name caption".
        labelled.add(new LabelledValue("", "*无字段*", "*无字段*"));
        for (int i = 0; i < size; i++) {
        	FieldDescriptor2 column = col.getColumn(i);
        	labelled.add(new LabelledValue(column.name, column.name + " " + column.caption,
        			column.name + " " + column.caption));
        }
        LabelledValue[] items = (LabelledValue[]) labelled.toArray(new LabelledValue[0]);
        setCellConfigDataAt(EControlProperty.dbColumnName.toString(), items);
	}
	
	/*
	 * 字段类型的可选项，按绑定需要多几项
	 */
	private PropListItem[] fieldTypeItems(ArrayList controls){
		// Starts from the field types of the first control that has a type. It then intersects
		// with those of each further distinct type value, e.g. types 3, 3, 5 give types(3) ∩
		// types(5), with the second 3 skipped.
		ArrayList types = new ArrayList();
		ArrayList controlTypes = new ArrayList();
		//最大公约数法
		Iterator it = controls.iterator();
		while (it.hasNext()) {
			IBillFormControl uic = (IBillFormControl) it.next();
			IUnitType type = uic.getType();
			if(type != null){
				controlTypes = type.getControlFieldType();
				types.add(type.getTypeEnumValue());
				break;
			}
		}
		while (it.hasNext()) {
			IBillFormControl uic = (IBillFormControl) it.next();
			int type = uic.getType().getTypeEnumValue();
			//此类型还没出现过
			if(!types.contains(type)){
				types.add(type);
				controlTypes = intersect(controlTypes, uic.getType().getControlFieldType());
			}
		}
		//从EBillFieldType枚举类中拿出被选中的项添加到allItems内
		ArrayList allItems = new ArrayList();
		for (int i = 0; i < controlTypes.size(); i++) {
			EBillFieldType tmp = (EBillFieldType) controlTypes.get(i);
			// Row number and selection field types are never offered as choices.
			if(tmp == EBillFieldType.ebftRowNo || tmp == EBillFieldType.ebftSelect){
				continue;
			} else if (tmp == EBillFieldType.ebftBillType) {
				if (! (this.designPanel.getMetaTable().TableType == EBillTableType.ebttMultiBill
					|| this.designPanel.getMetaTable().TableType == EBillTableType.ebttReport)) {
					// 对于多维表和报表保留“单据类型”的字段类型
					continue;
				}
			}
			allItems.add(new PropListItem(tmp.toString(), tmp.toCaption()));
		}
		
		return (PropListItem[]) allItems.toArray(new PropListItem[0]);
	}
	
	/*
	 * 整理所有属性到表格控件
	 */
	private void addRows(){
		//先添加常用属性如名称、宽度
		if(commonProps.size()>0){
			// The title keys match those in foldStates, so fold states can be saved and restored
			// by the same names.
			this.addTitleRow("COMMON", "常用");
			for (Iterator it = commonProps.iterator(); it.hasNext();) {
				EControlProperty property = (EControlProperty) it.next();
				addRow(property);
			}
		}
		
		//再添加控件属性
		if (controlProps.size() > 0) {
			this.addTitleRow("CONTROL", "控制");
			//添加控件属性
			for (Iterator it = controlProps.iterator(); it.hasNext();) {
				EControlProperty property = (EControlProperty) it.next();
				addRow(property);
			}
		}
		
		//界面显示属性
		if(forUiProps.size()>0){
			this.addTitleRow("FORUI", "界面表现");
			for (Iterator it = forUiProps.iterator(); it.hasNext();) {
				EControlProperty property = (EControlProperty) it.next();
				addRow(property);
			}
		}
		
		if(othersProps.size()>0){
			this.addTitleRow("OTHERS", "其它");
			for (Iterator it = othersProps.iterator(); it.hasNext();) {
				EControlProperty property = (EControlProperty) it.next();
				addRow(property);
			}
		}
	}
	
	/**
	 * The property's name becomes the row id that setCellValueAt and setCellEditable later look
	 * up. Its editor type selects the shared cell editor implementation.
	 */
	private void addRow(EControlProperty property){
		int editorType = property.getEditorType();
		this.addPropertyRow(property.toString(), property.getPropertyKey(), 
				CommonImplements.getImplement(editorType), null, property.getOptions());
	}
	
	//判断此属性是否加入属性列表
	private void registerProperty(EControlProperty property){
		// Column name and key are only offered for a single control, view field only on plain bill
		// tables, and query field on any table except a dictionary. Each accepted property goes
		// into exactly one category list and into allProps. An unknown data type throws,
		// interrupting a rebuild whose table was already cleared.
		boolean add = true;
		
		if(property == EControlProperty.dbColumnName){
			if(controls.size() > 1)
				add = false;
		}else if (property == EControlProperty.key) {
			if(controls.size() > 1)
				add = false;
		} else if (property == EControlProperty.viewField) {
			EBillTableType tableType = this.designPanel.getMetaTable().TableType;
			if (tableType != EBillTableType.ebttBill) {
				add = false;
			}
		} else if (property == EControlProperty.queryField) {
			EBillTableType tableType = this.designPanel.getMetaTable().TableType;
			if (tableType == EBillTableType.ebttDictionary) {
				add = false;
			}
		}
		if(add == true){
			switch(property.getDataType()){
				case 0:
					commonProps.add(property);
					break;
				case 1:
					controlProps.add(property);
					break;
				case 2:
					forUiProps.add(property);
					break;
				case 3:
					othersProps.add(property);
					break;
				default:
					throw new RuntimeException("未知类型:" + property.getDataType());
			}
			allProps.add(property);
		}
	}
	

	/**
	 * 取两者交集
	 */
	private static ArrayList intersect(ArrayList a, ArrayList b){
		// Keeps items of a that b contains, in a's order and with a's duplicates, comparing by
		// equals: [p, q, r] with [r, p] gives [p, r]. If either list is empty the result is empty.
		ArrayList common = new ArrayList();
		
		int asize = a.size();
		int bsize = b.size();
		
		if(asize == 0) return common;
		if(bsize == 0) return common;
		
		for (int i = 0; i < a.size(); i++) {
			 Object pc = a.get(i);
			 if(b.contains(pc)){
				 common.add(pc);
			 }
		}
		return common;
	}
	
	public static ControlPropPane peekInstance(){
		return instance;
	}
	
	/**
	 * The first call creates the instance; later calls return that same object.
	 */
	public static ControlPropPane getInstance() {
		if(instance == null){
			instance = new ControlPropPane();
		}
		return instance;
	}




	/**
	 * The scroll tab wrapping this table is created on first request and reused after that.
	 */
	public AbstractDesignChildPane getPane() {
		if(pane == null)
			pane = new ScrollPaneTab(this, "控件属性", "controlProp.gif");
		return pane;
	}


	/*
	 * 弹出属性的编辑对话框，返回编辑后的值
	 */
	Object openPropertyEditor(String propName, JTable table, Object value) {
		// The dialogs are owned by the frame that contains the table.
		Frame owner = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, table);
		// Property names are matched case-insensitively, and each dialog's result field is read
		// once setVisible returns.
		if (propName.equalsIgnoreCase(EControlProperty.comboBoxItems.toString())) {
			DropDownItemDialog dlg = new DropDownItemDialog(owner, (DropValuePair2) value);
			dlg.setVisible(true);
			return dlg.source;
		}
		if (propName.equalsIgnoreCase(EControlProperty.filters.toString())) {
			FilterDialog dlg = new FilterDialog(this.designPanel, owner, (FilterSummary) value,
					this.getRelationField(), EControlProperty.filters);
			dlg.setVisible(true);
			return dlg.filterConfig;
		}
		if (propName.equalsIgnoreCase(EControlProperty.whereClauses.toString())) {
			FilterDialog dlg = new FilterDialog(this.designPanel, owner, (FilterSummary) value,
					this.getRelationField(), EControlProperty.whereClauses);
			dlg.setVisible(true);
			return dlg.filterConfig;
		}
		if (propName.equalsIgnoreCase(EControlProperty.epTriggers.toString())) {
			FieldTriggerDialog dlg = new FieldTriggerDialog(this.designPanel, owner, VariantConvertor.toString(value), "联动公式",
					this.getRelationField(), EControlProperty.epTriggers);
			dlg.setVisible(true);
			return dlg.triggerText;
		}
		if (propName.equalsIgnoreCase(EControlProperty.checkFormula.toString())) {
			FieldTriggerDialog dlg = new FieldTriggerDialog(this.designPanel, owner, VariantConvertor.toString(value), "检查公式",
					this.getRelationField(), EControlProperty.checkFormula);
			dlg.setVisible(true);
			return dlg.triggerText;
		}
		// Only values from 1 to the table count rename a data source table. This branch always ends by
		// returning null.
		if (EControlProperty.parse(propName) == EControlProperty.dbLocation) {
			int index = VariantConvertor.toInt(value) - 1;
			if (index >= 0 && index < this.designPanel.getDataSourceModel().getTableCount()) {
				String tableName = this.designPanel.getDataSourceModel().getTable(index).TableName;
				TextViewDialog dlg = new TextViewDialog(tableName, "数据源定义");
				this.designPanel.getDataSourceModel().getTable(index).TableName = dlg.text;
			}
		} else if (propName.equalsIgnoreCase(EControlProperty.expression.toString())) {
			ExpressionDialog dlg = new ExpressionDialog(this.designPanel, owner, VariantConvertor.toString(value),
					this.getRelationField(), EControlProperty.expression);
			dlg.setVisible(true);
			return dlg.result;
		} else if (propName.equalsIgnoreCase(EControlProperty.chartDataSource.toString())) {
			DataSourceSettingDialog editor = new DataSourceSettingDialog(this.designPanel, owner, value, true);
			editor.initAndShow();
			return editor.getSettings();
		} else if (propName.equalsIgnoreCase(EControlProperty.comment.toString())) {
			TextEditDialog dlg = new TextEditDialog(owner, "注释", (String) value);
			dlg.setVisible(true);
			return dlg.text;
		} else if (propName.equalsIgnoreCase(EControlProperty.dimension.toString())) {
			TextEditDialog dlg = new TextEditDialog(owner, "维度", (String) value);
			dlg.setVisible(true);
			return dlg.text;
		}
		// Any property without a matching dialog yields null.
		return null;
	}


	/**
	 * Removes all rows including the title rows, which is why rebuildProperties saves fold states
	 * before calling this.
	 */
	private void clearProperties() {
		super.clear();
	}
}
