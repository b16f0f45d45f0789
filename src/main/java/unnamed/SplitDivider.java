/*
 * Divider bar of a JBillSplitPane. One mouse handler receives events from both the pane and the
 * divider, and the drag helpers pass positions to the pane. The divider is one pixel thick across
 * the pane's orientation and paints its own border over its children. It can hold a pair of
 * one-touch arrow buttons, which initButtons builds when the pane allows it.
 */
package unnamed;

import com.vellelia.myerp.billform.split.JBillSplitPane;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.skin.SkinManager;
import com.vellelia.myerp.ui.override.JYIGOButton;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public final class SplitDivider extends Container {
   protected SplitDragger splitter;
   private int dragState = 0;
   protected JBillSplitPane splitPane;
   private SplitPaneMouseListener dividerHandler;
   protected int orientation;
   protected JYIGOButton shrinkButton;
   protected JYIGOButton expandButton;
   public Border border;
   /**
    * Side of each arrow button in pixels, set to 6 in the constructor.
    */
   int buttonSize;
   int dividerSize;
   boolean oneTouch;
   public boolean expanded = false;

   public SplitDivider(JBillSplitPane splitPane) {
      this.splitPane = splitPane;
      this.buttonSize = 6;
      this.dividerSize = 2;
      this.oneTouch = true;
      this.setLayout(new SplitPaneLayout2(this));
      // route mouse events of the pane and the divider to the drag handler
      if (this.splitPane != null) {
         if (this.dividerHandler == null) {
            this.dividerHandler = new SplitPaneMouseListener(this);
         }

         this.splitPane.addMouseListener(this.dividerHandler);
         this.splitPane.addMouseMotionListener(this.dividerHandler);
         this.addMouseListener(this.dividerHandler);
         this.addMouseMotionListener(this.dividerHandler);
      }

      this.orientation = this.splitPane.getOrientation();
      // E_RESIZE_CURSOR or S_RESIZE_CURSOR, picked by the pane orientation.
      this.setCursor(this.orientation == 1 ? Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR) : Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
      // The background takes the current skin's panel color at construction time.
      this.setBackground(SkinManager.getSkin().getPanelBackground());
   }

   @Override
   public final Insets getInsets() {
      // A set border supplies the insets, so the layout leaves room for it; otherwise the
      // container default applies.
      return this.border != null ? this.border.getBorderInsets(this) : super.getInsets();
   }

   @Override
   public final Dimension getPreferredSize() {
      // Orientation 1 yields width 0, height 1; any other value yields width 1, height 0.
      // getMinimumSize returns the same size.
      return this.orientation == 1 ? new Dimension(0, 1) : new Dimension(1, 0);
   }

   @Override
   public final Dimension getMinimumSize() {
      return this.getPreferredSize();
   }

   @Override
   public final void paint(Graphics graphics) {
      // Nothing is painted while the application reports that it cannot paint.
      if (!App.canPaint()) {
         return;
      }

      if (this.isVisible()) {
         Dimension size = this.getSize();
         Border currentBorder = this.border;
         // Children are painted first and the border afterwards across the full size, so the
         // border stays on top.
         super.paint(graphics);

         if (currentBorder != null) {
            currentBorder.paintBorder(this, graphics, 0, 0, size.width, size.height);
         }
      }
   }

   public final void initButtons() {
      // Buttons are built only when the pane is one-touch expandable and none exist yet, so
      // repeated calls add no duplicates.
      if (this.splitPane.oneTouchExpandable && this.shrinkButton == null && this.expandButton == null) {
         JYIGOButton prevButton = new PrevArrowButton(this);
         prevButton.setMinimumSize(new Dimension(this.buttonSize, this.buttonSize));
         // The buttons use the default cursor, paint no focus or border and cannot take focus by
         // request.
         prevButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         prevButton.setFocusPainted(false);
         prevButton.setBorderPainted(false);
         prevButton.setRequestFocusEnabled(false);
         this.shrinkButton = prevButton;
         if (this.shrinkButton != null) {
            // The shrink button's listener gets true; the expand button's listener below gets
            // false.
            this.shrinkButton.addActionListener(new FoldActionListener(this, true));
         }

         JYIGOButton nextButton = new NextArrowButton(this);
         nextButton.setMinimumSize(new Dimension(this.buttonSize, this.buttonSize));
         nextButton.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         nextButton.setFocusPainted(false);
         nextButton.setBorderPainted(false);
         nextButton.setRequestFocusEnabled(false);
         this.expandButton = nextButton;
         if (this.expandButton != null) {
            this.expandButton.addActionListener(new FoldActionListener(this, false));
         }

         if (this.shrinkButton != null && this.expandButton != null) {
            this.add(this.shrinkButton);
            this.add(this.expandButton);
         }
      }

      // The layout is invalidated and the pane revalidated on every call, even when no buttons
      // were added.
      this.invalidate();
      if (this.splitPane != null) {
         this.splitPane.revalidate();
      }

   }

   /**
    * These helpers forward to the pane: recordDividerState here, setDragPosition during a drag and
    * endDrag with the final position.
    */
   protected final void resetSplitter() {
      this.splitPane.recordDividerState();
   }

   protected final void moveDivider(int position) {
      this.splitPane.setDragPosition(position);
   }

   protected final void shiftDivider(int position) {
      this.splitPane.endDrag(position);
   }

   /**
    * Names take effect only once initButtons has created the buttons; earlier calls do nothing.
    */
   public final void setShrinkButtonName(String name) {
      if (this.shrinkButton != null) {
         this.shrinkButton.setName(name);
      }

   }

   public final void setExpandButtonName(String name) {
      if (this.expandButton != null) {
         this.expandButton.setName(name);
      }

   }
}
