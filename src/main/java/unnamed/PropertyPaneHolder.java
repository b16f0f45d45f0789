/*
 * A scroll pane holding two property panes built from one callback, showing one of them in its
 * viewport at a time. showPane stops editing in both panes before it swaps the view and records
 * currentPane. The viewport stays empty until a pane is shown, and showEditPane is the only public
 * way here to show one.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.IPropPane;
import com.vellelia.myerp.billdesign.bill.prop.IPropertyCallBack;

import javax.swing.JScrollPane;

public final class PropertyPaneHolder extends JScrollPane {
	IPropPane basePane = null;
	IPropPane editPane = null;
	IPropPane currentPane = null;

	public PropertyPaneHolder(IPropertyCallBack callBack) {
		this.basePane = new ControlPropertyTable(callBack);
		this.editPane = new PropertyPane(callBack);

	}

	IPropPane showPane(IPropPane pane) {
		// Editing in both panes is ended before the view changes, so neither keeps an open cell
		// edit while it is hidden.
		this.stopAllEditing();
		this.setViewportView(pane.toComponent());
		this.currentPane = pane;
		this.doLayout();
		return pane;
	}

	public final void stopAllEditing() {
		this.editPane.stopEditing();
		this.basePane.stopEditing();
	}

	public final IPropPane showEditPane() {
		return this.showPane(this.editPane);
	}

}
