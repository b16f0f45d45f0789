/*
 * Scrollable property editor for a UI opt. It lists the common EMetaOptProperty rows in a
 * PropertyTable, fills their values from the opt named in load, and remembers that key for getOpt.
 * The callbacks supply the UI opt collection, and edits go to a MetaOptPropertyListener2 built on
 * this pane. reset rebuilds the rows with no values, so load is needed to show an opt again.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;
import com.vellelia.myerp.uicontroldesign.opt.IOptCallBack;
import com.vellelia.myerp.uicontroldesign.opt.IOptCmdCallBack;
import com.vellelia.myerp.uicontroldesign.opt.IOptConfig;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JScrollPane;

public final class OptConfigPane2 extends JScrollPane
  implements IOptConfig
{
  private PropertyTable propertyTable = null;

  private String optKey = "";
  IOptCmdCallBack cmdCallBack = null;

  private IOptCallBack callBack = null;

  public OptConfigPane2(IOptCmdCallBack cmdcallBack,IOptCallBack callBack)
  {
	this.cmdCallBack = cmdcallBack;
	this.callBack = callBack;
    // The table exists only after initRows has run, so it must run before the table is set as the
    // viewport.
    initRows();
    setViewportView(this.propertyTable);
  }
  @Override
  public final void reset()
  {
    if (this.propertyTable != null)
      this.propertyTable.clear();
    initRows();
  }

  private void initRows()
  {
    // The table and its listener are created once; later calls only add rows to the table that
    // reset cleared.
    if (this.propertyTable == null)
    {
      this.propertyTable = new PropertyTable();
      this.propertyTable.addPropListener(new MetaOptPropertyListener2(this));
    }
    ArrayList properties = EMetaOptProperty.getCommonProperties();
    Iterator it = properties.iterator();
    while (it.hasNext())
    {
      EMetaOptProperty property = (EMetaOptProperty)it.next();
      this.propertyTable.addPropertyRow(property.toString(), property.getPropertyKey(), CommonImplements.getImplement(property.getEditorType()), null, property.getOptions());
      // Only the icon and reserveIcon rows get extra config data: the list of all icon names to
      // choose from.
      if ((property != EMetaOptProperty.icon) && (property != EMetaOptProperty.reserveIcon))
        continue;
      try
      {
        this.propertyTable.setCellConfigDataAt(property.toString(), BillDesignSetting.getResolverByConfigName("").getAllIconName());
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public final void load(String key)
  {
    BillMetaUIOpt uiOpt;
    // An unknown key leaves both the table values and optKey unchanged.
    if ((uiOpt = this.callBack.getUIOpts().Item(key)) != null)
    {
      ArrayList properties = EMetaOptProperty.getCommonProperties();
      Iterator it = properties.iterator();
      while (it.hasNext())
      {
        EMetaOptProperty property = (EMetaOptProperty)it.next();
        this.propertyTable.setCellValueAt(property.toString(), BillMetaOptAccessor.getOptProperty(uiOpt, property));
      }
      this.optKey = key;
    }
  }

  @Override
  public final String getOptKey()
  {
    return this.optKey;
  }

  @Override
  public final Object getOpt()
  {
    // The opt is looked up by the remembered key on each call rather than cached.
    return this.callBack.getUIOpts().Item(this.optKey);
  }
  @Override
  public final void stopEditing()
  {
    this.propertyTable.stopEditing();
  }
}
