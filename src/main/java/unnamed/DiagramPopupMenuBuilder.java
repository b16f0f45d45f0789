/*
 * Fills a diagram element's pop-up menu with three actions for creating or choosing diagrams and,
 * when the element holds sub-diagram references, with remove entries for each reference. The
 * element must be a PackageSubDiagramElement whose "PackageSubDiagram" property is a
 * SubDiagramRefList; the casts fail with ClassCastException otherwise. Every action receives this
 * builder, the designer pane and the element.
 */
package unnamed;

import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class DiagramPopupMenuBuilder {

	private BpmDesignerPane diagramView = null;

	DiagramElement modelElement = null;

	public DiagramPopupMenuBuilder(BpmDesignerPane diagramView,
			DiagramElement modelElement) {
		this.diagramView = diagramView;
		this.modelElement = modelElement;
	}

	void populateMenu(JPopupMenu menu) {
		JMenuItem newFlowItem = new JMenuItem("新增流程图");
		menu.add(newFlowItem);
		newFlowItem.addActionListener(new NewFlowDiagramAction(this, this.diagramView,
				this.modelElement, null));
		JMenuItem newModelItem = new JMenuItem("新建模型图");
		menu.add(newModelItem);
		newModelItem.addActionListener(new NewModelDiagramAction(this, this.diagramView,
				this.modelElement, null));
		JMenuItem selectModelItem = new JMenuItem("选择已有模型");
		menu.add(selectModelItem);
		selectModelItem.addActionListener(new PackageSubDiagramAction(this, this.diagramView,
				this.modelElement, null));
		PackageSubDiagramElement packageSubDiagramElement = (PackageSubDiagramElement) this.modelElement;
		SubDiagramRefList list = (SubDiagramRefList) packageSubDiagramElement
				.getPropertyValue("PackageSubDiagram");
		// With an empty reference list the menu ends after the three items, with no separator and
		// no delete submenu.
		if (list.items.size() > 0) {
			menu.addSeparator();
			JMenu jMenu = new JMenu("删除");
			Iterator iterator = list.items.iterator();
			// Each reference gets two entries labelled "caption key": one placed directly in the
			// menu with RemoveSubDiagramAction, and one in the delete submenu with
			// RemoveSubDiagramMenuAction. For example, two references give a separator, two direct
			// entries, a second separator, then the submenu holding two entries.
			while (true) {
				if (iterator.hasNext()) {
					SubDiagramRef subDiagramRef = (SubDiagramRef) iterator
							.next();
					JMenuItem removeItem = new JMenuItem(subDiagramRef.caption
							+ " " + subDiagramRef.key);
					menu.add(removeItem);
					removeItem.addActionListener(new RemoveSubDiagramAction(this, this.diagramView,
							this.modelElement, subDiagramRef));
					JMenuItem removeMenuItem = new JMenuItem(subDiagramRef.caption
							+ " " + subDiagramRef.key);
					jMenu.add(removeMenuItem);
					removeMenuItem.addActionListener(new RemoveSubDiagramMenuAction(
					this, this.diagramView, this.modelElement, subDiagramRef));
				} else {
					menu.addSeparator();
					menu.add(jMenu);
					return;
				}
			}
		}
	}
}
