/*
 * Scrollable property editor for one option of a sub-option collection obtained from the
 * IOptCallBack. The constructor and reset both fetch that collection and fill the PropertyTable
 * with one row per reserved option property, set to its default value. load then overwrites those
 * rows with a chosen option's values and remembers its key, and getOpt uses that key to look the
 * option up again. Edits made in the table reach the designer through the listener adapter, which
 * is attached when the table is first built.
 */
package unnamed;

import com.vellelia.myerp.billdesign.opt.EMetaOptProperty;
import com.vellelia.myerp.billdesign.opt.IOptCallBack;
import com.vellelia.myerp.billdesign.opt.IOptCmdCallBack;
import com.vellelia.myerp.billdesign.opt.IOptConfig;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaOptCollection;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JScrollPane;

@SuppressWarnings("serial")
public final class OptionPanel extends JScrollPane implements IOptConfig {
	private PropertyTable propTable = null;

    /**
     * Stays empty until load finds an option; load with an unknown key leaves it unchanged.
     */
    private String optKey = "";

    IOptCmdCallBack cmdCallBack = null;
    private BillMetaOptCollection subOpts = null;
    private IOptCallBack callBack = null;

    public OptionPanel(IOptCmdCallBack cmdCallBack, IOptCallBack callBack) {
        this.cmdCallBack = cmdCallBack;
        this.callBack = callBack;
        this.subOpts = this.callBack.getSubOpts();
        this.initProperties();
        this.setViewportView(this.propTable);
    }

    @Override
	public final void reset() {
        if (this.propTable != null) {
            // The table is cleared but kept, so its listener stays attached and initProperties
            // only adds the rows again.
            this.propTable.clear();
        }
        
        this.subOpts = this.callBack.getSubOpts();
        this.initProperties();
    }

    private void initProperties() {
        // The table is created only once, so the listener is never added twice across resets.
        if (this.propTable == null) {
            this.propTable = new PropertyTable();
            this.propTable.addPropListener(new PropertyTableListenerAdapter3(this));
        }

        ArrayList<EMetaOptProperty> properties = EMetaOptProperty.getReserveProperties();
        Iterator<EMetaOptProperty> iterator = properties.iterator();
        
        while (iterator.hasNext()) {
        	EMetaOptProperty property = iterator.next();
            // Each row is keyed by the property's display text, which load uses later to set the
            // cell value.
            this.propTable.addPropertyRow(property.toString(), property.getPropertyKey(),
            		CommonImplements.getImplement(property.getType()), null, property.getDefaultValue());
        }
    }

    @Override
	public final void load(String optKey) {
        BillMetaOpt opt = this.subOpts.Item(optKey);
        // For an unknown key neither the table nor optKey changes, so the panel keeps showing the
        // previous values.
        if (opt != null) {
            ArrayList<EMetaOptProperty> properties = EMetaOptProperty.getReserveProperties();
            Iterator<EMetaOptProperty> iterator = properties.iterator();
            
            while(iterator.hasNext()) {
            	EMetaOptProperty property = iterator.next();
                Object value = BillMetaOptAccessor2.getOptProperty(opt, property);
                this.propTable.setCellValueAt(property.toString(), value);
            }

            this.optKey = optKey;
        }
    }

	@Override
	public final String getOptKey() {
        return this.optKey;
    }

	@Override
	public final Object getOpt() {
        // The option is looked up on every call, so after reset it is read from the newly fetched
        // collection.
        return this.subOpts.Item(this.optKey);
    }

	@Override
	public final void stopEditing() {
        this.propTable.stopEditing();
    }
}
