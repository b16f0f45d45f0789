package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.type.UnitDataString;

import javax.swing.JComponent;

/**
 * Editor of a hyperlink unit: an underlined button showing the caption. Clicking it reports a
 * button click to the unit listener. The link text is not edited, so nothing is committed.
 */
public final class InplaceTextComponent2 implements IInplaceComponent {
	private IUnitData unitData = null;
	IUnitListener unitListener = null;
	private HostComponent button = null;
	private boolean forGrid = false;

	@Override
	public final void newInstance(String name, JComponent parent, IRendererContext context,
			IUnitFocusListener focusListener, boolean forGrid) {
		this.forGrid = forGrid;
		this.button = new HostComponent(parent);
		this.button.forGrid = forGrid;
		this.button.setName(name);
		this.button.addFocusListener(new NoopFocusListener(this));
		if (focusListener != null) {
			this.button.addFocusListener(focusListener);
		}
		this.button.addActionListener(new UnitButtonListener(this));
	}

	/** A non-null data must be a UnitDataString; its caption is shown. */
	@Override
	public final void prepare(IRendererContext context, IUnitData data, IUnitListener listener, boolean readOnly) {
		this.unitData = data;
		this.unitListener = listener;
		if (data != null) {
			this.button.setText(((UnitDataString) data).getCaption());
		}
	}

	@Override
	public final IHostComponent toComponent() {
		return this.button;
	}

	@Override
	public final IHostComponent toFocusComponent() {
		return this.button;
	}

	@Override
	public final IUnitData getUnitData() {
		return this.unitData;
	}

	@Override
	public final void stopEditing(boolean commit, Object result) {
		this.button = null;
	}

	@Override
	public final void selectAll() {
	}

	@Override
	public final void popupDropDown() {
	}

	@Override
	public final boolean isEditingStopped() {
		return this.button == null;
	}

	@Override
	public final boolean notifyDataChanged() {
		return false;
	}

	@Override
	public final void release() {
	}

	@Override
	public final void setData(Object data) {
		this.button.setText(data == null ? "" : data.toString());
	}

	@Override
	public final boolean isForGrid() {
		return this.forGrid;
	}

	@Override
	public final void pushData(IUnitData data) {
	}
}
