/*
 * Hashtable subclass whose constructor ignores its tree selection model argument, so each instance
 * starts empty.
 */
package unnamed;

import com.vellelia.myerp.billform.diccombo.DicTreeSelectionModel;

import java.util.Hashtable;

public final class DicTreeSelectionCache extends Hashtable
{
  public DicTreeSelectionCache(DicTreeSelectionModel treeSelectionModel)
  {
  }
}
