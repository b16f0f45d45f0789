/*
 * Edits one unit's value in place through a MaskedTextField. newInstance creates the field,
 * prepare binds the data, listener and styling and attaches the input listeners, and stopEditing
 * detaches the focus listener, optionally reports the text, then drops the field. Methods that
 * touch textField (prepare, selectAll, setData, fireUnitChanged) expect to run between newInstance
 * and stopEditing. Changes reach the caller only through IUnitListener.unitOnChanged, and are
 * blocked when prepare marked the editor read-only.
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

public final class TextUnitEditor implements IInplaceComponent {
	private IUnitData unitData = null;
	IUnitListener unitListener = null;

	private FocusListener focusListener = null;
	MaskedTextField textField = null;
	private boolean forGrid = false;
	private boolean readOnly = false;

	@Override
	public final void newInstance(String name, JComponent parent,
			IRendererContext context, IUnitFocusListener focusLosHandler,
			boolean isGridTextEditor) {
		forGrid = isGridTextEditor;
		this.textField = new MaskedTextField(parent);
		// The caller's focus handler is attached here and is not removed by stopEditing, unlike
		// the one added in prepare.
		this.textField.addFocusListener(focusLosHandler);
		this.textField.forGrid = isGridTextEditor;
		this.textField.setName(name);
	}

	@Override
	public final void prepare(IRendererContext context, IUnitData unitData,
			IUnitListener unitListener, boolean readOnly) {
		this.unitData = unitData;
		this.unitListener = unitListener;
		this.readOnly = readOnly;

		if (context != null) {
			if (context.getForeColor() != null)
				this.textField.setForeground(context.getForeColor());
			if (context.getBackColor() != null)
				this.textField.setBackground(context.getBackColor());
			if (context.getFont() != null)
				this.textField.setFont(context.getFont());
			this.textField.setHorizontalAlignment(context
					.getHorizontalAlignment());
		}

		if (unitData != null) {
			// The cast requires a UnitDataString; any other IUnitData throws ClassCastException,
			// and its caption becomes the initial text.
			UnitDataString uds = (UnitDataString) unitData;
			this.textField.setText(uds.getCaption());
		}

		// prepare is expected once per newInstance: each call adds another set of listeners, and
		// stopEditing removes only the most recent focus listener.
		this.focusListener = new FocusLossHandler(this);
		this.textField.addFocusListener(this.focusListener);
		this.textField.addKeyListener(new EnterKeyListener(this));
		this.textField.addMouseListener(new ClickListener(this));
		// Read-only both blocks typing and makes fireUnitChanged return false without notifying
		// anyone.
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
	public final void stopEditing(boolean isSave, Object editorValue) {
		// The null check makes a second stopEditing a no-op, and isEditingStopped reports true
		// from then on.
		if (this.textField != null) {
			this.textField.removeFocusListener(this.focusListener);
			// The change must fire before textField is cleared, because fireUnitChanged reads the
			// text from it.
			if (isSave) {
				this.fireUnitChanged();
			}
			this.textField = null;
		}
	}

	@Override
	public final boolean isEditingStopped() {
		if (this.textField == null)
			return true;
		return false;
	}

	/**
	 * Sends the current text as both the first and second arguments with a null third, and returns
	 * the listener's answer. With no listener, or when the listener throws (shown in an error
	 * box), the result is false.
	 */
	boolean fireUnitChanged() {
		if (this.readOnly) {
			return false;
		}
		boolean status = false;
		if (unitListener != null) {
			String text = textField.getText();
			try {
				status = unitListener.unitOnChanged(text, text, null);
			} catch (Throwable e) {
				App.showErrorBox(e);
			}
		}
		return status;
	}

	@Override
	public final boolean notifyDataChanged() {
		return this.fireUnitChanged();
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void selectAll() {
		this.textField.selectAllContext();
	}

	@Override
	public final void popupDropDown() {
	}

	@Override
	public final void release() {
	}

	@Override
	public final void setData(Object data) {
		// A null value shows as an empty field; anything else shows its toString().
		String content = "";
		if (data != null)
			content = data.toString();
		textField.setText(content);
	}

	@Override
	public final boolean isForGrid() {
		return this.forGrid;
	}

	@Override
	public final void pushData(IUnitData dest) {	
	}
}
