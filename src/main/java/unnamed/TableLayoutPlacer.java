/*
 * Places metadata tables as nodes in a graph. Saved positions come from MapConfigPos. Tables
 * without one are laid out in columns starting at x 900, y 10.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.awt.Point;
import java.util.ArrayList;

public final class TableLayoutPlacer {
   /**
    * Cursor for the next unsaved table; it moves down 30 per table and 80 right per column.
    */
   private int nextX = 900;
   private int nextY = 10;
   private ArrayList occupiedPositions = new ArrayList();

   TitleWatermark createTableNode(GraphManager manager, BillMetaTable table) {
      Point position = this.getPosition(table.Key);
      TitleWatermark node;
      (node = new TitleWatermark()).setText(table.getKey());
      node.setLabel(table.Caption);
      // The position is taken before addNode, so the cursor advances even when the node is
      // rejected; bounds of 36 by 36 are set only on success.
      if (manager.addNode(node) && position != null) {
         manager.setNodeBounds(node, position.x, position.y, 36, 36);
      }

      return node;
   }

   Point getPosition(String key) {
      HashMapKeyIgnoreCase positions = new HashMapKeyIgnoreCase();
      BillMetaData metaData;
      // The config is parsed again on every call, from the current metadata.
      if ((metaData = BillUIHelp.getBillMetaData()).MapConfigPos != null && !metaData.MapConfigPos.isEmpty()) {
         // entries are "key:x:y", separated by ';'
         String[] entries;
         // An entry with fewer than three parts, or non-integer coordinates, throws instead of
         // being skipped.
         int count = (entries = metaData.MapConfigPos.split(";")).length;

         for(int i = 0; i < count; ++i) {
            String entry;
            String[] parts;
            String name = (parts = (entry = entries[i]).split(":"))[0];
            Point point = new Point(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            // Only points on the 60-step grid from (900,10), such as (960,70), are recorded as
            // occupied.
            if ((Integer.parseInt(parts[1]) - 900) % 60 == 0 && (Integer.parseInt(parts[2]) - 10) % 60 == 0) {
               this.occupiedPositions.add(parts[1] + "_" + parts[2]);
            }

            positions.put(name, point);
         }
      }

      Point result;
      if (positions.exists(key)) {
         result = (Point)positions.get(key);
         // A saved grid point moves the cursor there, so later unsaved tables continue from it.
         if (this.occupiedPositions.contains(result.x + "_" + result.y)) {
            this.nextX = result.x;
            this.nextY = result.y;
         }
      } else {
         // Wraps when nextY reaches 700: from 10 in steps of 30, the 24th unsaved table finds 700
         // and goes to (nextX+80, 10).
         if (this.nextY / 700 > 0) {
            this.nextY = 10;
            this.nextX += 80;
         }

         result = new Point(this.nextX, this.nextY);
         this.nextY += 30;
      }

      return result;
   }

   static boolean isTableAllowed(GraphManager manager, BillMetaTableCollection tables, String key) {
      // True when the node already exists or the key is not in the collection; otherwise a new
      // node is added without bounds and the add result is returned.
      if (manager.hasNode(key)) {
         return true;
      } else {
         BillMetaTable table;
         if ((table = tables.Item(key)) == null) {
            return true;
         } else {
            TitleWatermark node;
            (node = new TitleWatermark()).setText(table.getKey());
            node.setLabel(table.Caption);
            return manager.addNode(node);
         }
      }
   }
}
