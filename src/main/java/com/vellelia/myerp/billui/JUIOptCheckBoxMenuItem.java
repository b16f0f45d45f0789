/*
 * Checkable menu entry that holds an operation, an operation key and metadata, and passes its
 * actions to the listener given at construction. clone builds a fresh item from the same listener
 * and text, then copies the operation, key and checked state. Enabled state and metadata are not
 * carried over to the copy.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.uiopt.IUIOperation;
import com.vellelia.myerp.ui.override.JYIGOCheckBoxMenuItem;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class JUIOptCheckBoxMenuItem extends JYIGOCheckBoxMenuItem implements IBillUIFormMenuItem {

    /**
     * Reused by clone so the copy fires the same handler; a null listener is simply not
     * registered.
     */
    private ActionListener actionListener = null;
    private IUIOperation uiOperation;
    private String optKey;
    private BillMetaUIOpt metaUIOpt = null;

    public JUIOptCheckBoxMenuItem(final ActionListener listener, final String name) {
        super(name);

        this.actionListener = listener;

        if (this.actionListener != null) {
            this.addActionListener(this.actionListener);
        }
    }

    public IUIOperation getUIOperation() {
        return uiOperation;
    }

    public void setUIOperation(IUIOperation uiOperation) {
        this.uiOperation = uiOperation;
    }

    @Override
    public void setOptKey(String optKey) {
        this.optKey = optKey;
    }

    public String getOptKey() {
        return optKey;
    }

    /**
     * Builds the copy through the constructor instead of Object.clone, so it is a separate Swing
     * component with its own listener registration.
     */
    @Override
    public JUIOptCheckBoxMenuItem clone() {
        JUIOptCheckBoxMenuItem mi = new JUIOptCheckBoxMenuItem(this.actionListener, this.getText());
        mi.setUIOperation(this.uiOperation);
        mi.setOptKey(this.optKey);
        mi.setSelected(this.isSelected());
        return mi;
    }

    /**
     * Type code 3, against 2 for the plain menu item and 0 for the buttons.
     */
    public int getButtonType() {
        return 3;
    }

    @Override
    public JComponent toComponent() {
        return this;
    }

    @Override
    public void setOptEnabled(boolean enabled) {
        this.setEnabled(enabled);
    }

    @Override
    public boolean isOptEnabled() {
        return this.isEnabled();
    }

    @Override
    public void setMetaUIOpt(BillMetaUIOpt metaUIOpt) {
        this.metaUIOpt = metaUIOpt;
    }

    @Override
    public BillMetaUIOpt getMetaUIOpt() {
        return this.metaUIOpt;
    }

    @Override
    public boolean isDropDownButton() {
        return false;
    }
}
