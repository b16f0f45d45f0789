/*
 * Multi-select in-place editor: an editable combo box whose drop-down is a check list, where each
 * item is a KeyLabelPair with a checked flag. newInstance builds the combo box, its text editor
 * and the popup UI. prepare then binds a unit, shows its caption and checks the items whose keys
 * appear in the unit's data. commit joins the checked keys and labels with ';' and passes both to
 * the unit listener. stopEditing optionally commits and then drops the combo box, which is how
 * isEditingStopped tells that editing ended. Call newInstance before prepare, and fill listModel
 * before prepare or commit.
 */
package com.vellelia.myerp.billform.inplace;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.tool.EditorCheckListComboBox;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.skin.windows.WindowsComboBoxUI;

import java.awt.event.FocusListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.plaf.basic.ComboPopup;

import unnamed.CheckListPopup;
import unnamed.ComboBoxActionHandler;
import unnamed.ComboBoxFocusHandler;
import unnamed.ComboListModel2;
import unnamed.ComboTextEditor;
import unnamed.KeyLabelPair;

public final class InplaceCheckListComboBox implements IInplaceComponent {

    private IUnitData unitData = null;
    /**
     * Null before newInstance and after stopEditing; isEditingStopped and setCheckedByValue treat
     * null as no active editor.
     */
    public EditorCheckListComboBox checkListComboBox = null;
    private IUnitListener unitListener = null;
    private FocusListener focusListener = null;

    private ComboTextEditor inplaceEditor = null;
    /**
     * Not assigned in this class. setCheckedByValue, commit and joinCheckedText iterate it, and
     * its order must match the combo box items, because setItemChecked looks indexes up in
     * checkListComboBox.
     */
    public ComboListModel2 listModel = null;
    private boolean forGrid = false;
    /**
     * Set by prepare; when true the combo box is disabled and commit reports no change.
     */
    private boolean readOnly = false;

    /**
     * setEditable(true) runs before setEditor so that the ComboTextEditor becomes the visible text
     * field; the custom UI replaces the popup with a check list.
     */
    public final void newInstance(String evalType, JComponent hostCell, IRendererContext rdr, IUnitFocusListener ufl,
            boolean isGrid) {
        forGrid = isGrid;
        checkListComboBox = EditorCheckListComboBox.newInstance(hostCell, ufl, isGrid);
        checkListComboBox.forGrid =forGrid;
        inplaceEditor = new ComboTextEditor(hostCell, ufl, isGrid);
        checkListComboBox.setEditable(true);
        checkListComboBox.setEditor(inplaceEditor);
        checkListComboBox.setName(evalType);
        checkListComboBox.setUI(new BillBasicComboBoxUI());
    }

    public final IHostComponent toComponent() {
        return checkListComboBox;
    }

    public final IHostComponent toFocusComponent() {
        return checkListComboBox;
    }

    /**
     * Must follow newInstance, since it uses inplaceEditor and checkListComboBox. Each call
     * registers a new focus handler and a new action handler.
     */
    public final void prepare(IRendererContext rdr, IUnitData data, IUnitListener unitListener, boolean readOnly) {
        this.unitData = data;
        this.unitListener = unitListener;
        this.readOnly = readOnly;
        inplaceEditor.getTextField().setText(data.getCaption());
        focusListener = new ComboBoxFocusHandler(this);
        checkListComboBox.addFocusListener(focusListener);
        checkListComboBox.addActionListener(new ComboBoxActionHandler(this));

        // Data is matched by its toString form; null unchecks every item.
        Object obj = unitData.getData();
        if (obj != null) {
            setCheckedByValue(obj.toString());
        } else {
            setCheckedByValue(null);
        }
        checkListComboBox.setEnabled(!this.readOnly);
        inplaceEditor.getTextField().setEditable(!this.readOnly);
    }

    public final void setData(Object obj) {
    }

    public final IUnitData getUnitData() {
        return this.unitData;
    }

