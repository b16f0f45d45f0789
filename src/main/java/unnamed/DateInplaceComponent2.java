/*
 * Wraps a DateHostEditor as an in-place editor for one unit whose value is a date stored as
 * yyyyMMdd number text. newInstance must run first to create the editor. prepare loads the unit's
 * value, applies the context colors and font, and attaches the change and focus handlers.
 * commitValue hands the editor text to the unit listener. stopEditing detaches the focus handler,
 * optionally commits, and drops the editor, after which isEditingStopped reports true.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;

import java.awt.event.FocusListener;
import java.util.Date;

import javax.swing.JComponent;

public final class DateInplaceComponent2 implements IInplaceComponent {
	private IUnitData unitData = null;
	IUnitListener unitListener = null;
	private FocusListener focusListener = null;
	public DateHostEditor dateEditor = null;
	private boolean forGird = false;
	private boolean readOnly = false;

	public final void newInstance(String name, JComponent component, IRendererContext context, IUnitFocusListener unitFocusListener, boolean forGird) {
		this.forGird = forGird;
		this.dateEditor = DateHostEditor.create(component, unitFocusListener, forGird);
		this.dateEditor.setForGrid(forGird);
		dateEditor.setName(name);
	}

	public final IHostComponent toComponent() {
		return dateEditor;
	}

	public final IHostComponent toFocusComponent() {
		return dateEditor;
	}

	public final void prepare(IRendererContext context, IUnitData unitData, IUnitListener listener, boolean readOnly) {
		this.unitData = unitData;
		this.unitListener = listener;
		this.readOnly = readOnly;

		if (context != null) {
			if (context.getBackColor() != null) {
				dateEditor.setBackground(context.getBackColor());
			}
			dateEditor.setFont(context.getFont());
			dateEditor.setForeground(context.getForeColor());
		}

		if (unitData != null) {
			if (unitData.getData() != null) {
				// A value that converts to 0 clears the date; any other non-empty value goes
				// through parInteger and is parsed as yyyyMMdd, and a parse failure also clears
				// the date.
				int ii = VariantConvertor.toInt(unitData.getData().toString());
				if (ii == 0) {
					dateEditor.setDate(null);
				} else {
					if(unitData.getData().toString().length() > 0) {
						try{
							Date date = DateUtil.getDate(VariantConvertor.toString(BillHelper.parInteger(unitData.getData())), "yyyyMMdd");
							dateEditor.setDate(date);
						}catch(Exception e) {
							dateEditor.setDate(null);
						}
						
					}
				}
			}
		}
		// Each call creates a new focus handler and overwrites focusListener, which is the one
		// stopEditing later removes.
		dateEditor.setChangeListener(new ProxyEventHandler(this));
		this.focusListener = new FocusLostHandler2(this);
		this.dateEditor.addFocusListener(this.focusListener);
		// Read-only units get a non-editable text field, and commitValue refuses to commit for
		// them as well.
		dateEditor.setTextEditable(!this.readOnly);
	}

	/**
	 * Returns false when read-only, when the listener or editor is missing, or when unitOnChanged
	 * throws (the error is shown in a box); otherwise returns what the listener reports. Null text
	 * is replaced by the current date formatted as yyyyMMdd.
	 */
	boolean commitValue() {
		if (this.readOnly) {
			return false;
		}
		boolean result = false;
		if (this.unitListener != null && this.dateEditor != null) {
			String value = null;
			try {

				value = this.dateEditor.getText();
				if (value == null) {
					value = DateUtil.format(DateUtil.getDate(DateUtil.getCurrTimeStr()), "yyyyMMdd");
				}
				result = this.unitListener.unitOnChanged(value, null, null);
			} catch (Throwable e) {
				App.showErrorBox(e);
			}
		}
		return result;
	}

	public final boolean notifyDataChanged() {
		return this.commitValue();
	}

	public final IUnitData getUnitData() {
		return this.unitData;
	}

	public final void stopEditing(boolean ok, Object value) {
		if (this.dateEditor != null) {
			// The focus handler is removed before committing, and dateEditor is set to null
			// afterwards, so a second call does nothing.
			this.dateEditor.removeFocusListener(focusListener);

			if (ok) {
				this.commitValue();
			}
			this.dateEditor = null;
		}
	}

	public final boolean isEditingStopped() {
		if (this.dateEditor == null) {
			return true;
		} else {
			return false;
		}
	}

	public final void selectAll() {
		this.dateEditor.selectAllContext();
	}

	public final void popupDropDown() {

	}

	public final void release() {
	}

	public final void setData(Object data) {
		// Only Date objects are applied; any other value is ignored.
		if (data instanceof Date) {
			this.dateEditor.setDate((Date) data);
		}
	}

	@Override
	public final boolean isForGrid() {
		return this.forGird;
	}

	@Override
	public final void pushData(IUnitData unitData) {
		Date date = null;
		// Unlike prepare, a non-zero value is parsed from its toString directly, without
		// parInteger and without catching parse errors.
		if (VariantConvertor.toInt(unitData.getData()) != 0) {
			date = DateUtil.getDate(unitData.getData().toString(), "yyyyMMdd");
		}
		this.dateEditor.setDate(date);
	}
}
