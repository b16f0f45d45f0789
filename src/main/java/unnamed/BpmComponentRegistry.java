/*
 * Names this factory "BPM" and fills the inherited node and link maps from small key/instance
 * tables. initMetaNodes registers three node types and initMetaLinks registers two link types,
 * each under a string key with a new instance created per call.
 */
package unnamed;

public final class BpmComponentRegistry extends AbstractMetaFactory {
   @Override
   public final String getFactoryName() {
      return "BPM";
   }

   @Override
   protected final void initMetaNodes() {
      // Each row pairs the key stored in metaNodeMap with its instance; the cast below requires
      // the second column to be a MetaControl, or a ClassCastException is thrown.
      Object[][] entries = new Object[][]{{"Package", new SubDiagramMetaObject()}, {"Form", new BillLinkData()}, {"TextArea", new TextAreaMeta()}};
      Object[][] rows = entries;
      int count = entries.length;

      for(int i = 0; i < count; ++i) {
         Object[] entry = rows[i];
         String name = (String)entry[0];
         MetaControl meta = (MetaControl)entry[1];
         this.metaNodeMap.put(name, meta);
      }

   }

   @Override
   protected final void initMetaLinks() {
      // Same key/instance table for links; each instance here must be an XmlTargetNode for the
      // cast to succeed.
      Object[][] entries = new Object[][]{{"Link", new LinkTransition()}, {"MapTransition", new MapTransition()}};
      Object[][] rows = entries;
      int count = entries.length;

      for(int i = 0; i < count; ++i) {
         Object[] entry = rows[i];
         String name = (String)entry[0];
         XmlTargetNode link = (XmlTargetNode)entry[1];
         this.metaLinkMap.put(name, link);
      }

   }
}
