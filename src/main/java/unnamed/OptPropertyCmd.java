/*
 * Undoable command that sets one property of an opt, either a sub opt (BillMetaOpt) or a UI opt
 * (BillMetaUIOpt), and keeps the callback's collections and list entries in step. The constructor
 * records the property, the new value and the target's current value. doCmd validates key changes
 * and writes the new value; undoCmd writes the old one back. After a key change the target is
 * removed under its old key and added again, and index picks the list entry to relabel.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;
import com.vellelia.myerp.uicontroldesign.opt.IOptCallBack;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

public final class OptPropertyCmd
  implements IBaseCmd
{
  private IOptCallBack callBack = null;

  private Component component = null;

  private Object target = null;
  private ArrayList changes = new ArrayList();
  private ArrayList extraChanges = new ArrayList();

  private int index = -1;

  public OptPropertyCmd(Component component, int index, EMetaOptProperty property, Object value, Object target, IOptCallBack callBack)
  {
    this.target = target;
    this.component = component;
    this.index = index;
    this.callBack = callBack;
    // The entry's extra field holds the value before the change; the no-change check and undo both
    // use it.
    this.changes.add(new OptPropertyEntry2(this,property, value, BillMetaOptAccessor.getOptProperty(target, property)));
  }
  @Override
  public final boolean doCmd()
  {
    Iterator it = this.changes.iterator();
    while (it.hasNext())
    {
      boolean accepted = true;
      OptPropertyEntry2 change = (OptPropertyEntry2)it.next();
      // A null new value, or one equal to the old value, is not a change, so the command reports
      // false and writes nothing.
      if ((change.value == null) || (change.value.equals(change.extra))) return false;
      if (change.property == EMetaOptProperty.key)
      {
        String error = IdentifierValidator2.validateIdentifier(change.value.toString());
        if (!StringUtil.isBlankOrNull(error))
        {
          JOptionPaneEx.showMessageDialog(this.component, error);
          accepted = false;
        } else {
          GenericKeyCollection opts = null;
          // Duplicates are checked only in the collection that matches the target's type; any
          // other target type skips this check.
          if ((this.target instanceof BillMetaOpt))
            opts = this.callBack.getSubOpts();
          else if ((this.target instanceof BillMetaUIOpt)) {
            opts = this.callBack.getUIOpts();
          }
          if ((opts != null) && (opts.exists(VariantConvertor.toString(change.value)))) {
            // Shows the duplicate-identifier message when another opt in that collection already
            // uses the key.
            JOptionPaneEx.showMessageDialog(this.component, "标识不能重复！");
            accepted = false;
          }
        }
      }
      if (!accepted) {
        // On rejection the pane is still refreshed, and the target keeps its old value.
        refreshPane();
        return false;
      }
      // The property is written before refiling so the target is added back under its new key,
      // while the old key (extra) is removed.
      BillMetaOptAccessor.setOptProperty(this.target, change.property, change.value);
      if (change.property == EMetaOptProperty.key) {
        refileTarget((String)change.extra);
      }
      // For example, renaming a UI opt from A to B sets its key to B, removes A, adds the opt
      // under B, and relabels list entry index as B.
      applyValue(change.value, change.property, this.index);
    }
    it = this.extraChanges.iterator();
    while (it.hasNext())
    {
      OptPropertyEntry2 change = (OptPropertyEntry2)it.next();
      BillMetaOptAccessor.setOptProperty(this.target, change.property, change.value);
      applyValue(change.value, change.property, this.index);
    }
    refreshPane();
    return true;
  }
  @Override
  public final boolean undoCmd()
  {
    // Undo writes back the captured old values without validation and always returns true. A key
    // change also files the opt under its old key again.
    Iterator it = this.changes.iterator();
    while (it.hasNext())
    {
      OptPropertyEntry2 change = (OptPropertyEntry2)it.next();
      BillMetaOptAccessor.setOptProperty(this.target, change.property, change.extra);
      if (change.property == EMetaOptProperty.key) {
        refileTarget(VariantConvertor.toString(change.value));
      }
      applyValue(change.extra, change.property, this.index);
    }
    it = this.extraChanges.iterator();
    while (it.hasNext())
    {
      OptPropertyEntry2 change = (OptPropertyEntry2)it.next();
      BillMetaOptAccessor.setOptProperty(this.target, change.property, change.extra);
      applyValue(change.extra, change.property, this.index);
    }
    refreshPane();
    return true;
  }

  /**
   * Only keys, plus captions of UI opts, are pushed to the callback by index; other properties
   * change only the target.
   */
  private void applyValue(Object value, EMetaOptProperty property, int index)
  {
    if ((this.target instanceof BillMetaUIOpt))
    {
      if (property == EMetaOptProperty.key) {
        this.callBack.setUIOptKey(index, value);
      }
      else if (property == EMetaOptProperty.emopCaption) {
        this.callBack.setUIOptCaption(index, value);
      }
    }
    else if ((this.target instanceof BillMetaOpt)) {
      if (property == EMetaOptProperty.key)
        this.callBack.setSubOptKey(index, value);
    }
  }

  /**
   * Removes oldKey from the collection matching the target's type and adds the target again, so
   * it is filed under the key it holds now.
   */
  private void refileTarget(String oldKey)
  {
    if ((this.target instanceof BillMetaOpt)) {
      this.callBack.getSubOpts().Remove(oldKey);
      this.callBack.getSubOpts().Add((BillMetaOpt)this.target);
    }
    else if ((this.target instanceof BillMetaUIOpt)) {
      this.callBack.getUIOpts().Remove(oldKey);
      this.callBack.getUIOpts().Add((BillMetaUIOpt)this.target);
    }
  }

  private void refreshPane()
  {
    this.callBack.refreshPropertyPane();
  }
}
