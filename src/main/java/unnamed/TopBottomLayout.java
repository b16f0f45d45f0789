/*
 * Layout manager that places an optional fixed-height header above a body that fills the remaining
 * space. Both are offset by the container's insets plus the four inset fields inherited from
 * CellInsets. Each size query takes the body's own size and adds those insets and, when a header
 * exists, the header height.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

public final class TopBottomLayout extends CellInsets implements LayoutManager2 {
   private Component header = null;
   private Component body = null;
   /**
    * Header height in pixels; it is also added to every size query while a header is set.
    */
   int headerHeight = 25;

   public final void addLayoutComponent(Component component, Object constraints) {
      Integer position;
      // A null or 0 constraint makes the component the header; any other Integer makes it the
      // body. A later add replaces the earlier component, and a non-Integer constraint fails the
      // cast.
      if ((position = (Integer)constraints) != null && position != 0) {
         this.body = component;
      } else {
         this.header = component;
      }

   }

   public final float getLayoutAlignmentX(Container container) {
      return 0.0F;
   }

   public final float getLayoutAlignmentY(Container container) {
      return 0.0F;
   }

   public final void invalidateLayout(Container container) {
   }

   /**
    * Requires a body before any size query; a null body throws here and in the other size methods.
    */
   public final Dimension maximumLayoutSize(Container container) {
      Dimension size;
      (size = this.body.getMaximumSize()).width += this.leftInset + this.rightInset;
      size.height += this.topInset + this.bottomInset;
      if (this.header != null) {
         size.height += this.headerHeight;
      }

      return size;
   }

   /**
    * Components added by name are not placed; only the constraint overload registers them.
    */
   public final void addLayoutComponent(String name, Component component) {
   }

   /**
    * Example with no container insets and 5 in each inset field, in a 300x200 container: the
    * header goes to (5,5) at 290x25 and the body to (5,30) at 290x165.
    */
   public final void layoutContainer(Container container) {
      Insets insets = container.getInsets();
      Dimension size = container.getSize();
      int x = insets.left + this.leftInset;
      int y = insets.top + this.topInset;
      int width = size.width - insets.left - insets.right - this.leftInset - this.rightInset;
      int height = size.height - insets.top - insets.bottom - this.topInset - this.bottomInset;
      if (this.header != null) {
         this.header.setBounds(x, y, width, this.headerHeight);
         y += this.headerHeight;
         height -= this.headerHeight;
      }

      if (this.body != null) {
         this.body.setBounds(x, y, width, height);
      }

   }

   public final Dimension minimumLayoutSize(Container container) {
      Dimension size;
      (size = this.body.getMinimumSize()).width += this.leftInset + this.rightInset;
      size.height += this.topInset + this.bottomInset;
      if (this.header != null) {
         size.height += this.headerHeight;
      }

      return size;
   }

   public final Dimension preferredLayoutSize(Container container) {
      Dimension size;
      (size = this.body.getPreferredSize()).width += this.leftInset + this.rightInset;
      size.height += this.topInset + this.bottomInset;
      if (this.header != null) {
         size.height += this.headerHeight;
      }

      return size;
   }

   /**
    * Removal leaves the header and body references in place.
    */
   public final void removeLayoutComponent(Component component) {
   }
}
