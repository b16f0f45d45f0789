/*
 * Acts as the in-place editor for a dictionary combo cell, forwarding the combo's callbacks to the
 * unit listener bound in prepare. newInstance must run first, because it creates the host
 * component that every other method reaches through editor. prepare then binds the data, the
 * listener and the read-only flag, loads the value and attaches the Enter-key handler. stopEditing
 * sets editor to null, which is what isEditingStopped checks, so methods that use editor need a
 * fresh newInstance after that.
 */
package unnamed;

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

public final class DictComboEditor
  implements IDicComboListener, IInplaceComponent
{
  private IUnitData unitData = null;
  /**
   * Created in newInstance. Several methods cast it to DicComboBox, so the host that
   * UnitHostComponent.create returns must be that type or they throw ClassCastException.
   */
  public UnitHostComponent editor = null;
  IUnitListener listener = null;
  /**
   * Passed to the host as its auto-complete flag in prepare.
   */
  public boolean allowBlank = false;
  public boolean nullAllowed = false;
  public boolean enabled = true;
  public IDictInplaceListener dictListener = null;
  private boolean forGrid = false;
  /**
   * When true, fireDataChanged returns false without notifying the listener.
   */
  private boolean readOnly = false;
  public IBlurQuery blurQuery = null;

  @Override
  public final void newInstance(String name, JComponent c, IRendererContext render, IUnitFocusListener listener, boolean forGrid)
  {
    this.forGrid = forGrid;
    this.editor = UnitHostComponent.create(c, listener, forGrid);
    this.editor.gridMode = forGrid;
    this.editor.setInplaceOption(true);
    this.editor.setName(name);
  }

  @Override
  public final IHostComponent toComponent() {
    return this.editor;
  }

  @Override
  public final IHostComponent toFocusComponent()
  {
    return ((DicComboBox)this.editor).comboUI.getFocusComponent();
  }

  @Override
  public final void prepare(IRendererContext render, IUnitData data, IUnitListener listener, boolean readOnly)
  {
    this.unitData = data;
    this.listener = listener;
    this.readOnly = readOnly;
    this.editor.setComboListener(this);
    this.editor.setAutoCompleteFlag(this.allowBlank);
    this.editor.setUiEnabled(this.enabled);
    // Loads the unit's data, then attaches an Enter-key handler to the same focus component that
    // toFocusComponent returns.
    this.editor.setValueWithOptions(data.getData(), null, true, false, false, true);
    ((DicComboBox)this.editor).comboUI.getFocusComponent().addKeyListener(new EnterKeyListener7(this));
    this.editor.setEditableFlag(!this.readOnly);
  }

  @Override
  public final IUnitData getUnitData()
  {
    return this.unitData;
  }

  @Override
  public final void stopEditing(boolean isPrompt, Object value)
  {
    // Once editor is null this does nothing, so a second stop neither fires nor fails.
    if (this.editor != null) {
      if (isPrompt) {
        // A prompted stop commits the combo's current selection through fireDataChanged before the
        // host is dropped.
        fireDataChanged(this.editor);
      }
      this.editor = null;
    }
  }

  @Override
  public final boolean isEditingStopped()
  {
    return this.editor == null;
  }

  @Override
  public final void release()
  {
  }

  @Override
  public final void selectAll()
  {
    this.editor.selectAllContext();
  }

  @Override
  public final void popupDropDown()
  {
    ((DicComboBox)this.editor).comboUI.showPopup();
  }

  @Override
  public final boolean notifyDataChanged() {
    return fireDataChanged(this.editor);
  }

  @Override
  public final boolean isNullAllowed() {
    return this.nullAllowed;
  }

  @Override
  public final boolean fireRefreshFilterIfNeeded(boolean onLazyEnable) {
    if (this.dictListener != null)
      return this.dictListener.fireRefreshFilterIfNeeded(this.listener, onLazyEnable);
    return false;
  }

  @Override
  public final void setData(Object data)
  {
    this.editor.setValueWithOptions(data, null, true, false, false, true);
  }

  @Override
  public final void BrowseButtonClick(RefParameter refPara)
  {
    if (this.listener != null)
      this.listener.dicBrowseButtonClick(refPara);
  }

  @Override
  public final boolean isForGrid()
  {
    return this.forGrid;
  }

  @Override
  public final Integer[] blurQuery(DicComboBox combo, String typed)
  {
    // Returns null unless both a listener and a blur query are set.
    if ((this.listener != null) && (this.blurQuery != null)) {
      return this.listener.blurQuery(this.blurQuery, typed);
    }
    return null;
  }

  @Override
  public final Object popupDicBrowse(Integer[] oids, String getTypeKey, String title)
  {
    if (this.listener != null) {
      return this.listener.popupDicBrowse(oids, getTypeKey, title);
    }
    return null;
  }

  @Override
  public final String getBlurQueryPropKeys()
  {
    if (this.listener != null) {
      return this.listener.getBlurQueryPropKeys();
    }
    return "";
  }

  @Override
  public final boolean fireDataChanged(DicComboBox combo)
  {
    if (this.readOnly) return false;
    boolean processed = false;
    // Single selection reports the selected id and the shown text; an error is shown to the user,
    // and the change counts as unprocessed.
    if (combo.singleSelection) {
      int id = combo.getSelectedId();
      String caption = combo.showText;
      if (this.listener != null) {
        try {
          processed = this.listener.unitOnChanged(id, caption, null);
        } catch (Throwable e) {
          App.showErrorBox(e);
        }
      }
    } else {
      // Multiple selection passes the whole id array; an error is only printed, leaving processed
      // false.
      Integer[] v = combo.selectedIds;
      try {
        processed = this.listener.unitOnChanged(v, combo.showText, null);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    // The listener decides the result; false can also mean read-only mode or a thrown error.
    return processed;
  }

  @Override
  public final void pushData(IUnitData data)
  {
  }
}
