/*
 * Edits a string unit value in a HostTextPanel. newInstance must run first, since prepare, setData
 * and pushData write straight into the panel it creates. prepare loads the value, localizing it
 * when multiLanguage is set, and attaches the focus-lost and button listeners. stopEditing
 * detaches the focus listener, commits through the unit listener when asked, and then drops the
 * panel, which is what isEditingStopped checks.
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
import com.vellelia.myerp.core.MultiLanguage;

import java.awt.event.FocusListener;

import javax.swing.JComponent;

public final class InplaceTextComponent3 implements IInplaceComponent {

	private IUnitData unitData = null;
	IUnitListener unitListener = null;
	private FocusListener focusListener = null;
	public HostTextPanel hostComponent = null;
	private boolean forGrid = false;
	private boolean readOnly = false;
	public boolean multiLanguage = false;

	@Override
	public final void newInstance(String name, JComponent parent, IRendererContext context,
			IUnitFocusListener unitFocusListener, boolean forGrid) {
		HostTextPanel textPanel;
		// The grid flag is kept both here and on the panel itself.
		this.hostComponent = (textPanel = HostTextPanel.create(parent, unitFocusListener, forGrid));
		this.forGrid = forGrid;
		textPanel.forGrid = forGrid;
		this.hostComponent.setName(name);
	}

	@Override
	public final IHostComponent toComponent() {
		return this.hostComponent;
	}

	@Override
	public final IHostComponent toFocusComponent() {
		return this.hostComponent;
	}

	@Override
	public final void prepare(IRendererContext context, IUnitData data,
			IUnitListener listener, boolean readOnly) {
		this.unitData = data;
		this.unitListener = listener;
		this.readOnly = readOnly;
		UnitDataString stringData = (UnitDataString) data;
		Object value = stringData.getData();
		// The unit data must hold a non-null value, because unlike setData this path does not turn
		// null into an empty string.
		String str = value.toString();
		if (this.multiLanguage) {
			str = MultiLanguage.INSTANCE.getLocalizedText(str, true);
		}
		this.hostComponent.setText(str);
		// Every prepare attaches a new focus listener and a new button listener, but stopEditing
		// removes only the focus listener.
		this.focusListener = new FocusLostHandler(this);
		this.hostComponent.addFocusListener(this.focusListener);
		this.hostComponent.addButtonListener(new UnitButtonActionListener(this));
		boolean editable = !readOnly;
		this.hostComponent.setEditing(editable);
	}

	@Override
	public final IUnitData getUnitData() {
		return this.unitData;
	}

	@Override
	public final void stopEditing(boolean commit, Object value) {
		if (this.hostComponent == null) {
			return;
		}
		this.hostComponent.removeFocusListener(this.focusListener);
		if (commit) {
			// The commit must run before the panel is dropped, because the change handler reads
			// the text from the panel's editor.
			invokeUnitOnChanged();
		}
		this.hostComponent = null;
	}

	@Override
	public final boolean isEditingStopped() {
		if (this.hostComponent == null) {
			return true;
		}
		return false;
	}

	/**
	 * Passes the editor text as both value arguments to unitOnChanged. A read-only component
	 * reports no change without asking the listener. Any error from the listener is shown in an
	 * error box and reported as no change.
	 */
	boolean invokeUnitOnChanged() {
		if (this.readOnly) {
			return false;
		}
		boolean changed = false;
		String str = (this.hostComponent).editor.getText();
		if (this.unitListener != null) {
			try {
				changed = this.unitListener.unitOnChanged(str, str, null);
			} catch (Throwable error) {
				App.showErrorBox(error);
			}
		}
		return changed;
	}

	@Override
	public final boolean notifyDataChanged() {
		return invokeUnitOnChanged();
	}

	@Override
	public final void selectAll() {
		this.hostComponent.selectAllContext();
	}

	@Override
	public final void popupDropDown() {
	}

	@Override
	public final void release() {
	}

	/**
	 * Text set here is not localized, unlike the text set by prepare and pushData.
	 */
	@Override
	public final void setData(Object value) {
		String str = value == null ? "" : value.toString();
		this.hostComponent.setText(str);
	}

	@Override
	public final boolean isForGrid() {
		return this.forGrid;
	}

	@Override
	public final void pushData(IUnitData data) {
		UnitDataString stringData = (UnitDataString) data;
		Object value = stringData.getData();
		String str = value.toString();
		if (this.multiLanguage) {
			str = MultiLanguage.INSTANCE.getLocalizedText(str, true);
		}
		this.hostComponent.setText(str);
	}
}
