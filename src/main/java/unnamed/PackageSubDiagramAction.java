/*
 * Popup action that lets the user pick a model diagram and appends a reference to it to the
 * element's PackageSubDiagram list, marking the owning pane modified.
 */
package unnamed;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

final class PackageSubDiagramAction extends ConfigurableAction
{

	PackageSubDiagramAction(DiagramPopupMenuBuilder builder, BpmDesignerPane diagram, DiagramElement handler, Object ownerInfo)
	{
		// Builder and ownerInfo are not kept; only the diagram and handler reach the base class.
		super(diagram, handler, null);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, owner);
		ModelSelectDialog dlg = new ModelSelectDialog(frame, "选择模型");
		ModelSelectDialog.putToCenterScreen(dlg);
		dlg.setVisible(true);

		ModelSelection modelSelection = dlg.selectedItem;

		// A null selection leaves the list and the modified flag alone.
		if (modelSelection != null)
		{
			PackageSubDiagramElement packageSubDiagramElement = (PackageSubDiagramElement) handler;
			SubDiagramRefList refList = (SubDiagramRefList) packageSubDiagramElement.getPropertyValue("PackageSubDiagram");
			refList.add(new SubDiagramRef(modelSelection.modelKey, modelSelection.modelName, modelSelection.diagramKey, modelSelection.diagramName));
			owner.setModify(true, false);

		}
	}

}
