/*
 * Shows the properties of one sub-option from the callback's collection in a scrolling
 * PropertyTable, with one row per EMetaOptProperty multi-property. load fills the rows from the
 * option with a given key and remembers that key, and getOpt looks the option up again by that
 * key. reset clears the table, re-reads the collection and rebuilds the rows, while the table
 * itself is created once and reused.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaOptCollection;
import com.vellelia.myerp.uicontroldesign.opt.EMetaOptProperty;
import com.vellelia.myerp.uicontroldesign.opt.IOptCallBack;
import com.vellelia.myerp.uicontroldesign.opt.IOptCmdCallBack;
import com.vellelia.myerp.uicontroldesign.opt.IOptConfig;

import java.util.ArrayList;

import javax.swing.JScrollPane;

public final class OptConfigPane3 extends JScrollPane implements IOptConfig
{
    private PropertyTable propertyTable = null;
    private String strOptKey = "";
    IOptCmdCallBack cmdCallBack = null;
    private IOptCallBack callBack = null;

    public OptConfigPane3(IOptCmdCallBack cmdCallBack, IOptCallBack callBack)
    {
        this.cmdCallBack = cmdCallBack;
        this.callBack = callBack;
        // The field initializer that sets subOpts to null runs before this constructor body, so it
        // does not overwrite the value assigned here.
        this.subOpts = this.callBack.getSubOpts();
        this.buildPropertyRows();
        this.setViewportView(this.propertyTable);
    }

    @Override
    public void reset()
    {
        if (this.propertyTable != null)
        {
            this.propertyTable.clear();
        }
        this.subOpts = this.callBack.getSubOpts();
        this.buildPropertyRows();
    }

    private void buildPropertyRows()
    {
        if (this.propertyTable == null)
        {
            this.propertyTable = new PropertyTable();
            this.propertyTable.addPropListener(new OptConfigPropertyListener3(this));
        }
        ArrayList<EMetaOptProperty> items = (ArrayList<EMetaOptProperty>) EMetaOptProperty.getMultiProperties();
        for (EMetaOptProperty item : items)
        {
            this.propertyTable.addPropertyRow(
                    item.toString(),
                    item.getPropertyKey(),
                    CommonImplements.getImplement(item.getEditorType()),
                    null, item.getOptions());
        }
    }

    private BillMetaOptCollection subOpts = null;

    @Override
    public void load(String optKey)
    {
        // An unknown key leaves the previous key and cell values in place.
        BillMetaOpt opt = subOpts.Item(optKey);
        if (opt != null)
        {
            ArrayList<EMetaOptProperty> properties = (ArrayList<EMetaOptProperty>) EMetaOptProperty.getMultiProperties();
            for (EMetaOptProperty property : properties)
            {
                Object propValue = BillMetaOptAccessor.getOptProperty(opt, property);
                this.propertyTable.setCellValueAt(property.toString(), propValue);
            }
            this.strOptKey = optKey;
        }
    }

    @Override
    public String getOptKey()
    {
        return this.strOptKey;
    }

    @Override
    public Object getOpt()
    {
        // The option is looked up again on each call, so this returns null if the collection no
        // longer holds the key, for example after reset.
        return this.subOpts.Item(strOptKey);
    }

    @Override
    public void stopEditing()
    {
        this.propertyTable.stopEditing();
    }
}
