/*
 * Saves a package sub-diagram flow node as a SubDiagramMetaObject: after the base copy, each
 * SubDiagramRef in the node's PackageSubDiagram property becomes an EditRange item.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.bpmbase.archiver.general.ILinkSaveImplFactory;

public final class PackageSubDiagramSaver extends AbstractNodeSaver {
   @Override
   public final MetaControl createSaveNode() {
      return new SubDiagramMetaObject();
   }

   @Override
   public final void copyNodeTo(ILinkSaveImplFactory factory, FlowNode flowNode, MetaControl metaControl) {
      super.copyNodeTo(factory, flowNode, metaControl);
      PackageSubDiagramElement subDiagramEle = (PackageSubDiagramElement)flowNode;
      SubDiagramMetaObject subDiagramMetaObj = (SubDiagramMetaObject)metaControl;
      // The casts expect a PackageSubDiagramElement node and the SubDiagramMetaObject from
      // createSaveNode; each ref's caption goes into value, its x and y into startPos and endPos.
      SubDiagramRefList list = (SubDiagramRefList)subDiagramEle.getPropertyValue("PackageSubDiagram");

      for (Object item : list.items) {
         SubDiagramRef subDiagramRef = (SubDiagramRef) item;
         EditRange linkItem = new EditRange();
         linkItem.key = subDiagramRef.key;
         linkItem.value = subDiagramRef.caption;
         linkItem.startPos = subDiagramRef.x;
         linkItem.endPos = subDiagramRef.y;
         subDiagramMetaObj.items.add(linkItem);
      }

   }
}
