/*
 * Toolbar button that carries an operation, an operation key and its metadata along with the usual
 * button state, and passes clicks to the listener given at construction. createMenuItem hands the
 * same listener, operation, key and metadata on to a new JUIOptMenuItem, so the menu entry fires
 * the same handler and reports the same key. Enabled and selected state are copied once, at that
 * moment, and are not kept in step afterwards.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.uiopt.IUIOperation;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOButton;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class JUIOptButton extends JYIGOButton implements IUIOptButton {

    /**
     * Kept so createMenuItem can attach the same handler to the item it builds; when null, no
     * listener is registered here.
     */
    private ActionListener actionListener = null;
    private IUIOperation uiOperation;
    private String optKey;

    boolean popupMainButton = false;

    private BillMetaUIOpt metaUIOpt = null;

    public JUIOptButton(final ActionListener listener, final String name, final Icon icon, int textPos) {
        super(name, icon);

        this.actionListener = listener;

        // Any textPos other than 1 leaves the look-and-feel's default text placement.
        if (textPos == 1) {// 文字显示在按钮下面
            this.setVerticalTextPosition(SwingConstants.BOTTOM);
            this.setHorizontalTextPosition(SwingConstants.CENTER);
        }

        // Opaque exactly when the skin's toolbar transparency flag is off, so a transparent
        // toolbar shows its own background behind the button.
        this.setOpaque(BillFormSkin.toolBarButtonTransparent == false);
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
     * Returns null when App.canPaint() is false, so callers must check for null before adding the
     * item anywhere.
     */
    public JUIOptMenuItem createMenuItem() {
        if (!App.canPaint()) {
            return null;
        }
        JUIOptMenuItem mi = new JUIOptMenuItem(this.actionListener, this.getText());
        mi.setUIOperation(this.uiOperation);
        mi.setOptKey(this.optKey);
        mi.setEnabled(this.isEnabled());
        mi.setSelected(this.isSelected());
        mi.setMetaUIOpt(this.metaUIOpt);
        return mi;
    }

    public int getButtonType() {
        return 0;
    }

    public void setOptEnabled(boolean enabled) {
        this.setEnabled(enabled);
    }

    public boolean isPopupMainButton() {
        return this.popupMainButton;
    }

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
    public JComponent toComponent() {
        return this;
    }

    @Override
    public boolean isDropDownButton() {
        return false;
    }
}
