/*
 * Adapts a dictionary combo box to the in-place editor contract used in forms and grids.
 * newInstance creates the host component, and prepare then binds the unit data and listener, loads
 * the value and registers this object as the combo's listener. stopEditing optionally commits and
 * then clears comboBox, which is how isEditingStopped decides. Selection changes go through
 * fireDataChanged to the IUnitListener, which returns whether the change took effect; browse,
 * popup and blur-query requests are forwarded to it when one is set. Many methods cast comboBox to
 * DicComboBox, so the created host must be one.
 */
package unnamed;

import com.vellelia.myerp.billform.diccombo.DicComboUI;
import com.vellelia.myerp.billform.diccombo.IDicComboListener;
import com.vellelia.myerp.billform.inplace.IDictInplaceListener;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.billform.intf.IInplaceComponent;
import com.vellelia.myerp.billform.intf.IRendererContext;
import com.vellelia.myerp.billform.intf.IUnitData;
import com.vellelia.myerp.billform.intf.IUnitFocusListener;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.core.App;

import javax.swing.JComponent;

public final class DicComboInplaceComponent
  implements IDicComboListener, IInplaceComponent
{
  private IUnitData unitData = null;
  public UnitHostComponent comboBox = null;
  IUnitListener unitListener = null;

  public boolean focusable = false;
  public boolean nullAllowed = false;
  public boolean enabled = true;
  public boolean autoPopup = false;

  public IDictInplaceListener refreshListener = null;
  private boolean forGrid = false;
  private boolean editingDisabled = false;
  public IBlurQuery blurQuery = null;

  /**
   * Must run before prepare, since prepare and most other methods use the comboBox created here.
   */
  @Override
  public final void newInstance(String name, JComponent component, IRendererContext context, IUnitFocusListener focusListener, boolean forGrid)
  {
    this.forGrid = forGrid;

    this.comboBox = UnitHostComponent.create(component, focusListener, forGrid);
    this.comboBox.gridMode = forGrid;
    this.comboBox.setInplaceOption(true);
    this.comboBox.setName(name);
  }

  @Override
  public final IHostComponent toComponent()
  {
    return this.comboBox;
  }

  /**
   * Only valid while editing, because stopEditing sets comboBox to null.
   */
  @Override
  public final IHostComponent toFocusComponent() {
    return ((DicComboBox)this.comboBox).comboUI.getFocusComponent();
  }

  /**
   * The public flags focusable, enabled and autoPopup are copied into the combo only here, so
   * changes made after this call take effect at the next prepare.
   */
  @Override
  public final void prepare(IRendererContext context, IUnitData unitData, IUnitListener unitListener, boolean editingDisabled)
  {
    this.unitData = unitData;
    this.unitListener = unitListener;
    this.editingDisabled = editingDisabled;

    this.comboBox.setComboListener(this);
    this.comboBox.setAutoCompleteFlag(this.focusable);
    this.comboBox.setUiEnabled(this.enabled);
    ((DicComboBox)this.comboBox).comboUI.setAutoPopup(this.autoPopup);

    this.comboBox.setValueWithOptions(unitData.getData(), null, true, false, false, true);

    ((DicComboBox)this.comboBox).comboUI.getFocusComponent().addKeyListener(new EnterKeyListener8(this));

    this.comboBox.setEditableFlag(!this.editingDisabled);
  }

  @Override
  public final IUnitData getUnitData()
  {
    return this.unitData;
  }

  /**
   * On commit, the value is pushed into the combo UI before fireDataChanged reports it, and the
   * returned changed flag is discarded. comboBox is cleared in both cases, so a second call does
   * nothing.
   */
  @Override
  public final void stopEditing(boolean commit, Object value) {
    if (this.comboBox != null)
    {
      if (commit) {
        if (this.comboBox != null) {
          ((DicComboBox)this.comboBox).comboUI.commitValue(true, value);
        }

        if (this.comboBox != null) {
          fireDataChanged((DicComboBox)this.comboBox);
        }
      }

      this.comboBox = null;
    }
  }

  @Override
  public final boolean isEditingStopped() {
    return this.comboBox == null;
  }

  @Override
  public final void selectAll() {
    this.comboBox.selectAllContext();
  }

  @Override
  public final void popupDropDown() {
    DicComboBox combo;
    (combo = (DicComboBox)this.comboBox).comboUI.showPopup();
  }

  /**
   * Returns false without notifying when editing is disabled. In single-selection mode it closes
   * any open popup and reports one id with its text, and listener errors are shown in an error
   * box. Otherwise it reports selectedIds, the text and pendingIds, and errors are only printed;
   * without a listener the resulting NullPointerException is caught there as well. Any failure
   * leaves the result false.
   */
  @Override
  public final boolean fireDataChanged(DicComboBox combo)
  {
    if (this.editingDisabled)
      return false;
    boolean changed;
    // changed starts as false, so this branch runs exactly when singleSelection is true.
    if ((changed = false) != combo.singleSelection) {
      Integer selectedId;
      if (combo.comboUI.isPopupVisible()) {
        combo.comboUI.hidePopup();
      }
      selectedId = combo.getSelectedId();
      String text = combo.showText;
      if (this.unitListener != null)
        try {
          changed = this.unitListener.unitOnChanged(selectedId, text, null);
        } catch (Throwable e) {
          App.showErrorBox(e);
        }
    }
    else {
      Integer[] selectedIds = combo.selectedIds;
      Integer[] pendingIds = combo.pendingIds;
      try {
        changed = this.unitListener.unitOnChanged(selectedIds, combo.showText, pendingIds);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    return changed;
  }

  @Override
  public final boolean notifyDataChanged()
  {
    if (this.comboBox != null) {
      // In SELECT_TEXT mode the typed text is committed; otherwise the current selection is
      // committed. Once editing has stopped, the method returns false.
      if (((DicComboBox)this.comboBox).comboUI.selectMode == DicComboUI.SELECT_TEXT)
        ((DicComboBox)this.comboBox).comboUI.commitValue(true, true);
      else {
        ((DicComboBox)this.comboBox).comboUI.commitSelection();
      }
    }
    return (this.comboBox != null) && (fireDataChanged((DicComboBox)this.comboBox));
  }

  @Override
  public final Integer[] blurQuery(DicComboBox combo, String text) {
    // Returns null unless both a unit listener and a blurQuery object are set.
    return (this.unitListener != null) && (this.blurQuery != null) ? this.unitListener.blurQuery(this.blurQuery, text) : null;
  }

  @Override
  public final void BrowseButtonClick(RefParameter parameter) {
    if (this.unitListener != null)
      this.unitListener.dicBrowseButtonClick(parameter);
  }

  @Override
  public final Object popupDicBrowse(Integer[] ids, String text, String filter)
  {
    return this.unitListener != null ? this.unitListener.popupDicBrowse(ids, text, filter) : null;
  }

  @Override
  public final void release()
  {
  }

  @Override
  public final boolean isNullAllowed()
  {
    return this.nullAllowed;
  }

  @Override
  public final boolean fireRefreshFilterIfNeeded(boolean force) {
    // Returns false when no refresh listener is set.
    return this.refreshListener != null ? this.refreshListener.fireRefreshFilterIfNeeded(this.unitListener, force) : false;
  }

  @Override
  public final void setData(Object data) {
    // Reloads with the same options that prepare uses.
    this.comboBox.setValueWithOptions(data, null, true, false, false, true);
  }

  @Override
  public final boolean isForGrid()
  {
    return this.forGrid;
  }

  @Override
  public final String getBlurQueryPropKeys()
  {
    // Returns an empty string when there is no unit listener.
    String keys = "";

    if (this.unitListener != null)
      keys = this.unitListener.getBlurQueryPropKeys();
    return keys;
  }

  @Override
  public final void pushData(IUnitData data)
  {
    this.comboBox.setValueWithOptions(data.getData(), null, true, false, false, true);
  }
}
