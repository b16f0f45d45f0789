/*
 * Applies one control property edit from the bill designer to one or more controls as an undoable
 * command. Throughout, a ControlPropertyChange's oldValue field is what gets written to the
 * control, and its newValue field is what undo writes back. doCmd first validates and applies the
 * main changes through validateChange. On the first run, that pass can queue follow-up edits in
 * extraChanges: a view flag, a regenerated key, a database column or a field type. doCmd then
 * applies those follow-ups and redoes any formula key relations. undoCmd reverses the main
 * changes, then the follow-ups, then the relations, and every exit refreshes the property pane and
 * repaints the form.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;
import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.EnumVarType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.pinyin.PinyinHelper;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * 修改控件属性的命令，支持撤销及由此引发的同步修改
 */
public final class ControlPropertyCommand implements IBaseCmd {
	/**
	 * 属性变化
	 */
	private ArrayList changes = new ArrayList();
	/**
	 * 额外更新
	 */
	private ArrayList extraChanges = new ArrayList();
	/**
	 * True only when the single target is a grid; in a selection of several controls, grids are
	 * skipped, so grid properties are edited one grid at a time.
	 */
	private boolean singleGridTarget = false;
	private IPropertyCallBack propertyCallBack = null;
	private BillForm billForm = null;
	private ElementContainer elementContainer = null;
	/**
	 * Set while the main changes of a command's first run are validated; validateChange only
	 * queues follow-up edits while it is true.
	 */
	private boolean firstPass = true;
	/**
	 * Parent of every message dialog; it is null when the form has no Frame ancestor, and
	 * JOptionPane then uses its default frame.
	 */
	private Frame ownerFrame = null;
	/**
	 * 公式引用关系
	 */
	private ArrayList relationChanges = new ArrayList();
	
	/**
	 * Records one change per target whose current value differs from newValue; the same reference
	 * or an equal value counts as unchanged. A key change to a non-null key also records a formula
	 * relation change from the old key to the new one.
	 */
	public ControlPropertyCommand(IPropertyCallBack propertyCallBack, BillForm billForm,
			ArrayList targets, EControlProperty property, Object newValue) {
		this.propertyCallBack = propertyCallBack;
		this.billForm = billForm;
		this.elementContainer = this.billForm.getElementContainer();
		this.ownerFrame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this.billForm.toComponent());

