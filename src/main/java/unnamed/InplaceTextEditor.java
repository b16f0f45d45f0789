/*
 * Wraps a text component as an in-place editor for a bill form unit. newInstance must run first to
 * build the text field; prepare then binds the unit data, listener, colours and read-only state
 * and attaches focus, key and mouse listeners. Typed text goes back to the unit listener through
 * commitValue, which is reached from notifyDataChanged, forceDataChange and a committed
 * stopEditing. stopEditing also detaches the focus handler and drops the field, and
 * isEditingStopped reports exactly that.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IEditorListener;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.core.App;

import java.awt.event.FocusListener;

import javax.swing.JComponent;

/**
 * 文本编辑器
 */
public final class InplaceTextEditor implements
		IEditorListener, IInplaceComponent {

	private IUnitData unitData = null;

	IUnitListener unitListener = null;

	private FocusListener focusHandler = null;

	TextEditorComponent textField = null;

	boolean forGrid = false;
	
	private int editState = 0;

	private boolean readOnly= false;

	/**
	 * Creates the text field and copies forGrid and the current edit state into it; the context
	 * argument is not read here. The unit focus listener is passed to create and is also added to
	 * the field as a focus listener.
	 */
	public final void newInstance(String key, JComponent comp,
			IRendererContext context, IUnitFocusListener listener, boolean forGrid) {
		this.forGrid = forGrid;
		this.textField = TextEditorComponent.create(comp, listener, forGrid);
		this.textField.addFocusListener(listener);
		this.textField.forGrid = forGrid;
		this.textField.setName(key);
		this.textField.editorListener = this;
		this.textField.mode = this.editState;
	}

	/**
	 * Each call adds a further focus handler, key listener and mouse listener to the field. A null
	 * colour or font in the context keeps the field's current one, and a null context skips
	 * styling entirely.
	 */
	public final void prepare(IRendererContext context, IUnitData unitData,
			IUnitListener listener, boolean readOnly) {
		this.unitData = unitData;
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
			this.textField.setHorizontalAlignment(context.getHorizontalAlignment());
		}

		if (unitData != null) {
			this.textField.setText(unitData.getExtendCaption());
		}
		
		// Kept in a field so that stopEditing can remove exactly this handler.
		this.focusHandler = new TextFieldFocusListener(this);
		this.textField.addFocusListener(this.focusHandler);
		
		this.textField.addKeyListener(new TextFieldEnterListener2(this));
		this.textField.addMouseListener(new UnitTextMouseListener2(this));
		this.textField.setEditable(!this.readOnly);
	}
	
	public final void pushData(IUnitData unitData) {
		
	}

	public final IHostComponent toComponent() {
		return this.textField;
	}

	/**
	 * 对于文本框而言,将自身作为FocusComponent返回即可
	 */
	public final IHostComponent toFocusComponent() {
		return this.textField;
	}

	public final IUnitData getUnitData() {
		return this.unitData;
	}

	/**
	 * Returns at once when editing has already stopped, since textField is null then. The focus
	 * handler is removed before committing, and the field is dropped only afterwards, so
	 * commitValue can still read its text.
	 */
	public final void stopEditing(boolean committed, Object value) {
		if (this.textField == null) {
			return;
		}
		
		this.textField.removeFocusListener(this.focusHandler);

		if (committed) {
			commitValue();
		}
		this.textField = null;
	}

	public final boolean isEditingStopped() {
		if (this.textField == null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false without notifying when read-only or when no unit listener is set; otherwise it
	 * returns what unitOnChanged reports. Any Throwable from the listener is shown in an error
	 * box, and the result stays false.
	 */
	boolean commitValue() {
		if (this.readOnly) {
			return false;
		}
		boolean isModified = false;
		if (this.unitListener != null) {
			String value = this.textField.getText();
			
			try {
				// The same text is passed as both of the first two arguments.
				isModified = this.unitListener.unitOnChanged(value, value, null);
			} catch (Throwable e) {
				App.showErrorBox(e);
			}
		}

		return isModified;
	}

	public final boolean notifyDataChanged() {
		return commitValue();
	}

	public final void release() {
	}
	
	public final void popupDropDown() {
	}

	public final void selectAll() {
		this.textField.selectAllContext();
	}

	/**
	 * Null data shows as an empty field; any other value is shown through its toString.
	 */
	public final void setData(Object data) {
		String str = (data == null) ? "" : data.toString();
		this.textField.setText(str);
	}

	public final boolean isForGrid() {
		return this.forGrid;
	}


	/**
	 * Commits the current text before clearing, so the value reported to the listener is the old
	 * text, not the empty one.
	 */
	public final void forceDataChange(boolean clearData) {
		commitValue();
		if (clearData) {
			this.textField.setText("");
		}
	}

}
