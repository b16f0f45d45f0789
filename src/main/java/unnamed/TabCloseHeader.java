/*
 * Tab header panel showing a title label with an icon button at its right end. Mode 0 gives a
 * close button with separate normal, rollover and pressed images; mode 1 gives a new button that
 * uses one image for all three. Clicks go to an ItemNewCloseListener bound to this header, and the
 * design listener, content component and title are stored on the header. Painting is skipped while
 * App.canPaint() is false.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.billdesign.bill.IDesignOptListener;
import com.vellelia.myerp.core.App;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public final class TabCloseHeader extends JPanel {
   public JLabel titleLabel;
   private JButton closeButton;
   public String title;
   private Icon closeIcon;
   private Icon rolloverIcon;
   private Icon pressedIcon;
   int iconMode;
   IDesignOptListener listener;
   public Component content;

   /**
    * mode must be 0 or 1: any other value leaves the icons null, and building the button then
    * fails at getIconWidth.
    */
   public TabCloseHeader(JTabbedPane tabbedPane, IDesignOptListener listener, Component content, IDesignCallback callback, String title, int mode) {
      super(new BorderLayout());
      this.titleLabel = null;
      this.closeButton = null;
      this.title = "";
      this.iconMode = 0;
      this.listener = null;
      this.content = null;
      this.listener = listener;
      this.content = content;
      this.iconMode = mode;
      this.title = title;
      String toolTip = null;
      switch(this.iconMode) {
      case 0:
         this.closeIcon = callback.loadImage("closer", true);
         this.rolloverIcon = callback.loadImage("closer_rollover", true);
         this.pressedIcon = callback.loadImage("closer_pressed", true);
         toolTip = "关闭";
         break;
      case 1:
         this.closeIcon = callback.loadImage("new", true);
         this.rolloverIcon = callback.loadImage("new", true);
         this.pressedIcon = callback.loadImage("new", true);
         toolTip = "新建";
         break;
      default:
         break;
      }

      this.setOpaque(false);
      this.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
      // The trailing space keeps the title apart from the button, since this BorderLayout adds no
      // gap.
      this.titleLabel = new JLabel(this.title + " ");
      this.titleLabel.setOpaque(false);
      this.closeButton = new JButton(this.closeIcon);
      this.closeButton.setRolloverIcon(this.rolloverIcon);
      this.closeButton.setPressedIcon(this.pressedIcon);
      // Border, focus ring and content fill are all turned off so that only the icon draws;
      // rollover must be enabled for the rollover icon to show.
      this.closeButton.setBorderPainted(false);
      this.closeButton.setBorder(BorderFactory.createEmptyBorder());
      this.closeButton.setFocusPainted(false);
      this.closeButton.setRolloverEnabled(true);
      this.closeButton.setOpaque(false);
      this.closeButton.setContentAreaFilled(false);
      // Preferred and current size both match the icon, so the button takes no more room than its
      // image.
      this.closeButton.setPreferredSize(new Dimension(this.closeIcon.getIconWidth(), this.closeIcon.getIconHeight()));
      this.closeButton.setSize(new Dimension(this.closeIcon.getIconWidth(), this.closeIcon.getIconHeight()));
      this.closeButton.setToolTipText(toolTip);
      this.closeButton.addActionListener(new ItemNewCloseListener(this));
      this.add(this.titleLabel, "Center");
      this.add(this.closeButton, "East");
   }

   public final void paint(Graphics graphics) {
      // super.paint is what draws the label and button, so returning early leaves the whole header
      // undrawn.
      if (!App.canPaint()) {
         return;
      }
      super.paint(graphics);
   }
}
