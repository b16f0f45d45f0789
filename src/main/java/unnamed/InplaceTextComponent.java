/*
 * In-place text editor for a bill form unit, wrapping a ScrollEditorHost. newInstance must run
 * first to create the host, because prepare uses it to show the caption of the bound unit data and
 * to attach focus, key and mouse listeners built on this object. commitText passes the editor's
 * current text to the unit listener and reports whether it saved. stopEditing ends the session by
 * dropping the host, and isEditingStopped tests for exactly that.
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

/**
 * 文本内容的就地编辑器.
 */
public final class InplaceTextComponent implements IInplaceComponent {
	private IUnitData unitData = null;
	IUnitListener unitListener = null;
	private FocusListener focusHandler = null;
	ScrollEditorHost textField = null;

	/**
	 * Records the inGrid flag given to newInstance; prepare's own inGrid argument does not change
	 * it.
	 */
	private boolean forGrid = false;

	public final void newInstance(String name, JComponent component, IRendererContext renderContext, IUnitFocusListener al, boolean inGrid) {
		forGrid = inGrid;
		this.textField = ScrollEditorHost.create(name, component, al, inGrid);
		this.textField.addFocusListener(al);

		textField.editor.forGrid = inGrid;
		if (al != null) {
			textField.addEditorFocusListener(al);
		}
	}

	public void prepare(IRendererContext renderContext, IUnitData ud, IUnitListener ul, boolean inGrid) {
		unitData = ud;
		unitListener = ul;
		if (ud != null) {
			// Any non-null unit data must be a UnitDataString; any other type throws
			// ClassCastException here.
			UnitDataString uds = (UnitDataString) ud;
			textField.setText(uds.getCaption());
		}
		// Each prepare call adds a new set of listeners. stopEditing removes only this focus
		// handler, and only from the host, not from the editor.
		focusHandler = new UnitFocusListener(this);
		textField.addFocusListener(focusHandler);
		textField.addEditorFocusListener(focusHandler);
		textField.addKeyListener(new UnitKeyListener(this));
		textField.addMouseListener(new UnitMouseListener(this));
	}

	public IHostComponent toComponent() {
		return textField;
	}

	public IHostComponent toFocusComponent() {
		return textField;
	}

	public IUnitData getUnitData() {
		return unitData;
	}

	/**
	 * With commit true the text is committed before the field is dropped. Afterwards textField is null,
	 * so selectAll and setData must not be called.
	 */
	public void stopEditing(boolean commit, Object value) {
		if (textField != null) {
			textField.removeFocusListener(focusHandler);
			if (commit) {
				commitText();
			}
			textField = null;
		}
	}

	public boolean isEditingStopped() {
		if (textField == null) {
			return true;
		} else {
			return false;
		}
	}

	boolean commitText() {
		// Stays false when there is no listener, or when the listener throws and the error box has
		// been shown.
		boolean isSave = false;
		if (unitListener != null) {
			// The editor's current text is passed as both the old and the new value.
			String oldValue = textField.editor.getText();
			String newValue = oldValue;

			try {
				isSave = this.unitListener.unitOnChanged(oldValue, newValue, null);
			} catch (Throwable e) {
				App.showErrorBox(e);
			}
		}
		return isSave;
	}

	public boolean notifyDataChanged() {
		return commitText();
	}

	public void selectAll() {
		textField.selectAllContext();
	}

	public void popupDropDown() {
	}

	public void release() {
	}

	public void setData(Object data) {
		// Null data clears the field; any other value is shown through its toString().
		String value = (data == null) ? "" : data.toString();
		this.textField.setText(value);
	}

	public boolean isForGrid() {
		return forGrid;
	}

	public void pushData(IUnitData data) {
	}
}
