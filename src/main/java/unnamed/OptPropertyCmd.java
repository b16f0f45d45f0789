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

/**
 * Undoable change of one property on a BillMetaOpt or BillMetaUIOpt. Each entry holds the new
 * value and the old value read from the target.
 */
public final class OptPropertyCmd
  implements IBaseCmd
{
  private IOptCallBack callBack = null;

  private Component component = null;

  private Object target = null;
  private ArrayList changes = new ArrayList();
  private ArrayList extraChanges = new ArrayList();

  private int index = -1;

  public OptPropertyCmd(Component paramComponent, int paramInt, EMetaOptProperty paramEMetaOptProperty, Object paramObject1, Object paramObject2, IOptCallBack paramIOptCallBack)
  {
    this.target = paramObject2;
    this.component = paramComponent;
    this.index = paramInt;
    this.callBack = paramIOptCallBack;
    // The old value is captured at construction, so undo restores what the target held then, not
    // at doCmd time.
    this.changes.add(new OptPropertyEntry2(this,paramEMetaOptProperty, paramObject1, BillMetaOptAccessor.getOptProperty(paramObject2, paramEMetaOptProperty)));
  }
  @Override
  public final boolean doCmd()
  {
    Iterator localIterator = this.changes.iterator();
    while (localIterator.hasNext())
    {
      boolean bool = true;
      OptPropertyEntry2 localOptPropertyEntry22 = (OptPropertyEntry2)localIterator.next();
      // A null or unchanged value returns false at once. Nothing is applied, the pane is not
      // refreshed, and later entries are skipped.
      if ((localOptPropertyEntry22.value == null) || (localOptPropertyEntry22.value.equals(localOptPropertyEntry22.extra))) return false;
      // A new key must pass the identifier check and must not already exist in the collection
      // matching the target's type.
      if (localOptPropertyEntry22.property == EMetaOptProperty.key)
      {
        String str = IdentifierValidator2.validateIdentifier(localOptPropertyEntry22.value.toString());
        if (!StringUtil.isBlankOrNull(str))
        {
          JOptionPaneEx.showMessageDialog(this.component, str);
          bool = false;
        } else {
          GenericKeyCollection localGenericKeyCollection = null;
          if ((this.target instanceof BillMetaOpt))
            localGenericKeyCollection = this.callBack.getSubOpts();
          else if ((this.target instanceof BillMetaUIOpt)) {
            localGenericKeyCollection = this.callBack.getUIOpts();
          }
          if ((localGenericKeyCollection != null) && (localGenericKeyCollection.exists(VariantConvertor.toString(localOptPropertyEntry22.value)))) {
            JOptionPaneEx.showMessageDialog(this.component, "标识不能重复！");
            bool = false;
          }
        }
      }
      // On a rejected key the pane is refreshed so the editor shows the stored value again. The
      // target is not written.
      if (!bool) {
        refreshPane();
        return false;
      }
      // The target takes the new key before re-keying. Remove then uses the old key and Add files
      // the opt under the new one.
      BillMetaOptAccessor.setOptProperty(this.target, localOptPropertyEntry22.property, localOptPropertyEntry22.value);
      if (localOptPropertyEntry22.property == EMetaOptProperty.key) {
        if ((this.target instanceof BillMetaOpt)) {
          // The old value of a key property must be a String.
          this.callBack.getSubOpts().Remove((String)localOptPropertyEntry22.extra);
          this.callBack.getSubOpts().Add((BillMetaOpt)this.target);
        }
        else if ((this.target instanceof BillMetaUIOpt)) {
          this.callBack.getUIOpts().Remove((String)localOptPropertyEntry22.extra);
          this.callBack.getUIOpts().Add((BillMetaUIOpt)this.target);
        }
      }
      applyValue(localOptPropertyEntry22.value, localOptPropertyEntry22.property, this.index);
    }
    localIterator = this.extraChanges.iterator();
    while (localIterator.hasNext())
    {
      OptPropertyEntry2 localOptPropertyEntry2 = (OptPropertyEntry2)localIterator.next();
      BillMetaOptAccessor.setOptProperty(this.target, localOptPropertyEntry2.property, localOptPropertyEntry2.value);
      applyValue(localOptPropertyEntry2.value, localOptPropertyEntry2.property, this.index);
    }
    refreshPane();
    return true;
  }
  @Override
  public final boolean undoCmd()
  {
    // Undo writes back the captured old values without validation and always returns true.
    Iterator localIterator = this.changes.iterator();
    while (localIterator.hasNext())
    {
      OptPropertyEntry2 localOptPropertyEntry2 = (OptPropertyEntry2)localIterator.next();
      BillMetaOptAccessor.setOptProperty(this.target, localOptPropertyEntry2.property, localOptPropertyEntry2.extra);
      applyValue(localOptPropertyEntry2.extra, localOptPropertyEntry2.property, this.index);
    }
    localIterator = this.extraChanges.iterator();
    while (localIterator.hasNext())
    {
      OptPropertyEntry2 localOptPropertyEntry2 = (OptPropertyEntry2)localIterator.next();
      BillMetaOptAccessor.setOptProperty(this.target, localOptPropertyEntry2.property, localOptPropertyEntry2.extra);
      applyValue(localOptPropertyEntry2.extra, localOptPropertyEntry2.property, this.index);
    }
    refreshPane();
    return true;
  }

  /**
   * Only key and caption changes on UI opts, and key changes on sub opts, are forwarded to the
   * callback at the stored index. Other properties change only the target.
   */
  private void applyValue(Object paramObject, EMetaOptProperty paramEMetaOptProperty, int paramInt)
  {
    if ((this.target instanceof BillMetaUIOpt))
    {
      if (paramEMetaOptProperty == EMetaOptProperty.key) {
        this.callBack.setUIOptKey(paramInt, paramObject);
      }
      else if (paramEMetaOptProperty == EMetaOptProperty.emopCaption) {
        this.callBack.setUIOptCaption(paramInt, paramObject);
      }
    }
    else if ((this.target instanceof BillMetaOpt)) {
      if (paramEMetaOptProperty == EMetaOptProperty.key)
        this.callBack.setSubOptKey(paramInt, paramObject);
    }
  }

  private void refreshPane()
  {
    this.callBack.refreshPropertyPane();
  }
}
