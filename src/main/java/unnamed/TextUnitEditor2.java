/*
 * An in-place text editor for a form unit, built around a text component. newInstance must run
 * first to build the component. prepare then applies colours, font, alignment, the unit's caption,
 * read-only mode and listeners. Edits reach the unit listener through commitText, which is called
 * by notifyDataChanged, by forceDataChange, and by stopEditing when applying. stopEditing also
 * drops the component, which is what marks editing as stopped.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IEditorListener;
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

public final class TextUnitEditor2 implements IEditorListener, IInplaceComponent {
	private IUnitData unitData = null;

	IUnitListener unitListener = null;

	private FocusListener focusListener = null;

	TextEditorComponent textField = null;
	boolean forGrid = false;
	/**
	 * This value is copied into the component's mode when newInstance runs, so it must be set
	 * before that call to have any effect.
	 */
	public int rowIndex = 0;

	private boolean readOnly = false;

	public final void newInstance(String name, JComponent parent, IRendererContext context, IUnitFocusListener unitFocusListener,
			boolean forGrid) {
		this.forGrid = forGrid;
		this.textField = TextEditorComponent.create(parent, unitFocusListener, forGrid);
		this.textField.addFocusListener(unitFocusListener);
		this.textField.forGrid = forGrid;
		this.textField.setName(name);
		this.textField.editorListener = this;
		this.textField.mode = this.rowIndex;
	}

	public final void prepare(IRendererContext ctx, IUnitData data, IUnitListener listener, boolean readOnly) {
		this.unitData = data;
		this.unitListener = listener;
		this.readOnly = readOnly;
		// A null context leaves the component's look as it is. Each colour and the font are
		// applied only when the context supplies them, while alignment is always set whenever a
		// context exists.
		if (ctx != null) {
			if (ctx.getForeColor() != null)
				this.textField.setForeground(ctx.getForeColor());
			if (ctx.getBackColor() != null)
				this.textField.setBackground(ctx.getBackColor());
			if (ctx.getFont() != null)
				this.textField.setFont(ctx.getFont());
			this.textField.setHorizontalAlignment(ctx.getHorizontalAlignment());
		}
		if (data != null) {
			// Unit data given here must be a UnitDataString for the cast to succeed.
			UnitDataString tdata = (UnitDataString) data;
			this.textField.setText(tdata.getCaption());
		}
		// Each call adds new focus, key and mouse listeners. Only the focus listener is kept in a
		// field, so only that one can be removed by stopEditing.
		this.focusListener = new UnitTextFocusListener(this);
		this.textField.addFocusListener(this.focusListener);

		this.textField.addKeyListener(new EnterKeyListener4(this));
		this.textField.addMouseListener(new UnitTextMouseListener(this));

		this.textField.setEditable(!this.readOnly);
	}

	public final IHostComponent toComponent() {
		return this.textField;
	}

	public final IHostComponent toFocusComponent() {
		return this.textField;
	}

	public final IUnitData getUnitData() {
		return this.unitData;
	}

	public final void stopEditing(boolean apply, Object lastValue) {
		if (this.textField != null) {
			this.textField.removeFocusListener(this.focusListener);
			if (apply) {
				commitText();
			}
			// Clearing the component is what makes isEditingStopped return true.
			this.textField = null;
		}
	}

	public final boolean isEditingStopped() {
		if (this.textField == null)
			return true;
		return false;
	}

	boolean commitText() {
		// A read-only editor never notifies the listener and always reports false.
		if (this.readOnly)
			return false;
		boolean result = false;
		if (this.unitListener != null) {
			String text = this.textField.getText();
			try {
				// The field text is passed as both of the first two arguments. Any error is shown
				// in an error box, and the result then stays false.
				result = this.unitListener.unitOnChanged(text, text, null);
			} catch (Throwable e) {
				App.showErrorBox(e);
			}
		}

		return result;
	}

	public final boolean notifyDataChanged() {
		return commitText();
	}

	public final void selectAll() {
		this.textField.selectAllContext();
	}

	public final void popupDropDown() {
	}

	public final void release() {
	}

	public final void setData(Object data) {
		// Null empties the field; any other value is shown through its toString.
		String text = data == null ? "" : data.toString();

		this.textField.setText(text);
	}

	public final boolean isForGrid() {
		return this.forGrid;
	}

	public final void forceDataChange(boolean forLink) {
		commitText();
		// The text is committed first, and only after that is the field emptied for a link.
		if (forLink)
			this.textField.setText("");
	}

	public final void pushData(IUnitData ud) {
		UnitDataString tdata = (UnitDataString) ud;
		this.textField.setText(tdata.getCaption());
	}
}
