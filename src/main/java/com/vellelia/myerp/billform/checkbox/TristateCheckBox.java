/*
 * A checkbox with three states: it swaps its own button model for a TristateButtonModel that wraps
 * the one JCheckBox created. Its UI action map sends key "pressed" to TristateCheckBoxAction, and
 * its single mouse listener is TristateCheckBoxMouseListener. The boolean setSelected maps onto
 * SELECTED or NOT_SELECTED, so PARTIAL_SELECTED can only be set through setState.
 */
package com.vellelia.myerp.billform.checkbox;

import java.awt.event.MouseListener;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ActionMapUIResource;

import unnamed.TristateButtonModel;
import unnamed.TristateCheckBoxAction;
import unnamed.TristateCheckBoxMouseListener;

/**
 * 具有选择状态类型的checkbox
 */
public final class TristateCheckBox extends JCheckBox {
    public final TristateButtonModel stateModel;

    private TristateCheckBox(String text, Icon icon, SelectionState initial) {
        super(text, null);
        // Registered through super because the overridden addMouseListener below discards every
        // listener, so this is the only one that gets attached.
        super.addMouseListener(new TristateCheckBoxMouseListener(this));
        ActionMap map = new ActionMapUIResource();
        map.put("pressed", new TristateCheckBoxAction(this));
        // Mapping "released" to null makes the key release do nothing; the toggle happens on press
        // only.
        map.put("released", null);
        SwingUtilities.replaceUIActionMap(this, map);
        // Built from getModel() before setModel, so the wrapper holds the default model it
        // replaces.
        this.stateModel = new TristateButtonModel(this, this.getModel(), (byte) 0);
        this.setModel(this.stateModel);
        this.setState(initial);
    }

    private TristateCheckBox(String text, SelectionState initial) {
        this(text, null, initial);
    }

    private TristateCheckBox(String object) {
        this((String) null, SelectionState.NOT_SELECTED);
    }

    public TristateCheckBox() {
        this((String) null);
    }

    /**
     * Drops every listener added after construction, including ones the look and feel tries to
     * install.
     */
    @Override
    public final void addMouseListener(MouseListener l) {
    }

    public final void setState(SelectionState state) {
        this.stateModel.setSelectionState(state);
    }

    @Override
    public final void setSelected(boolean b) {
        if (b) {
            this.setState(SelectionState.SELECTED);
        } else {
            this.setState(SelectionState.NOT_SELECTED);
        }
    }

    public enum SelectionState {
        SELECTED, NOT_SELECTED, PARTIAL_SELECTED;

        private SelectionState() {
        }
    }
}
