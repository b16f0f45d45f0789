/*
 * Implements an in-place editor that shows a boolean unit as a HostRadioButton. newInstance
 * creates the button, and prepare stores the unit and listener, copies the caption and value, and
 * attaches key and mouse handlers. Changes reach the unit listener through fireUnitChanged, which
 * runs from notifyDataChanged or from stopEditing when a save is requested. newInstance must be
 * called before prepare, and stopEditing drops the button, which marks editing as stopped.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.core.App;

import javax.swing.JComponent;

public final class CheckBoxInplaceComponent implements IInplaceComponent
{
	private IUnitData unitData = null;
	HostRadioButton checkBox = null;
	IUnitListener unitListener = null;
	private boolean forGrid = false;

	@Override
    public final void newInstance(String _symbol, JComponent _componentHost, IRendererContext _rendererContext, IUnitFocusListener unitFocusListener, boolean _forGrid)
	{
		this.forGrid = _forGrid;
		this.checkBox = HostRadioButton.create(_componentHost, unitFocusListener, _forGrid);
		// The flag is set on the button even though create already received it.
		this.checkBox.forGrid = _forGrid;
		this.checkBox.setName(_symbol);
	}

	@Override
    public final IHostComponent toComponent()
	{
		return this.checkBox;
	}

	@Override
    public final IHostComponent toFocusComponent()
	{
		return this.checkBox;
	}

	@Override
    public final void prepare(IRendererContext context, IUnitData _unitData, IUnitListener _unitListener, boolean visible)
	{
		this.unitData = _unitData;
		this.unitListener = _unitListener;
		this.checkBox.setText(_unitData.getCaption());
		// The unit data must be a BooleanUnitData; any other type makes this cast throw
		// ClassCastException.
		BooleanUnitData data = (BooleanUnitData) _unitData;
		this.checkBox.setSelected(data.value);

		this.checkBox.addKeyListener(new EnterKeyListener15(this));
		this.checkBox.addMouseListener(new ClickHandler(this));
	}

	@Override
    public final IUnitData getUnitData()
	{
		return this.unitData;
	}

	@Override
    public final void stopEditing(boolean requestSave, Object content)
	{
		if (requestSave)
		{
			this.fireUnitChanged();
		}
		// Clearing the button is what makes isEditingStopped return true. After this, toComponent
		// returns null, and notifyDataChanged or selectAll would fail on the null field.
		this.checkBox = null;
	}

	@Override
    public final boolean isEditingStopped()
	{
		if (this.checkBox == null)
			return true;
		else
			return false;
	}

	/**
	 * Sends the button's current selected state to the listener and returns the listener's answer.
	 * It returns false when there is no listener or when the listener throws; in the throwing case
	 * the error is shown in an error box.
	 */
	private boolean fireUnitChanged()
	{
		boolean changed = false;
		boolean r = this.checkBox.isSelected();
		if (this.unitListener != null)
		{
			try
			{
				changed = this.unitListener.unitOnChanged(r, null, null);
			}
			catch (Throwable e)
			{
				App.showErrorBox(e);
			}
		}
		return changed;
	}

	@Override
    public final boolean notifyDataChanged()
	{
		return this.fireUnitChanged();
	}

	@Override
    public final void selectAll()
	{
		this.checkBox.selectAllContext();
	}

	@Override
    public final void popupDropDown()
	{
	}

	@Override
    public final void setData(Object obj)
	{
	}

	@Override
    public final boolean isForGrid()
	{
		return this.forGrid;
	}

	@Override
    public final void pushData(IUnitData pData)
	{
	}

	@Override
    public final void release()
	{
	}
}
