/*
 * Undoable command that sets one property on a list of bill-form controls, with validation and
 * cascading edits. The constructor records one ControlBinding per control whose value really
 * changes, holding the new value in value1 and the old one in value2. doCmd applies these primary
 * bindings first; applyChange validates each one and may queue follow-up bindings, for example a
 * new key that also renames the db column. It then applies those follow-ups and calls rollback on
 * each FormulaChangeTracker. undoCmd restores value2 on primaries and then follow-ups, and calls
 * apply on the trackers. Both doCmd and undoCmd refresh the property pane and repaint the form.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.prop.PropertyTools;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.common.EnumVarType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.pinyin.PinyinHelper;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.Frame;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class FieldPropertyCommand implements IBaseCmd {
    /**
     * Primary bindings built in the constructor, at most one per selected control.
     */
    private ArrayList changes = new ArrayList();
    /**
     * Bindings that applyChange queues during doCmd. They are kept so that undo reverts them and a
     * later doCmd applies them again.
     */
    private ArrayList followUpChanges = new ArrayList();
    /**
     * True only when the selection is exactly one grid. Grids inside a wider selection are left
     * unchanged.
     */
    private boolean singleGridSelected = false;
    private BillForm billForm = null;
    private ElementContainer elementContainer = null;
    /**
     * Gates cascading. The caption, dbColumnName and queryField branches queue follow-ups only
     * while this is true.
     */
    private boolean primaryPhase = true;
    private Frame ownerFrame = null;
    /**
     * One formula tracker per key change, holding the old and new key strings.
     */
    private ArrayList postActions = new ArrayList();
    private BillDesignPanel2 propertyPaneHost;

    public FieldPropertyCommand(BillDesignPanel2 propertyPaneHost, BillForm billForm, ArrayList list, EControlProperty property, Object newValue) {
        this.propertyPaneHost = propertyPaneHost;
        this.billForm = billForm;
        this.elementContainer = this.billForm.getElementContainer();
        this.ownerFrame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this.billForm.toComponent());
        // Checking list.get(0) assumes the list is not empty.
        if (list.size() == 1 && ((IBillFormControl)list.get(0)).isGrid()) {
            this.singleGridSelected = true;
        } else {
            this.singleGridSelected = false;
        }
        ArrayList<IBillFormControl> controls = list;
        for (IBillFormControl control : controls) {
            Object currentValue;
            // Skips a grid unless it is the only selection. Also skips a control whose current
            // value is the same reference as, or equals, the new value; setting a caption "A" over
            // "A" records nothing.
            if (control.isGrid() && !this.singleGridSelected || ((currentValue = BillFormProperties.getControlProperty(control, property)) == newValue || currentValue != null && currentValue.equals(newValue))) continue;
            this.changes.add(new ControlBinding(this, control, property, newValue, currentValue));
            // Only key changes get a formula tracker, built from the old and new key text.
            if (property != EControlProperty.key) continue;
            this.postActions.add(new FormulaChangeTracker(this.billForm, currentValue.toString(), newValue.toString()));
        }
    }

    @Override
    public final boolean doCmd() {
        // primaryPhase is true only when no follow-ups exist yet, which is the first execution. On
        // a repeat run the stored follow-ups are replayed, and the branches that check
        // primaryPhase do not queue new ones.
        this.primaryPhase = this.followUpChanges.size() == 0;
        ArrayList<ControlBinding> primaryChanges = this.changes;
        for (ControlBinding binding : primaryChanges) {
            Object current;
            // A binding whose control already holds value1 is skipped without validation.
            if ((current = BillFormProperties.getControlProperty(binding.control, binding.property)) != null && current.equals(binding.value1)) continue;
            // Stops at the first rejected change. Changes applied before it stay applied, and the
            // pane is refreshed so it shows the real state.
            if (!this.applyChange(binding)) {
                this.propertyPaneHost.refreshPropertyPane();
                this.billForm.repaint();
                return false;
            }
        }
        // Cleared before the follow-ups run so that the phase-gated branches do not cascade again
        // from them.
        this.primaryPhase = false;
        ArrayList<ControlBinding> followUps = this.followUpChanges;
        for (ControlBinding binding : followUps) {
            if (this.applyChange(binding)) continue;
            this.propertyPaneHost.refreshPropertyPane();
            this.billForm.repaint();
            return false;
        }
        ArrayList<FormulaChangeTracker> trackers = this.postActions;
        for (FormulaChangeTracker tracker : trackers) {
            tracker.rollback();
        }
        this.propertyPaneHost.refreshPropertyPane();
        this.billForm.repaint();
        return true;
    }

    @Override
    public final boolean undoCmd() {
        // Undo sets value2 on every binding with no validation and no equality check, so it always
        // returns true.
        ArrayList<ControlBinding> primaryChanges = this.changes;
        for (ControlBinding binding : primaryChanges) {
            this.revertChange(binding);
        }
        ArrayList<ControlBinding> followUps = this.followUpChanges;
        for (ControlBinding binding : followUps) {
            this.revertChange(binding);
        }
        ArrayList<FormulaChangeTracker> trackers = this.postActions;
        for (FormulaChangeTracker tracker : trackers) {
            tracker.apply();
        }
        this.propertyPaneHost.refreshPropertyPane();
        this.billForm.repaint();
        return true;
    }

    /**
     * Dispatches on the property. A branch that rejects the value returns false before anything is
     * stored. Otherwise the method falls through and stores value1 at the end, after any renames
     * or follow-ups the branch has made.
     */
    private boolean applyChange(ControlBinding binding) {
        // A queryField change fails when the control has no BillMetaField relation. It may also
        // queue viewField=true.
        if (binding.property == EControlProperty.queryField) {
            if (!this.checkFieldFlags(binding.value1, binding.control, this.primaryPhase)) {
                return false;
            }
        } else if (binding.property == EControlProperty.viewField) {
            // Rejects clearing viewField while the related meta field is still a query field.
            if (!this.checkQueryField(binding.value1, binding.control)) {
                return false;
            }
        } else if (binding.property == EControlProperty.key) {
            int valid;
            if (StringUtil.isBlankOrNull(binding.value1)) {
                JOptionPane.showMessageDialog(this.ownerFrame, "字段标识不能为空！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
                valid = 0;
            } else {
                String message;
                if (!StringUtil.isBlankOrNull(message = IdentifierValidator2.validateIdentifier(binding.value1.toString()))) {
                    JOptionPane.showMessageDialog(this.ownerFrame, message, "提示信息", JOptionPane.INFORMATION_MESSAGE);
                    valid = 0;
                } else {
                    if (PropertyTools.getSqlKeywords().get(binding.value1.toString()) != null) {
                        JOptionPane.showMessageDialog(this.ownerFrame, "字段标识" + binding.value1 + "是SQL关键字!可能会引起错误!");
                    }
                    if (this.billForm.isFieldNameExist(VariantConvertor.toString(binding.value1))) {
                        this.propertyPaneHost.refreshPropertyPane();
                        this.billForm.repaint();
                        JOptionPane.showMessageDialog(this.ownerFrame, "已经存在 字段标识为" + binding.value1 + " 的字段，请检查");
                        valid = 0;
                    } else {
                        IBillFormControl buddyControl = binding.control.getBuddyControl();
                        // Renames the control's entry in the element container from the old key to
                        // the new one before the property itself is stored.
                        this.elementContainer.renameControl((String)binding.value2, (String)binding.value1);
                        if (buddyControl != null) {
                            // A control with a buddy also owns an element named key +
                            // "_InnerLabel", which is renamed with it.
                            this.elementContainer.renameControl(binding.value2 + "_InnerLabel", binding.value1 + "_InnerLabel");
                        }
                        valid = 1;
                    }
                }
            }
            if (valid == 0) {
                return false;
            }
            int dbLocation;
            // For a control bound to a data source (dbLocation > 0), the db column follows the key
            // when it is blank, still starts with "FIELD", or equals the old key. Changing the key
            // from "Amount" to "Total" with column "Amount" queues column "Total"; a column
            // "AMT_X" is kept.
            if ((dbLocation = VariantConvertor.toInt(BillFormProperties.getControlProperty(binding.control, EControlProperty.dbLocation))) > 0) {
                String expected = VariantConvertor.toString(binding.value2);
                Object dbColumnValue;
                if (StringUtil.isBlankOrNull(dbColumnValue = BillFormProperties.getControlProperty(binding.control, EControlProperty.dbColumnName)) || dbColumnValue.toString().startsWith("FIELD") || dbColumnValue.toString().equals(expected)) {
                    String newColumnName = VariantConvertor.toString(binding.value1);
                    this.followUpChanges.add(new ControlBinding(this, binding.control, EControlProperty.dbColumnName, newColumnName, dbColumnValue));
                }
            }
        } else if (binding.property == EControlProperty.controlCaption && this.primaryPhase) {
            String pinYin;
            String fieldName = PropertyTools.removeSpecialChars(pinYin = PinyinHelper.getPinYin(VariantConvertor.toString(binding.value1)));
            Object keyValue;
            // A key that still starts with "FIELD" is replaced with
            // billForm.getNewFieldName(fieldName), but only when the caption is not blank.
            if ((keyValue = BillFormProperties.getControlProperty(binding.control, EControlProperty.key)) != null && keyValue.toString().startsWith("FIELD") && !StringUtil.isBlankOrStrNull((String)binding.value1)) {
                String newFieldName = this.billForm.getNewFieldName(fieldName);
                this.followUpChanges.add(new ControlBinding(this, binding.control, EControlProperty.key, newFieldName, keyValue));
            }
            int dbLocation;
            Object dbColumnValue;
            // The db column takes fieldName as it is, not the name returned by getNewFieldName,
            // and only when the column is blank or starts with "FIELD".
            if ((dbLocation = VariantConvertor.toInt(BillFormProperties.getControlProperty(binding.control, EControlProperty.dbLocation))) > 0 && (StringUtil.isBlankOrNull(dbColumnValue = BillFormProperties.getControlProperty(binding.control, EControlProperty.dbColumnName)) || dbColumnValue.toString().startsWith("FIELD"))) {
                this.followUpChanges.add(new ControlBinding(this, binding.control, EControlProperty.dbColumnName, fieldName, dbColumnValue));
            }
        } else if (binding.property == EControlProperty.dbColumnName && this.primaryPhase) {
            String message;
            int valid;
            // A db column name that fails validation is rejected. An SQL keyword only produces a
            // warning.
            if (!StringUtil.isBlankOrNull(message = IdentifierValidator2.validateDbFieldName(binding.value1.toString()))) {
                JOptionPane.showMessageDialog(this.ownerFrame, message, "提示信息", JOptionPane.INFORMATION_MESSAGE);
                valid = 0;
            } else {
                if (PropertyTools.getSqlKeywords().get(binding.value1.toString()) != null) {
                    JOptionPane.showMessageDialog(this.ownerFrame, "字段标识" + binding.value1 + "是SQL关键字!可能会引起错误!");
                }
                valid = 1;
            }
            if (valid == 0) {
                return false;
            }
            int dbLocation;
            ColumnLoader table;
            FieldDescriptor2 column;
            // dbLocation counts from 1 while loaders count from 0, so location 2 reads
            // getLoader(1). When that table has a column with this name and a type, a fieldType
            // follow-up copies the type's text.
            if ((dbLocation = VariantConvertor.toInt(BillFormProperties.getControlProperty(binding.control, EControlProperty.dbLocation))) > 0 && (column = (table = this.propertyPaneHost.getDataSourceModel().getLoader(dbLocation - 1)).findColumn((String)binding.value1)) != null) {
                if (column.fieldType != null) {
                    Object fieldTypeValue = BillFormProperties.getControlProperty(binding.control, EControlProperty.fieldType);
                    String typeName = column.fieldType.toString();
                    this.followUpChanges.add(new ControlBinding(this, binding.control, EControlProperty.fieldType, typeName, fieldTypeValue));
                }
            }
        } else if (binding.property == EControlProperty.dbLocation) {
            int count;
            // picking the location after the last one asks for a new data source table
            if ((count = this.propertyPaneHost.getDataSourceModel().getTableCount()) + 1 == VariantConvertor.toInt(binding.value1)) {
                TextConfirmDialog dialog = new TextConfirmDialog("", "数据源定义");
                String text;
                if ((text = dialog.text) != null && text.length() > 0) {
                    BillMetaTablePropItem item;
                    (item = new BillMetaTablePropItem()).Key = "" + (count + 1);
                    item.TableName = text;
                    this.propertyPaneHost.getDataSourceModel().addTable(item);
                } else {
                    // A cancelled or empty dialog resets value1 to the old location, so the final
                    // store writes the old value back and still returns true.
                    binding.value1 = binding.value2;
                }
            }
        } else if (binding.property == EControlProperty.trueValue || binding.property == EControlProperty.falseValue) {
            int valid;
            Object valueKind;
            EnumVarType type;
            // The control's valueKind decides the check. Integer kinds need numeric text, boolean
            // kinds need boolean text, and any other kind accepts every value.
            if ((type = EnumVarType.parse((String)(valueKind = BillFormProperties.getControlProperty(binding.control, EControlProperty.valueKind)))) == EnumVarType.vtInteger) {
                if (!StringUtil.isNumeric(binding.value1)) {
                    valid = 0;
                } else {
                    valid = 1;
                }
            } else if (type == EnumVarType.vtBoolean) {
                if (!StringUtil.isBoolean(binding.value1)) {
                    valid = 0;
                } else {
                    valid = 1;
                }
            } else {
                valid = 1;
            }
            if (valid == 0) {
                JOptionPane.showMessageDialog(this.ownerFrame, "输入的值与值的类型不匹配!");
                return false;
            }
        }
        BillFormProperties.setControlProperty(binding.control, binding.property, binding.value1);
        return true;
    }

    /**
     * Restores value2 on the control. For a key, the element container names are swapped back
     * first.
     */
    private void revertChange(ControlBinding binding) {
        if (binding.property == EControlProperty.queryField) {
            // Passing false as the phase re-checks the field without queuing any new follow-up.
            this.checkFieldFlags(binding.value2, binding.control, false);
        } else if (binding.property == EControlProperty.queryField) {
            this.checkQueryField(binding.value2, binding.control);
        } else if (binding.property == EControlProperty.key) {
            IBillFormControl buddyControl = binding.control.getBuddyControl();
            this.elementContainer.renameControl((String)binding.value1, (String)binding.value2);
            if (buddyControl != null) {
                this.elementContainer.renameControl(binding.value1 + "_InnerLabel", binding.value2 + "_InnerLabel");
            }
        }
        BillFormProperties.setControlProperty(binding.control, binding.property, binding.value2);
    }

    /**
     * Returns false, which rejects the change, when the control has no BillMetaField relation.
     * Setting queryField to true on a field whose IsViewField is false queues viewField "true"
     * (old "false"), but only in the primary phase.
     */
    private boolean checkFieldFlags(Object value, IBillFormControl control, boolean phase) {
        if (!(control.getRelationMetaField() instanceof BillMetaField)) {
            return false;
        }
        BillMetaField relationMetaField = (BillMetaField)control.getRelationMetaField();
        boolean viewField;
        if ((viewField = VariantConvertor.toBoolean(value)) && !relationMetaField.IsViewField && phase) {
            this.followUpChanges.add(new ControlBinding(this, control, EControlProperty.viewField, "true", "false"));
        }
        return true;
    }

    /**
     * Reads IsQueryField from the related meta field, not from the control's property. A false
     * value is refused while that flag is set, and a missing BillMetaField relation also returns
     * false.
     */
    private boolean checkQueryField(Object value, IBillFormControl control) {
        if (!(control.getRelationMetaField() instanceof BillMetaField)) {
            return false;
        }
        BillMetaField relationMetaField = (BillMetaField)control.getRelationMetaField();
        boolean viewField;
        if (!(viewField = VariantConvertor.toBoolean(value)) && relationMetaField.IsQueryField) {
            JOptionPane.showMessageDialog(this.ownerFrame, "查询字段必须是序时簿字段！");
            return false;
        }
        return true;
    }
}
