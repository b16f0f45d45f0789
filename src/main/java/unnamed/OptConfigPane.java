/*
 * Scroll pane around a property table whose rows are the main option properties. load fills those
 * rows from the UI option with the given key, and getOpt returns the option for the last key
 * loaded. The option collection comes from the callback at construction and again on reset, which
 * clears the table and adds its rows again. Property edits go to a MetaOptPropertyListener that is
 * registered only once, when the table is first created.
 */
package unnamed;

import com.vellelia.myerp.billdesign.opt.EMetaOptProperty;
import com.vellelia.myerp.billdesign.opt.IOptCallBack;
import com.vellelia.myerp.billdesign.opt.IOptCmdCallBack;
import com.vellelia.myerp.billdesign.opt.IOptConfig;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.common.IMetaResourceResolver;

import java.util.Iterator;

import javax.swing.JScrollPane;

/**
 * Property grid that edits one UI option at a time; its rows come from
 * EMetaOptProperty.getMainProperties().
 */
public final class OptConfigPane extends JScrollPane implements IOptConfig {
	private PropertyTable propertyTable = null;
	private String optKey = "";
	IOptCmdCallBack cmdCallBack = null;
	private IOptCallBack callBack = null;
	private BillMetaUIOptCollection uiOpts = null;
	private IMetaResourceResolver resolver = null;

	public OptConfigPane(IOptCmdCallBack cmdCallBack, IMetaResourceResolver resolver, IOptCallBack callBack) {
		this.cmdCallBack = cmdCallBack;
		// resolver must be assigned before initProperties runs, because the icon rows ask it for
		// icon names.
		this.resolver = resolver;
		this.callBack = callBack;
		this.uiOpts = this.callBack.getUIOpts();
		this.initProperties();
		this.setViewportView(this.propertyTable);
	}

	@Override
	public final void reset() {
		// The same table instance is kept, so initProperties does not register a second listener.
		if (this.propertyTable != null) {
			this.propertyTable.clear();
		}

		this.uiOpts = this.callBack.getUIOpts();
		this.initProperties();
	}

	private void initProperties() {
		if (this.propertyTable == null) {
			this.propertyTable = new PropertyTable();
			this.propertyTable.addPropListener(new MetaOptPropertyListener(this));
		}

		Iterator iterator = EMetaOptProperty.getMainProperties().iterator();

		while (iterator.hasNext()) {
			EMetaOptProperty property = (EMetaOptProperty) iterator.next();
			this.propertyTable.addPropertyRow(property.toString(), property.getPropertyKey(), CommonImplements.getImplement(property.getType()), null, property.getDefaultValue());
			// icon properties offer the names of all known icons
			if (property == EMetaOptProperty.icon || property == EMetaOptProperty.reserveIcon) {
				try {
					this.propertyTable.setCellConfigDataAt(property.toString(), this.resolver.getAllIconName());
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	@Override
	public final void load(String key) {
		BillMetaUIOpt opt;
		// An unknown key changes nothing: the rows keep their values and optKey keeps the previous
		// key.
		if ((opt = this.uiOpts.Item(key)) != null) {
			Iterator iterator = EMetaOptProperty.getMainProperties().iterator();

			while (iterator.hasNext()) {
				EMetaOptProperty property = (EMetaOptProperty) iterator.next();
				this.propertyTable.setCellValueAt(property.toString(), BillMetaOptAccessor2.getOptProperty(opt, property));
			}

			this.optKey = key;
		}

	}

	@Override
	public final String getOptKey() {
		return this.optKey;
	}

	@Override
	public final Object getOpt() {
		// Looks the option up by key on each call instead of keeping a reference to it.
		return this.uiOpts.Item(this.optKey);
	}

	@Override
	public final void stopEditing() {
		this.propertyTable.stopEditing();
	}
}
