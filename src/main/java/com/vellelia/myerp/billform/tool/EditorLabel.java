/*
 * Opaque label used as a display-only host component: it paints only when App.canPaint() allows,
 * reports itself as the host, offers no focus component, and ignores key bindings, errors and
 * captions.
 */
package com.vellelia.myerp.billform.tool;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.core.App;

import java.awt.Graphics;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

public class EditorLabel extends JLabel implements IHostComponent {

    private boolean flag = false;

    private int count = 0;

    public EditorLabel() {
        super();
        // Opaque so the label fills its own background when painted.
        this.setOpaque(true);
    }

    /**
     * Skips all painting, border and children included, while App.canPaint() is false.
     */
    @Override
    public void paint(Graphics g) {
        if (!App.canPaint()) {
            return;
        }
        super.paint(g);
    }

    @Override
    public JComponent getTopParent() {
        return null;
    }

    @Override
    public boolean isForGrid() {
        return false;
    }

    @Override
    public boolean processKeyBindingHost(KeyStroke stroke, KeyEvent e, int condition, boolean pressed) {
        return false;
    }

    @Override
    public void selectAllContext() {
    }

    @Override
    public void setShouldIgnoreFocus(boolean ignoreFocus) {
    }

    @Override
    public boolean shouldIgnoreFocus() {
        return false;
    }

    @Override
    public JComponent toHostComponent() {
        return this;
    }

    /**
     * Null means the label offers no component to receive focus.
     */
    @Override
    public JComponent toFocusComponent() {
        return null;
    }

    @Override
    public void setError(String errorText) {
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public void setEditorEnable(boolean enabled) {
    }

    @Override
    public void setEditorCaption(String title) {
    }

}
