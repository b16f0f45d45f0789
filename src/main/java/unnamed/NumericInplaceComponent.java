/*
 * In-place numeric editor backed by a DecimalTextField, for a grid cell or a standalone form.
 * newInstance must run first to create the field. prepare then binds the data, listener and
 * read-only flag, applies the context's colors, font and alignment, loads the value and attaches
 * focus, key and mouse handlers. Edits return through commitValue, which passes the field's value
 * and text to the IUnitListener. stopEditing detaches the focus handler, commits on request and
 * drops the field, which marks editing as stopped.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.type.UnitDataNum;
import com.vellelia.myerp.core.App;

import java.awt.event.FocusListener;
import java.math.BigDecimal;

import javax.swing.JComponent;

public final class NumericInplaceComponent implements IInplaceComponent {
    private IUnitData unitData = null;
    IUnitListener unitListener = null;
    DecimalTextField textField = null;
    private FocusListener focusListener = null;
    boolean forGrid = false;
    private boolean readOnly = false;

    @Override
    public final void newInstance(String name, JComponent parent, IRendererContext context, IUnitFocusListener unitFocusListener, boolean forGrid) {
        this.forGrid = forGrid;
        this.textField = DecimalTextField.create(parent, unitFocusListener, forGrid);
        // The unit focus listener is passed to the factory and also added here directly.
        this.textField.addFocusListener(unitFocusListener);
        this.textField.forGrid = forGrid;
        this.textField.setName(name);
    }

    @Override
    public final void prepare(IRendererContext context, IUnitData data, IUnitListener listener, boolean readOnly) {
        this.unitData = data;
        this.unitListener = listener;
        this.readOnly = readOnly;
        if (context != null) {
            if (context.getForeColor() != null) {
                this.textField.setForeground(context.getForeColor());
            }

            if (context.getBackColor() != null) {
                this.textField.setBackground(context.getBackColor());
            }

            if (context.getFont() != null) {
                this.textField.setFont(context.getFont());
            }
        }

        if (context != null) {
            this.textField.setHorizontalAlignment(context.getHorizontalAlignment());
        }
        // data must be a UnitDataNum; any other IUnitData type fails with ClassCastException.
        BigDecimal value = ((UnitDataNum)data).decimalValue;
        this.textField.setValue(value);
        // The focus handler is kept in a field so stopEditing can remove it; the key and mouse
        // handlers are not kept.
        this.focusListener = new FocusHandler2(this);
        this.textField.addFocusListener(this.focusListener);
        this.textField.addKeyListener(new KeyInputHandler(this));
        this.textField.addMouseListener(new MouseClickHandler(this));
        this.textField.setEditable(!this.readOnly);
    }

    @Override
    public final IHostComponent toComponent() {
        return this.textField;
    }

    @Override
    public final IHostComponent toFocusComponent() {
        return this.textField;
    }

    @Override
    public final IUnitData getUnitData() {
        return this.unitData;
    }

    @Override
    public final void stopEditing(boolean commit, Object value) {
        // Guarding on the field makes any call after the first do nothing.
        if (this.textField != null) {
            this.textField.removeFocusListener(this.focusListener);
            if (commit) {
                this.commitValue();
            }

            // Clearing the field is what makes isEditingStopped return true.
            this.textField = null;
        }

    }

    @Override
    public final boolean isEditingStopped() {
        return this.textField == null;
    }

    @Override
    public final void selectAll() {
        this.textField.selectAllContext();
    }

    @Override
    public final void popupDropDown() {
    }

    /**
     * Returns false when read-only, or when the listener or field is absent; otherwise it returns
     * the listener's answer. If the listener throws, the field is emptied, the error is shown, and
     * false is returned.
     */
    boolean commitValue() {
        if (this.readOnly) {
            return false;
        } else {
            boolean changed = false;
            if (this.unitListener != null && this.textField != null) {
                BigDecimal value = this.textField.getValue();

                try {
                    changed = this.unitListener.unitOnChanged(value, this.textField.getText(), null);
                } catch (Throwable e) {
                    this.textField.setValue(null);
                    App.showErrorBox(e);
                }
            }

            return changed;
        }
    }

    @Override
    public final boolean notifyDataChanged() {
        return this.commitValue();
    }

    @Override
    public final void release() {
    }

    /**
     * Writes the text directly; a null argument shows an empty field.
     */
    @Override
    public final void setData(Object data) {
        String text = data == null ? "" : data.toString();
        this.textField.setText(text);
    }

    @Override
    public final boolean isForGrid() {
        return this.forGrid;
    }

    /**
     * Replaces the displayed value without notifying the listener, so it counts as no edit.
     */
    @Override
    public final void pushData(IUnitData data) {
        BigDecimal value = ((UnitDataNum)data).decimalValue;
        this.textField.setValue(value);
    }
}
