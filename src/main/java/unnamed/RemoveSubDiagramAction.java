package unnamed;

import java.awt.event.ActionEvent;

/**
 * Removes one sub-diagram reference from the package element and marks the diagram modified.
 */
final class RemoveSubDiagramAction extends ConfigurableAction {

	RemoveSubDiagramAction(DiagramPopupMenuBuilder builder, BpmDesignerPane diagram, DiagramElement handler, Object ref) {
		super(diagram, handler, ref);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PackageSubDiagramElement element = (PackageSubDiagramElement) this.handler;
		SubDiagramRefList refList = (SubDiagramRefList) element.getPropertyValue("PackageSubDiagram");
		if (refList.items.remove(this.value)) {
			this.owner.setModify(true, false);
		}
	}
}
