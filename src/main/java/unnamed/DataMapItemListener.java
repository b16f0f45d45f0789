/*
 * Opens the bill pane for the first data map item on the action's diagram element, keyed as "#DM#"
 * plus the item key. With no item nothing opens, and any failure is printed instead of propagated.
 */
package unnamed;

import com.vellelia.myerp.workflow.property.object.TDataMapItem;

import java.awt.event.ActionEvent;

final class DataMapItemListener extends GraphAction {
	private DataMapNodeHelper owner;
	DataMapItemListener(DataMapNodeHelper owner, WorkFlowDesigner graph, DiagramElement e) {
		super(graph, e);
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		DiagramElement node = this.controller;
		TDataMapItem dmi = DataMapNodeHelper.getFirstDataMapItem(node);
		try {
			if (dmi != null) {
				PerspectiveManager.instance.openBillPane("#DM#" + dmi.getKey(), true, (String)null, (String)null);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

}
