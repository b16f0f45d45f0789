/*
 * In-place password editor for bill form units. newInstance creates the HostPasswordField, prepare
 * loads the unit's caption and attaches focus, key and mouse handlers, and commitValue passes the
 * typed text to the unit listener. stopEditing detaches the stored focus handler, commits if asked
 * and drops the field, after which isEditingStopped reports true.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.type.UnitDataString;
import com.vellelia.myerp.core.App;

import java.awt.event.FocusListener;

import javax.swing.JComponent;

public final class PasswordInplaceEditor implements IInplaceComponent {
    private IUnitData unitData = null;
    HostPasswordField editor = null;
    IUnitListener listener = null;
    private FocusListener focusListener = null;
    private boolean forGrid = false;

    @Override
    public final void newInstance(String name, JComponent host, IRendererContext context, IUnitFocusListener unitFocusListener, boolean forGrid) {
        this.forGrid = forGrid;
        // The unit focus listener added here stays on the field, while the handler added in
        // prepare is the one stopEditing removes.
        this.editor = new HostPasswordField(host);
        this.editor.addFocusListener(unitFocusListener);
        this.editor.forGrid = forGrid;
        this.editor.setName(name);
    }

    @Override
    public final void prepare(IRendererContext context, IUnitData data, IUnitListener unitListener, boolean forGrid) {
        UnitDataString stringData;
        this.unitData = data;
        this.listener = unitListener;
        if (data != null) {
            // Non-null unit data must be a UnitDataString, or the cast throws.
            stringData = (UnitDataString)data;
            this.editor.setText(stringData.getCaption());
        }

        // stopEditing removes only the focus handler stored here; the key and mouse handlers stay
        // on the field.
        this.focusListener = new FocusHandler(this);
        this.editor.addFocusListener(this.focusListener);
        this.editor.addKeyListener(new KeyHandler2(this));
        this.editor.addMouseListener(new MouseHandler(this));
    }

    boolean commitValue() {
        boolean changed = false;
        if (this.listener != null) {
            // getPassword returns a char array, copied into a String; the same text is passed
            // twice to unitOnChanged, with null as the third argument.
            String text = new String(this.editor.getPassword());

            try {
                changed = this.listener.unitOnChanged(text, text, null);
            } catch (Throwable e) {
                // A listener error is shown in an error box and the method reports no change.
                App.showErrorBox(e);
            }
        }

        return changed;
    }

    @Override
    public final boolean notifyDataChanged() {
        return this.commitValue();
    }

    @Override
    public final IHostComponent toComponent() {
        return this.editor;
    }

    @Override
    public final IHostComponent toFocusComponent() {
        return this.editor;
    }

    @Override
    public final IUnitData getUnitData() {
        return this.unitData;
    }

    @Override
    public final void stopEditing(boolean commit, Object value) {
        // A second call finds editor null and does nothing, so stopEditing can run more than once.
        if (this.editor != null) {
            this.editor.removeFocusListener(this.focusListener);
            if (commit) {
                this.commitValue();
            }

            this.editor = null;
        }

    }

    @Override
    public final boolean isEditingStopped() {
        if (this.editor == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void selectAll() {
        this.editor.selectAllContext();
    }

    @Override
    public final void popupDropDown() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final void setData(Object value) {
        // null is shown as empty text; other values use toString.
        String text = value == null ? "" : value.toString();
        this.editor.setText(text);
    }

    @Override
    public final boolean isForGrid() {
        return this.forGrid;
    }

    @Override
    public final void pushData(IUnitData data) {
    }
}