    /**
     * The focus listener is removed before any commit. Setting the combo box to null ends editing:
     * isEditingStopped then returns true, and repeated calls do nothing.
     */
    public final void stopEditing(boolean bStop, Object oUnusedNewVal) {
        if (checkListComboBox != null) {
            checkListComboBox.removeFocusListener(focusListener);
            if (bStop) {
                commit();
            }
            checkListComboBox = null;
        }
    }

    public final boolean isEditingStopped() {
        if (checkListComboBox == null) {
            return true;
        } else {
            return false;
        }
    }

    public final void pushData(IUnitData data) {

    }

    public final void release() {

    }

    public final void selectAll() {
        checkListComboBox.selectAllContext();
    }

    public final void popupDropDown() {
    }

    /**
     * Labels of checked items in model order, joined by ';' with the trailing separator cut. For
     * example, checked Red and Blue give "Red;Blue", and no checked items give an empty string.
     */
    private String joinCheckedText() {
        String text = "";
        ComboBoxModel combox = listModel;
        for (int index = 0, size = combox.getSize(); index < size; index++) {
            KeyLabelPair kpl = (KeyLabelPair) combox.getElementAt(index);
            if (kpl.checked) {
                text += kpl.getLabel() + ";";
            }
        }
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * An item is checked only if StringUtil.instr finds its key in value using ',' or ';' as
     * separator, so both separators are accepted; a blank or null value unchecks every item.
     */
    private void setCheckedByValue(String value) {
        if (checkListComboBox == null) {
            return;
        }
        ComboBoxModel combox = listModel;
        if (!StringUtil.isBlankOrNull(value)) {
            KeyLabelPair kpl;
            for (int index = 0; index < combox.getSize(); index++) {
                kpl = (KeyLabelPair) combox.getElementAt(index);
                if (StringUtil.instr(value, kpl.getKey(), ",") || StringUtil.instr(value, kpl.getKey(), ";")) {
                    setItemChecked(index, true);
                } else {
                    setItemChecked(index, false);
                }
            }
        } else {
            for (int index = 0, size = combox.getSize(); index < size; index++) {
                setItemChecked(index, false);
            }
        }
    }

    /**
     * 将UI数据更新到业务实体
     */
    public boolean commit() {
        // 只读模式不操作单元格值
        if (readOnly) {
            return false;
        }
        // 获取当前控件的实际值并通知单元格数据更新器
        boolean ret = false;
        // Keys of checked items are joined the same way joinCheckedText joins labels: keys 01 and
        // 03 checked give "01;03". With no unit listener nothing is sent and the result is false.
        if (unitListener != null) {
            String key = "";
            ComboBoxModel combox = listModel;
            for (int i = 0, size = combox.getSize(); i < size; i++) {
                KeyLabelPair kpl = (KeyLabelPair) combox.getElementAt(i);
                if (kpl.checked) {
                    key += kpl.getKey() + ";";
                }
            }
            if (key.length() > 0) {
                key = key.substring(0, key.length() - 1);
            }
            String strTexts = joinCheckedText();
            // A failure in the listener is shown in an error box, and commit then returns false.
            try {
                ret = unitListener.unitOnChanged(key, strTexts, null);
            } catch (Throwable exp) {
                App.showErrorBox(exp);
            }
        }
        return ret;
    }

    public final boolean notifyDataChanged() {
        return commit();
    }

    /**
     * Indexes the combo box's own items, not listModel. It changes only the item's flag; nothing
     * here repaints or commits.
     */
    public final void setItemChecked(int idx, boolean checked) {
        KeyLabelPair kpl = (KeyLabelPair) checkListComboBox.getItemAt(idx);
        kpl.checked = checked;
    }

    public final boolean isForGrid() {
        return forGrid;
    }

    /**
     * Installed by newInstance. Each popup creation marks the combo box non-focusable and builds a
     * non-focusable CheckListPopup that is given this editor.
     */
    private class BillBasicComboBoxUI extends WindowsComboBoxUI {
        protected ComboPopup createPopup() {
            comboBox.setFocusable(false);
            CheckListPopup popup = new CheckListPopup(InplaceCheckListComboBox.this, comboBox);
            popup.setFocusable(false);
            return popup;
        }
    }

}
