/*
 * In-place check box editor that shows a boolean cell value and reports the user's toggle to a
 * unit listener. newInstance creates the host check box and must run before setData, prepare or
 * selectAll, since they all use it. prepare binds the unit data and listener, styles the box from
 * the renderer context, and wires action, key, mouse and focus handlers that get this object.
 * stopEditing may fire the change, then drops the check box, which is how isEditingStopped later
 * reports true.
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

public final class CheckBoxInplaceComponent2 implements IInplaceComponent {
  private IUnitData unitData = null;
  HostCheckBox checkBox = null;
  IUnitListener unitListener = null;
  /**
   * Kept only so isForGrid can report the mode passed to newInstance.
   */
  private boolean forGrid = false;
  IUnitFocusListener focusListener = null;

  @Override
  public final void newInstance(final String name, final JComponent container, final IRendererContext context, final IUnitFocusListener listener, final boolean forGrid) {
    this.forGrid = forGrid;
    this.focusListener = listener;
    this.checkBox = HostCheckBox.create(container, listener, forGrid);
    this.checkBox.setForGrid(forGrid);
    this.checkBox.setBorderPaintedFlat(true);
    this.checkBox.setName(name);
  }

  @Override
  public final void setData(final Object obj) {
    // Turns the incoming value into a selection state. Null gives false, and a Boolean is used as
    // is. A String is true only for "true" in any letter case. An Integer is false only when it
    // equals 0, and any other type throws.
    Boolean selected;
    if (obj == null) {
      selected = Boolean.valueOf(false);
    }
    else if (obj instanceof Boolean) {
      selected = (Boolean)obj;
    }
    else if (obj instanceof String) {
      final String s;
      selected = ((s = (String)obj).equalsIgnoreCase("true") ? Boolean.valueOf(true) : Boolean.valueOf(false));
    }
    else {
      if (!(obj instanceof Integer)) {
        throw new RuntimeException("setData \u6570\u636e\u7c7b\u578b\u9519\u8bef");
      }
      // Example: Integer 5 or -1 ticks the box, while Integer 0 clears it.
      selected = (obj.equals(0) ? Boolean.valueOf(false) : Boolean.valueOf(true));
    }
    this.checkBox.setSelected((boolean)selected);
  }

  @Override
  public final IHostComponent toComponent() {
    return this.checkBox;
  }

  @Override
  public final IHostComponent toFocusComponent() {
    return this.checkBox;
  }

  @Override
  public final void prepare(final IRendererContext context, final IUnitData unitData, final IUnitListener listener, final boolean selected) {
    this.unitData = unitData;
    this.unitListener = listener;
    this.checkBox.setBorderPaintedFlat(false);
    // With no context the box keeps its current colours, font and alignment; a null back colour is
    // skipped so the existing background stays.
    if (context != null) {
      if (context.getBackColor() != null) {
        this.checkBox.setBackground(context.getBackColor());
      }
      this.checkBox.setFont(context.getFont());
      this.checkBox.setForeground(context.getForeColor());
      this.checkBox.setHorizontalAlignment(context.getHorizontalAlignment());
    }
    this.checkBox.setText(unitData.getCaption());
    // The unit data must be a BooleanUnitData or this cast throws ClassCastException; its value
    // sets the initial tick state.
    final BooleanUnitData booleanData = (BooleanUnitData)unitData;
    this.checkBox.setSelected(booleanData.value);
    this.checkBox.addActionListener(new CheckBoxActionListener(this));
    this.checkBox.addKeyListener(new KeyHandler(this));
    this.checkBox.addMouseListener(new ClickListener2(this));
    this.checkBox.addFocusListener(new FocusForwarder(this));
  }

  @Override
  public final IUnitData getUnitData() {
    return this.unitData;
  }

  @Override
  public final void stopEditing(final boolean success, final Object data) {
    // On success the listener sees the box's state before the reference is cleared.
    if (success) {
      this.fireUnitChanged();
    }
    this.checkBox = null;
  }

  @Override
  public final boolean isEditingStopped() {
    if (this.checkBox == null) {
      return true;
    }
    return false;
  }

  @Override
  public final void popupDropDown() {
  }

  /**
   * Sends the current tick state as a Boolean to the unit listener and returns its answer. With no
   * listener, or when the listener throws, the result is false, and the error is shown in an error
   * box instead of propagating.
   */
  boolean fireUnitChanged() {
    boolean result = false;
    final boolean isSelected = this.checkBox.isSelected();
    if (this.unitListener != null) {
      try {
        result = this.unitListener.unitOnChanged(Boolean.valueOf(isSelected), null, null);
      }
      catch (Throwable e) {
        App.showErrorBox(e);
      }
    }
    return result;
  }

  @Override
  public final boolean notifyDataChanged() {
    return this.fireUnitChanged();
  }

  @Override
  public final void release() {
  }

  @Override
  public final void selectAll() {
    this.checkBox.selectAllContext();
  }

  @Override
  public final boolean isForGrid() {
    return this.forGrid;
  }

  @Override
  public final void pushData(final IUnitData unitData) {
  }
}
