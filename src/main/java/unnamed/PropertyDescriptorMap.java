/*
 * Lookup from property names to descriptor objects. Four lower-case names map to
 * PropertyDescriptors fields and seven capitalised names map to PropertyRegistry fields, all
 * filled in once by the constructor.
 */
package unnamed;

import java.util.HashMap;

final class PropertyDescriptorMap extends HashMap {
   PropertyDescriptorMap() {
      // Keys are matched case-sensitively, as in any HashMap.
      this.put("id", PropertyDescriptors.idDescriptor);
      this.put("nodeTypeString", PropertyDescriptors.nodeTypeDescriptor);
      this.put("key", PropertyDescriptors.keyDescriptor);
      this.put("caption", PropertyDescriptors.captionDescriptor);
      this.put("ShowType", PropertyRegistry.showTypeProperty);
      this.put("IsPrimary", PropertyRegistry.primaryProperty);
      this.put("IsForFilter", PropertyRegistry.forFilterProperty);
      this.put("Filter", PropertyRegistry.filterProperty);
      this.put("TrgNode", PropertyRegistry.trgNodeProperty);
      this.put("BrokenLine", PropertyRegistry.brokenLineProperty);
      this.put("Position", PropertyRegistry.positionProperty);
   }
}
