package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.core.App;

import java.awt.event.FocusListener;
import java.util.Date;

import javax.swing.JComponent;

/**
 * Inplace editor of UnitDate, whose data is a Date. The typed text is committed to the unit
 * listener, which parses it with the unit's format.
 */
public final class DateInplaceComponent3 implements IInplaceComponent {
	private IUnitData unitData = null;
	IUnitListener unitListener = null;
	private FocusListener focusListener = null;

	/** The editor while editing; null once editing has stopped. */
	DateHostEditor hostComponent = null;
	public DateHostEditor dateEditor = null;

	/** When false, empty text is not committed and the old date stays. */
	public boolean allowEmpty = false;

	private boolean forGrid = false;
	private boolean readOnly = false;

	public final void newInstance(String name, JComponent component, IRendererContext context,
			IUnitFocusListener unitFocusListener, boolean forGrid) {
		this.forGrid = forGrid;
		this.hostComponent = DateHostEditor.create(component, unitFocusListener, forGrid);
		this.hostComponent.setForGrid(forGrid);
		this.hostComponent.setName(name);
		this.dateEditor = this.hostComponent;
	}

	public final IHostComponent toComponent() {
		return hostComponent;
	}

	public final IHostComponent toFocusComponent() {
		return hostComponent;
	}

	public final void prepare(IRendererContext context, IUnitData unitData, IUnitListener listener, boolean readOnly) {
		this.unitData = unitData;
		this.unitListener = listener;
		this.readOnly = readOnly;

		if (context != null) {
			if (context.getBackColor() != null) {
				hostComponent.setBackground(context.getBackColor());
			}
			hostComponent.setFont(context.getFont());
			hostComponent.setForeground(context.getForeColor());
		}

		if (unitData != null && unitData.getData() instanceof Date) {
			hostComponent.setDate((Date) unitData.getData());
		} else {
			hostComponent.setDate(null);
		}
		hostComponent.setChangeListener(new EditorKeyAdapter(this));
		this.focusListener = new EditorFocusListener(this);
		hostComponent.addFocusListener(this.focusListener);
		hostComponent.setTextEditable(!this.readOnly);
	}

	/**
	 * Commits the editor text. Read-only editors and empty text without allowEmpty commit nothing
	 * and give false.
	 */
	final boolean fireChange() {
		if (this.readOnly || this.unitListener == null || this.hostComponent == null) {
			return false;
		}
		String value = this.hostComponent.getText();
		if ((value == null || value.trim().length() == 0) && !this.allowEmpty) {
			return false;
		}
		try {
			return this.unitListener.unitOnChanged(value == null ? "" : value.trim(), null, null);
		} catch (Throwable e) {
			App.showErrorBox(e);
		}
		return false;
	}

	public final boolean notifyDataChanged() {
		return fireChange();
	}

	public final IUnitData getUnitData() {
		return this.unitData;
	}

	public final void stopEditing(boolean ok, Object value) {
		if (this.hostComponent != null) {
			this.hostComponent.removeFocusListener(this.focusListener);
			if (ok) {
				fireChange();
			}
			this.hostComponent = null;
			this.dateEditor = null;
		}
	}

	public final boolean isEditingStopped() {
		return this.hostComponent == null;
	}

	public final void selectAll() {
		this.hostComponent.selectAllContext();
	}

	public final void popupDropDown() {
	}

	public final void release() {
	}

	/** Values that are not Date are ignored. */
	public final void setData(Object data) {
		if (data instanceof Date) {
			this.hostComponent.setDate((Date) data);
		}
	}

	@Override
	public final boolean isForGrid() {
		return this.forGrid;
	}

	@Override
	public final void pushData(IUnitData unitData) {
		Object data = unitData.getData();
		this.hostComponent.setDate(data instanceof Date ? (Date) data : null);
	}
}
