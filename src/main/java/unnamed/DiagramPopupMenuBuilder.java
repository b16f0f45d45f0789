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

	/**
	 * Always adds the three creation items. modelElement must be a PackageSubDiagramElement whose
	 * PackageSubDiagram property is a SubDiagramRefList, or the casts fail.
	 */
	void populateMenu(JPopupMenu jPopupMenu) {
		JPopupMenu jPopupMenu2 = jPopupMenu;
		JMenuItem jMenuItem = new JMenuItem("新增流程图");
		jPopupMenu2.add(jMenuItem);
		jMenuItem.addActionListener(new NewFlowDiagramAction(this, this.diagramView,
				this.modelElement, null));
		JMenuItem jMenuItem2 = new JMenuItem("新建模型图");
		jPopupMenu2.add(jMenuItem2);
		jMenuItem2.addActionListener(new NewModelDiagramAction(this, this.diagramView,
				this.modelElement, null));
		JMenuItem jMenuItem3 = new JMenuItem("选择已有模型");
		jPopupMenu2.add(jMenuItem3);
		jMenuItem3.addActionListener(new PackageSubDiagramAction(this, this.diagramView,
				this.modelElement, null));
		PackageSubDiagramElement packageSubDiagramElement = (PackageSubDiagramElement) this.modelElement;
		SubDiagramRefList list = (SubDiagramRefList) packageSubDiagramElement
				.getPropertyValue("PackageSubDiagram");
		SubDiagramRefList list2 = list;
		SubDiagramRefList list3 = list;
		// Each reference gets two entries with the same caption-and-key label. One goes directly
		// in the popup with RemoveSubDiagramAction, the other in the delete submenu with
		// RemoveSubDiagramMenuAction.
		if (list.items.size() > 0) {
			jPopupMenu2.addSeparator();
			JMenu jMenu = new JMenu("删除");
			SubDiagramRefList list5 = list2;
			Iterator iterator = list3.items.iterator();
			while (true) {
				Iterator it = iterator;
				if (it.hasNext()) {
					Iterator iterator2 = it;
					SubDiagramRef subDiagramRef = (SubDiagramRef) iterator2
							.next();
					JMenuItem jMenuItem4 = new JMenuItem(subDiagramRef.caption
							+ " " + subDiagramRef.key);
					jPopupMenu2.add(jMenuItem4);
					jMenuItem4.addActionListener(new RemoveSubDiagramAction(this, this.diagramView,
							this.modelElement, subDiagramRef));
					JMenuItem jMenuItem5 = new JMenuItem(subDiagramRef.caption
							+ " " + subDiagramRef.key);
					jMenu.add(jMenuItem5);
					jMenuItem5.addActionListener(new RemoveSubDiagramMenuAction(
					this, this.diagramView, this.modelElement, subDiagramRef));
					iterator = it;
				} else {
					// The submenu goes after all references, behind a second separator. With no
					// references, neither separator nor submenu appears.
					jPopupMenu2.addSeparator();
					jPopupMenu2.add(jMenu);
					return;
				}
			}
		}
	}
}
