/*
 * Plain menu entry that holds an operation, an operation key and metadata, and passes its actions
 * to the listener given at construction. JUIOptButton.createMenuItem builds one of these from a
 * toolbar button, and clone builds another from an existing item.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.uiopt.IUIOperation;
import com.vellelia.myerp.ui.override.JYIGOMenuItem;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class JUIOptMenuItem extends JYIGOMenuItem implements IBillUIFormMenuItem {

    /**
     * Reused by clone so the copy fires the same handler; a null listener means nothing is
     * registered.
     */
    private ActionListener actionListener = null;
    private IUIOperation uiOperation;
    private String optKey;
    private BillMetaUIOpt metaUIOpt = null;

    public JUIOptMenuItem(final ActionListener listener, final String name) {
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
     * Copies listener, text, operation, key and enabled state; metadata is not carried over, and
     * the copy is a separate Swing component with its own registration.
     */
    @Override
    public JUIOptMenuItem clone() {
        JUIOptMenuItem mi = new JUIOptMenuItem(this.actionListener, this.getText());
        mi.setUIOperation(this.uiOperation);
        mi.setOptKey(this.optKey);
        mi.setEnabled(this.isOptEnabled());
        return mi;
    }

    /**
     * Type code 2, which sets it apart from the check-box item (3) and the buttons (0).
     */
    public int getButtonType() {
        return 2;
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
