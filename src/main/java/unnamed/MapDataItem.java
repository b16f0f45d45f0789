/*
 * A value paired with its display text, which toString returns.
 */
package unnamed;

import com.vellelia.myerp.datamap.ui.MapDataViewer;

public final class MapDataItem {
   private String displayText = "";
   public String code = "";
   public String value = "";

   public MapDataItem(MapDataViewer viewer, String displayText, String value) {
      this.displayText = displayText;
      this.value = value;
   }

   @Override
   public final String toString() {
      return this.displayText.toString();
   }
}
