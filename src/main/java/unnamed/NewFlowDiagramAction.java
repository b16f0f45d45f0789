package unnamed;

import java.awt.event.ActionEvent;

/**
 * Creates a flow diagram through the flow definition page of the new-item wizard and adds a
 * reference to it to the package element.
 */
final class NewFlowDiagramAction extends ConfigurableAction
{

	NewFlowDiagramAction(DiagramPopupMenuBuilder builder, BpmDesignerPane diagram, DiagramElement handler, Object ownerInfo)
	{
		super(diagram, handler, null);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Wizard page 1 is the flow definition; it returns the new flow's id and name, or null.
		Object result = BillTableActions.showBillFormWizard(1, null);
		if (result instanceof StringPair)
		{
			StringPair flow = (StringPair) result;
			PackageSubDiagramElement packageSubDiagramElement = (PackageSubDiagramElement) handler;
			SubDiagramRefList refList = (SubDiagramRefList) packageSubDiagramElement.getPropertyValue("PackageSubDiagram");
			// A flow diagram is referenced as (0, 1), as ModelSelectDialog marks processes of weight 1.
			refList.add(new SubDiagramRef(flow.first, flow.second, 0, 1));
			owner.setModify(true, false);
		}
	}

}
