/*
 * Undoable command that changes one property of a metadata option and keeps the option's
 * collections and the designer view in step. The constructor records the current value as the old
 * value. doCmd validates and writes the new value, and undoCmd writes the old value back. After
 * each write, applyToOpt mirrors key and caption changes to the callback at index, and
 * refileTarget re-files the target when its key changes. The property pane is refreshed last.
 */
package unnamed;

import com.vellelia.myerp.billdesign.opt.EMetaOptProperty;
import com.vellelia.myerp.billdesign.opt.IOptCallBack;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JOptionPaneEx;

import java.awt.Component;
import java.util.ArrayList;

public final class PropertyChangeCommand implements IBaseCmd {
    private IOptCallBack callBack;
    private Component owner;
    private Object target;
    /**
     * These are validated edits applied by doCmd; each entry's extra is treated as its value
     * before the edit and is what undoCmd restores.
     */
    private ArrayList<OptPropertyEntry> changes;
    /**
     * These are applied after changes without validation and are reverted the same way on undo.
     */
    private ArrayList<OptPropertyEntry> pendingChanges;
    /**
     * This is the option's position in the callback's lists, passed to every setUIOpt and
     * setSubOpt call.
     */
    private int index;

    public PropertyChangeCommand(final Component owner, final int index, final EMetaOptProperty property, final Object value, final Object target, final IOptCallBack callBack) {
        this.callBack = null;
        this.owner = null;
        this.target = null;
        this.changes = new ArrayList();
        this.pendingChanges = new ArrayList();
        this.index = -1;
        this.target = target;
        this.owner = owner;
        this.index = index;
        this.callBack = callBack;
        // The value is read before any change, so undo can restore it and doCmd can skip an edit
        // that changes nothing.
        final Object oldValue = BillMetaOptAccessor2.getOptProperty(target, property);
        final OptPropertyEntry entry = new OptPropertyEntry(this, property, value, oldValue);
        this.changes.add(entry);
    }

    @Override
	public final boolean doCmd() {
        for (final OptPropertyEntry entry : this.changes) {
            // A null value, or one equal to the old value, returns false before anything is
            // written for that entry.
            if (entry.value == null || entry.value.equals(entry.extra)) {
                return false;
            }
            boolean isValid = true;
            // A key edit must be a valid identifier and must not already exist in the collection
            // for the target's type; a non-blank string from validateIdentifier is the error
            // shown.
            if (entry.property == EMetaOptProperty.key) {
                final String iden = IdentifierValidator.validateIdentifier(entry.value.toString());
                if (!StringUtil.isBlankOrNull(iden)) {
                    JOptionPaneEx.showMessageDialog(this.owner, iden);
                    isValid = false;
                }
                else {
                    GenericKeyCollection datas = null;
                    if (this.target instanceof BillMetaOpt) {
                        datas = this.callBack.getSubOpts();
                    }
                    else if (this.target instanceof BillMetaUIOpt) {
                        datas = this.callBack.getUIOpts();
                    }
                    if (datas.exists(VariantConvertor.toString(entry.value))) {
                    	JOptionPaneEx.showMessageDialog(this.owner, "标识不能重复！");
                        isValid = false;
                    }
                }
            }
            // The pane is refreshed while the target is still unchanged, and then false is
            // returned.
            if (!isValid) {
                this.refreshPane();
                return false;
            }
            BillMetaOptAccessor2.setOptProperty(this.target, entry.property, entry.value);
            // The target is refiled only after the write, because Add files it under its current
            // key; for example, renaming A to B removes A and adds the target under B.
            if (entry.property == EMetaOptProperty.key) {
                this.refileTarget((String)entry.extra);
            }
            this.applyToOpt(entry.value, entry.property, this.index);
        }
        for (final OptPropertyEntry entry : this.pendingChanges) {
            BillMetaOptAccessor2.setOptProperty(this.target, entry.property, entry.value);
            this.applyToOpt(entry.value, entry.property, this.index);
        }
        this.refreshPane();
        return true;
    }

    @Override
	public final boolean undoCmd() {
        for (final OptPropertyEntry entry : this.changes) {
        	BillMetaOptAccessor2.setOptProperty(this.target, entry.property, entry.extra);
            if (entry.property == EMetaOptProperty.key) {
                // Here value is the key the collection holds now, so B is removed and the target
                // is re-added under A.
                this.refileTarget(VariantConvertor.toString(entry.value));
            }
            this.applyToOpt(entry.extra, entry.property, this.index);
        }
        for (final OptPropertyEntry entry : this.pendingChanges) {
        	BillMetaOptAccessor2.setOptProperty(this.target, entry.property, entry.extra);
            this.applyToOpt(entry.extra, entry.property, this.index);
        }
        this.refreshPane();
        return true;
    }

    /**
     * For UI options only key and caption reach the callback, and for sub-options only key; any
     * other property changes just the target.
     */
    private void applyToOpt(final Object obj, final EMetaOptProperty property, final int optIndex) {
        if (this.target instanceof BillMetaUIOpt) {
            if (property == EMetaOptProperty.key) {
                this.callBack.setUIOptKey(optIndex, obj);
            }
            else if (property == EMetaOptProperty.caption) {
                this.callBack.setUIOptCaption(optIndex, obj);
            }
        }
        else if (this.target instanceof BillMetaOpt && property == EMetaOptProperty.key) {
            this.callBack.setSubOptKey(optIndex, obj);
        }
    }

    /**
     * Removes oldKey from the collection matching the target's type and adds the target again, so
     * it is filed under the key it holds now.
     */
    private void refileTarget(final String oldKey) {
        if (this.target instanceof BillMetaOpt) {
            this.callBack.getSubOpts().Remove(oldKey);
            this.callBack.getSubOpts().Add((BillMetaOpt)this.target);
        }
        else if (this.target instanceof BillMetaUIOpt) {
            this.callBack.getUIOpts().Remove(oldKey);
            this.callBack.getUIOpts().Add((BillMetaUIOpt)this.target);
        }
    }

    private void refreshPane() {
        this.callBack.refreshPropertyPane();
    }
}
