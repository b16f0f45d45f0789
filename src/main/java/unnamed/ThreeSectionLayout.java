/*
 * Lays out a main component with optional left and right sections in one row. It uses only the
 * components given to the setters; the container's own add and remove calls are not tracked.
 * mainComponent must be set before any layout or preferred-size call. Preferred width adds the
 * side components' preferred widths, but actual layout places main first, then left, then right,
 * each spanning the same height.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JComponent;

public final class ThreeSectionLayout implements LayoutManager {
   private JComponent mainComponent = null;
   private JComponent leftComponent = null;
   private JComponent rightComponent = null;
   public boolean rightEnabled = true;
   public boolean leftEnabled = true;
   public int leftMargin = 0;
   public int topMargin = 0;
   public int rightMargin = 0;
   public int bottomMargin = 0;

   /**
    * mainContainer is not stored.
    */
   public ThreeSectionLayout(JComponent mainContainer, boolean l, boolean r) {
      this.leftEnabled = l;
      this.rightEnabled = r;
   }

   public final void setMainComponent(JComponent component) {
      this.mainComponent = component;
   }

   public final void setLeftComponent(JComponent component) {
      this.leftComponent = component;
   }

   public final void setRightComponent(JComponent component) {
      this.rightComponent = component;
   }

   public final void addLayoutComponent(String name, Component component) {
   }

   public final void removeLayoutComponent(Component component) {
   }

   public final Dimension preferredLayoutSize(Container container) {
      Dimension mainPreferredSize = this.mainComponent.getPreferredSize();
      int preferredWidth = mainPreferredSize.width;
      int preferredHeight = mainPreferredSize.height;
      if (this.leftEnabled && this.leftComponent != null) {
         preferredWidth += this.leftComponent.getPreferredSize().width;
      }

      if (this.rightEnabled && this.rightComponent != null) {
         preferredWidth += this.rightComponent.getPreferredSize().width;
      }

      return new Dimension(preferredWidth, preferredHeight);
   }

   /**
    * No minimum is enforced; the main width can become negative when the container is narrower
    * than the side sections plus margins.
    */
   public final Dimension minimumLayoutSize(Container container) {
      return new Dimension(0, 0);
   }

   public final void layoutContainer(Container container) {
      int containerWidth = container.getWidth();
      int containerHeight = container.getHeight();
      int x = this.leftMargin;
      int y = this.topMargin;
      int right = this.rightMargin;
      int bottom = this.bottomMargin;
      int leftPanelWidth = 0;
      int rightPanelWidth = 0;
      // enabled side sections are as wide as the container is high
      if (this.leftEnabled) {
         leftPanelWidth = containerHeight;
      }

      if (this.rightEnabled) {
         rightPanelWidth = containerHeight;
      }

      // Example: a 400x40 container with left and right margins of 5 gives sides of 40 each and a
      // main width of 400 - 80 - 10 = 310. Main sits at x=5, left at 315 and right at 355, leaving
      // 5 pixels after it.
      int mainPanelWidth = containerWidth - leftPanelWidth - rightPanelWidth - x - right;
      int mainPanelHeight = containerHeight - y - bottom;
      this.mainComponent.setBounds(x, y, mainPanelWidth, mainPanelHeight);
      x += mainPanelWidth;
      // A disabled side that has a component still gets bounds, with zero width.
      if (this.leftComponent != null) {
         this.leftComponent.setBounds(x, y, leftPanelWidth, mainPanelHeight);
      }

      x += leftPanelWidth;
      if (this.rightComponent != null) {
         this.rightComponent.setBounds(x, y, rightPanelWidth, mainPanelHeight);
      }

   }
}
