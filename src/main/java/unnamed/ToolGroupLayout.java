/*
 * Lays out a tool group's panes as 25-pixel header items with only the selected pane's component
 * shown. group supplies the orientation; toolGroup supplies the panes, their count and the
 * selected index. Orientation 0 stacks headers vertically with the selected content between them;
 * any other value puts the headers side by side above the content.
 */
package unnamed;

import com.vellelia.myerp.billform.common.ToolGroup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Iterator;

public final class ToolGroupLayout implements LayoutManager2 {
   private ToolGroup toolGroup;
   /**
    * Zero size returned for minimum, preferred and maximum, so the container's size must come from
    * elsewhere.
    */
   private Dimension emptySize;
   private ToolGroup group;

   public ToolGroupLayout(ToolGroup group, ToolGroup toolGroup) {
      this.group = group;
      this.toolGroup = null;
      this.emptySize = new Dimension(0, 0);
      this.toolGroup = toolGroup;
   }

   @Override
   public final void addLayoutComponent(Component component, Object constraints) {
   }

   @Override
   public final float getLayoutAlignmentX(Container container) {
      return 0.0F;
   }

   @Override
   public final float getLayoutAlignmentY(Container container) {
      return 0.0F;
   }

   @Override
   public final void invalidateLayout(Container container) {
   }

   @Override
   public final Dimension maximumLayoutSize(Container container) {
      return this.emptySize;
   }

   @Override
   public final void addLayoutComponent(String name, Component component) {
   }

   @Override
   public final void layoutContainer(Container container) {
      int paneCount = this.toolGroup.getPaneCount();
      Iterator iterator = this.toolGroup.panes.iterator();
      Insets insets = container.getInsets();
      int left = insets.left;
      int tabX = insets.left;
      int index = 0;
      int selected = this.toolGroup.selectedIndex;
      int width = container.getWidth() - insets.left - insets.right;
      int tabWidth = width;
      // Only non-vertical layouts split the width; for example, width 300 with 3 panes gives tabs
      // of 100.
      if (this.group.orientation != 0 && paneCount > 0) {
         tabWidth = width / paneCount;
      }

      int height = container.getHeight() - insets.top - insets.bottom;
      int count = this.toolGroup.getPaneCount();
      int contentOffset = 0;
      int contentHeight;
      if (this.group.orientation == 0) {
         // vertical stack: every pane has a 25px header, the selected one gets the rest
         contentHeight = height - count * 25;
      } else {
         // horizontal tabs: one 25px header row plus a 3px gap
         contentOffset = 3;
         contentHeight = height - 25 - 3;
      }

      int tabY = insets.top;
      int top = insets.top;
      // Content drops below the header row only when orientation is exactly 1.
      if (this.group.orientation == 1) {
         top += 25;
      }

      while(iterator.hasNext()) {
         ToolItemHolder holder = (ToolItemHolder)iterator.next();
         // Vertical example: height 200, 3 panes, selected 1. Headers sit at y 0, 25 and 175, and
         // the content fills 50 to 175, 125 high.
         if (index == selected) {
            holder.component.setVisible(true);
            holder.item.setBounds(tabX, tabY, tabWidth, 25);
            if (this.group.orientation == 0) {
               top += 25;
               tabY += 25;
            } else {
               tabX += tabWidth;
            }

            // In the side-by-side layout, the content starts 3 pixels below the header row: height
            // 200 gives y 28 and 172 high.
            holder.component.setBounds(left, top + contentOffset, width, contentHeight);
            if (this.group.orientation == 0) {
               top += contentHeight;
               tabY += contentHeight;
            }
         } else {
            holder.component.setVisible(false);
            // Unselected components are hidden but their headers still take a slot.
            holder.item.setBounds(tabX, tabY, tabWidth, 25);
            if (this.group.orientation == 0) {
               top += 25;
               tabY += 25;
            } else {
               tabX += tabWidth;
            }
         }

         ++index;
      }

   }

   @Override
   public final Dimension minimumLayoutSize(Container container) {
      return this.emptySize;
   }

   @Override
   public final Dimension preferredLayoutSize(Container container) {
      return this.emptySize;
   }

   @Override
   public final void removeLayoutComponent(Component component) {
   }
}