		// With targets [grid] this is true; with [grid, text box] it is false and the grid is
		// skipped below.
		this.singleGridTarget = (targets.size() == 1) && (((IBillFormControl) targets.get(0)).isGrid());
		for (Iterator iterator = targets.iterator(); iterator.hasNext();) {
			IBillFormControl target = (IBillFormControl) iterator.next();

			if (target.isGrid() && !this.singleGridTarget) {
				continue;
			}

			Object oldValue = ControlPropertyAccessor.getControlProperty(target, property);
			// Checking the reference first also treats two nulls as equal, so clearing an already
			// empty property records no change.
			if (oldValue == newValue || (oldValue != null && oldValue.equals(newValue))) {
				continue;
			}
			// newValue is passed before oldValue, the same order the follow-up edits in
			// validateChange use for applied value then prior value.
			this.changes.add(new ControlPropertyChange(this, target, property, newValue, oldValue));
			
			/*公式相关属性修改*/
			if(property == EControlProperty.key && newValue != null) {
			    FormulaRelationChange change = new FormulaRelationChange(this.billForm, oldValue.toString(), newValue.toString());
			    this.relationChanges.add(change);
			}
		}
	}

	@Override
	public final boolean doCmd() {
		// Follow-ups are only generated on a run that starts with none, so a redo after undo
		// replays the ones collected the first time instead of adding duplicates.
		this.firstPass = (this.extraChanges.size() == 0);
		
		for (Iterator iterator = this.changes.iterator(); iterator.hasNext();) {
			ControlPropertyChange change = ((ControlPropertyChange) iterator.next());
			Object oldValue = ControlPropertyAccessor.getControlProperty(change.control, change.property);
			// A change whose applied value already equals the control's current value is skipped;
			// a null current value never counts as already applied.
			if (oldValue != null && oldValue.equals(change.oldValue)) {
				continue;
			}

			// A rejection stops here and leaves the earlier changes in this list applied.
			if (!this.validateChange(change)) {
				propertyCallBack.refreshPropertyPane();
				billForm.repaint();
				return false;
			}			
		}
		
		// Cleared before the follow-up loop so validateChange cannot append to extraChanges while
		// it is iterated, which would make the iterator throw ConcurrentModificationException; as
		// a result a queued dbColumnName change skips its name check and field type sync.
		firstPass = false;
		for (Iterator iterator = this.extraChanges.iterator(); iterator.hasNext();) {
			ControlPropertyChange it = ((ControlPropertyChange) iterator.next());
			if (!validateChange(it)) {
				propertyCallBack.refreshPropertyPane();
				billForm.repaint();
				return false;
			}
		}
		
		/*修改公式引用关系*/
		for (Iterator iterator = this.relationChanges.iterator(); iterator.hasNext();) {
		    FormulaRelationChange change = ((FormulaRelationChange) iterator.next());
		    // Relations are only redone after every property change passed validation, so a
		    // rejected key leaves formula references as they were.
		    change.redo();
		}
		
		propertyCallBack.refreshPropertyPane();
		billForm.repaint();
		return true;
	}

	/**
	 * Undo runs no validation and always reports success.
	 */
	@Override
	public final boolean undoCmd() {
		for (Iterator iterator = this.changes.iterator(); iterator.hasNext();) {
			ControlPropertyChange change = (ControlPropertyChange) iterator.next();
			this.undoChange(change);
		}
		for (Iterator iterator = this.extraChanges.iterator(); iterator.hasNext();) {
			ControlPropertyChange change = (ControlPropertyChange) iterator.next();
			this.undoChange(change);
		}

		/*修改公式引用关系*/
		for (Iterator iterator = this.relationChanges.iterator(); iterator.hasNext();) {
			FormulaRelationChange change = (FormulaRelationChange) iterator.next();
			change.undo();
		}

		propertyCallBack.refreshPropertyPane();
		billForm.repaint();
		return true;
	}
	
	/**
	 * Checks one change, may queue follow-up edits, and finally writes change.oldValue to the
	 * control; a false return leaves this control unchanged. A key or column name that is an SQL
	 * keyword only triggers a warning and is still applied.
	 */
	private boolean validateChange(ControlPropertyChange change){
		if (change.property == EControlProperty.queryField) {
			if(!this.validateQueryField(change.oldValue, change.control, this.firstPass)){
				return false;
			}
		} else if (change.property == EControlProperty.viewField) {
			if(!this.validateViewField(change.oldValue, change.control)){
				return false;
			}
		} else if (change.property == EControlProperty.key) {
			/*是否合法*/
			boolean check = true;
			// The key checks read change.oldValue because it holds the key being applied.
			if (StringUtil.isBlankOrNull(change.oldValue)) {
				JOptionPane.showMessageDialog(this.ownerFrame, "字段标识不能为空！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
				check = false;
			} else {
				String message = IdentifierValidator.validateIdentifier(change.oldValue.toString());
				if (!StringUtil.isBlankOrNull(message)) {
					JOptionPane.showMessageDialog(this.ownerFrame, message, "提示信息", JOptionPane.INFORMATION_MESSAGE);
					check = false;
				} else {
					if (PropertyTools.getSqlKeywords().get(change.oldValue.toString()) != null) {
						JOptionPane.showMessageDialog(this.ownerFrame, "字段标识" + change.oldValue + "是SQL关键字!可能会引起错误!");
					}
					// A field name already used in the form is rejected without a dialog of its
					// own.
					if(this.billForm.isFieldNameExist(VariantConvertor.toString(change.oldValue))){					
						this.propertyCallBack.refreshPropertyPane();
						this.billForm.repaint();
						check = false;
					} else {
						/*重命名控件Key*/
						IBillFormControl controlLabel = change.control.getBuddyControl();
						// Example: with "amount" to apply and "FIELD1" to restore, this calls
						// renameControl("FIELD1", "amount"), and with a buddy label also
						// renameControl("FIELD1_InnerLabel", "amount_InnerLabel").
						this.elementContainer.renameControl((String) change.newValue, (String) change.oldValue);
						if (controlLabel != null) {
							this.elementContainer.renameControl(change.newValue + "_InnerLabel", change.oldValue + "_InnerLabel");
						}
					}
				}
			}
			if (check == false) {
				return false;
			}			 			
		} else if (change.property == EControlProperty.controlCaption) {
			// The caption is turned into pinyin with special characters stripped; the result seeds
			// a fresh key via getNewFieldName and serves as the database column name.
			if(this.firstPass) {
				String caption = VariantConvertor.toString(change.oldValue);
				String pinyin = PinyinHelper.getPinYin(caption);
				String dbColumnName = PropertyTools.removeSpecialChars(pinyin);
				/*备份key*/
				Object key = ControlPropertyAccessor.getControlProperty(change.control, EControlProperty.key);
				// Only a key starting with FIELD is replaced, and a blank caption leaves the key
				// alone.
				if (key != null && key.toString().startsWith("FIELD") && !StringUtil.isBlankOrStrNull((String)change.oldValue)) {
					String newFieldName = this.billForm.getNewFieldName(dbColumnName);
					this.extraChanges.add(new ControlPropertyChange(this, change.control, EControlProperty.key, newFieldName, key));				    				    
				} 
				
				/*数据库位置*/
				int dbLocation = VariantConvertor.toInt(ControlPropertyAccessor.getControlProperty(change.control, EControlProperty.dbLocation));
				// A dbLocation of 0 or below skips the column sync; an existing column name that
				// does not start with FIELD is kept.
				if (dbLocation > 0) {
					Object dbColumn = ControlPropertyAccessor
							.getControlProperty(change.control, EControlProperty.dbColumnName);

					if (StringUtil.isBlankOrNull(dbColumn)	|| dbColumn.toString().startsWith("FIELD")) {					 
						this.extraChanges.add(new ControlPropertyChange(this, change.control,
								EControlProperty.dbColumnName, dbColumnName, dbColumn));
					}
				} 
			}
		} else if (change.property == EControlProperty.dbColumnName && this.firstPass) {			
			//数据库字段名称检验
			boolean check = true;
			String message = IdentifierValidator.validateDbFieldName(change.oldValue.toString());
			if (!StringUtil.isBlankOrNull(message)) {
				JOptionPane.showMessageDialog(this.ownerFrame, message, "提示信息", JOptionPane.INFORMATION_MESSAGE);
				check = false;
			} else if (PropertyTools.getSqlKeywords().get(change.oldValue.toString()) != null) {
				JOptionPane.showMessageDialog(this.ownerFrame, "字段标识" + change.oldValue + "是SQL关键字!可能会引起错误!");
			}
			
			if (check == false) {
				return false;
			}
			
			int dbLocation = VariantConvertor.toInt(ControlPropertyAccessor.getControlProperty(change.control, EControlProperty.dbLocation));
			if(dbLocation > 0){
				//设置栏位类型					
				TableFieldCollector fmTb = this.propertyCallBack.getDataSourceModel().getFieldCollector(dbLocation - 1);
				BillFieldInfo fmColumn = fmTb.findColumn((String) change.oldValue);
				// The field type is only synced when that table already has this column with a
				// type.
				if (fmColumn != null && fmColumn.fieldType != null) {
					Object fieldTypeOld = ControlPropertyAccessor.getControlProperty(change.control, EControlProperty.fieldType);
					Object fieldTypeNew = fmColumn.fieldType.toString();
					this.extraChanges.add(new ControlPropertyChange(this, change.control, EControlProperty.fieldType, fieldTypeNew, fieldTypeOld));
				}
			}
		} else if (change.property == EControlProperty.dbLocation) { 				
			//当修改数据源位置为当前数目加1 新建数据源
			int intValue = VariantConvertor.toInt(change.oldValue);
			// Picking one past the table count creates a table: with 2 tables, picking 3 opens the
			// dialog and the new table gets key "3".
			int maxDs = this.propertyCallBack.getDataSourceModel().getTableCount() + 1;
			if(maxDs == intValue){
				TextViewDialog dialog = new TextViewDialog("", "数据源定义");
				String tbName = dialog.text;
				if(tbName != null && tbName.length() > 0){
					BillMetaTablePropItem tbSrc = new BillMetaTablePropItem();
					tbSrc.Key = "" + maxDs;
					tbSrc.TableName = tbName;
					this.propertyCallBack.getDataSourceModel().addTable(tbSrc);
				} else {
					// When no table name is entered, the value to apply becomes the prior value,
					// so the final write restores it and the change still succeeds.
					change.oldValue = change.newValue;
				}
			}
		} else if (change.property == EControlProperty.trueValue || change.property == EControlProperty.falseValue) {
			boolean acceptable = true;
			// Only integer and boolean value kinds are checked; any other kind accepts any text.
			String kindText = (String) ControlPropertyAccessor.getControlProperty(change.control, EControlProperty.valueKind);
			EnumVarType valueKind = EnumVarType.parse(kindText);
			if(valueKind == EnumVarType.vtInteger){
				acceptable = StringUtil.isNumeric(change.oldValue);
			}
			else if(valueKind == EnumVarType.vtBoolean){
				acceptable = StringUtil.isBoolean(change.oldValue);
			}
			if(!acceptable){
				JOptionPane.showMessageDialog(this.ownerFrame, "输入的值与值的类型不匹配!");
				return false;
			}
		} 
		
		ControlPropertyAccessor.setControlProperty(change.control, change.property, change.oldValue);
		return true;
	}
	
	/**
	 * Reverses one change without validation. A queryField change reruns the sync check with
	 * firstPass false, so no follow-ups are queued, and a key change renames the controls back.
	 * Every change then has change.newValue written back to the control.
	 */
	private void undoChange(ControlPropertyChange change){
		if (change.property == EControlProperty.queryField) {
			this.validateQueryField(change.newValue, change.control, false);
		} else if (change.property == EControlProperty.queryField) {
			this.validateViewField(change.newValue, change.control);
		} else if (change.property == EControlProperty.key) {
			// 重命名控件Key
			IBillFormControl controlLabel = change.control.getBuddyControl();
			this.elementContainer.renameControl((String) change.oldValue, (String) change.newValue);
			if (controlLabel != null) {
				this.elementContainer.renameControl(change.oldValue + "_InnerLabel", change.newValue + "_InnerLabel");
			}
		}
		
		ControlPropertyAccessor.setControlProperty(change.control, change.property, change.newValue);
	}

	
	/**查询字段同步可视字段属性*/
	private boolean validateQueryField(Object oldValue, IBillFormControl billFormControl, boolean firstPass){
		// Rejects the edit when the control has no BillMetaField behind it. When the query flag is
		// being turned on for a field that is not a view field, the first pass queues a viewField
		// change to "true", which doCmd's second loop then applies.
		Object target = billFormControl.getRelationMetaField();
		if(!(target instanceof BillMetaField)){
			return false;
		}

		BillMetaField mf = (BillMetaField) target;
		boolean isQueryField = VariantConvertor.toBoolean(oldValue);
		if(isQueryField && !mf.IsViewField){
			if(firstPass){
				this.extraChanges.add(new ControlPropertyChange(this, billFormControl, EControlProperty.viewField, "true", "false"));
			}
		}
		return true;
	}
	
	/**可视字段同步查询字段属性*/
	private boolean validateViewField(Object oldValue, IBillFormControl billFormControl){
		// Rejects turning the view flag off while the meta field is a query field; it never queues
		// a follow-up edit.
		Object target = billFormControl.getRelationMetaField();
		if(!(target instanceof BillMetaField)){
			return false;
		}

		BillMetaField mf = (BillMetaField)target;
		boolean isViewField = VariantConvertor.toBoolean(oldValue);
		if(!isViewField && mf.IsQueryField){
			JOptionPane.showMessageDialog(this.ownerFrame, "查询字段必须是序时簿字段！");
			return false;
		}
		return true;		
	}	
	
}
