/*
 * Creates a BillLinkData save node and fills it from a BillKeyElement UI node. The superclass copy
 * runs first, then the node's "BillKey" property is stored in the save node's billKey.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.bpmbase.archiver.general.ILinkSaveImplFactory;

public final class BillLinkSaveImpl extends AbstractNodeSaver {
   public final MetaControl createSaveNode() {
      return new BillLinkData();
   }

   public final void copyNodeTo(ILinkSaveImplFactory factory, FlowNode uiNode, MetaControl saveNode) {
      super.copyNodeTo(factory, uiNode, saveNode);
      BillKeyElement element = (BillKeyElement)uiNode;
      BillLinkData linkData;
      (linkData = (BillLinkData)saveNode).billKey = (String)element.getPropertyValue("BillKey");
   }
}
