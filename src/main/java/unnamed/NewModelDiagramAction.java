package unnamed;

import java.awt.event.ActionEvent;

/**
 * Creates a model diagram through the model definition page of the new-item wizard and adds a
 * reference to it to the package element.
 */
final class NewModelDiagramAction extends ConfigurableAction
{

	NewModelDiagramAction(DiagramPopupMenuBuilder builder, BpmDesignerPane diagram, DiagramElement handler, Object ownerInfo)
	{
		super(diagram, handler, null);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Wizard page 5 is the model definition; it returns the new model's key and name, or null.
		Object result = BillTableActions.showBillFormWizard(5, null);
		if (result instanceof StringPair)
		{
			StringPair model = (StringPair) result;
			PackageSubDiagramElement packageSubDiagramElement = (PackageSubDiagramElement) handler;
			SubDiagramRefList refList = (SubDiagramRefList) packageSubDiagramElement.getPropertyValue("PackageSubDiagram");
			// A model diagram is referenced as (1, -1), as ModelSelectDialog marks processes of weight 2.
			refList.add(new SubDiagramRef(model.first, model.second, 1, -1));
			owner.setModify(true, false);
		}
	}

}
