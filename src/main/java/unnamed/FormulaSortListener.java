/*
 * Orders formula fields by their dependencies. Every field in the syncer's field map becomes a
 * graph node, and the graph is built and then topologically sorted. Each field is then written
 * back to the grid in sorted order. If the sort fails, the user sees a warning about cyclic
 * formulas and no row is synced.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.graph.Graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JOptionPane;

final class FormulaSortListener implements ActionListener {
	FormulaSortListener(FieldOrderPanel owner) {
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent event) {
		GridFieldSyncer syncer = this.owner.gridEditor;
		Iterator iterator = syncer.fieldMap.values().iterator();
		Graph graph = new Graph();

		while (iterator.hasNext()) {
			NodeFieldElement element = new NodeFieldElement(syncer, (BillMetaField)iterator.next());
			graph.addElement(element);
		}

		LinkedList sorted = new LinkedList();
		graph.createGraph();
		// createGraph runs after all elements are added and before topoSort fills the list; a
		// false result is shown as a formula cycle.
		if (!graph.topoSort(sorted, null)) {
			JOptionPane.showMessageDialog(this.owner, "公式中存在循环计算,请手工调整!");
		} else {
			// Positions start at 1: the first sorted field is synced to row 1, the second to row
			// 2, and so on.
			int order = 1;

			for(Iterator sortedIterator = sorted.iterator(); sortedIterator.hasNext(); order++) {
				NodeFieldElement element = (NodeFieldElement)sortedIterator.next();
				BillMetaField field = element.billMetaField;
				syncer.syncRow(order, field);
			}

			syncer.targetGrid.redraw();
		}

		System.out.println("finished");
	}

	private FieldOrderPanel owner;
}
