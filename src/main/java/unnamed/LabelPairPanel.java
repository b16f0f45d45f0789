/*
 * Lays out an icon label and a text label side by side. After a left gap it reserves an icon
 * column at least 16 pixels wide, so texts line up even when icons are narrower.
 */
package unnamed;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class LabelPairPanel extends JPanel
{
   JLabel iconLabel;
   JLabel textLabel;
   int gap = 0;

   public LabelPairPanel()
   {
      this.iconLabel = new JLabel();
      this.textLabel = new JLabel();
      this.add(this.iconLabel);
      this.add(this.textLabel);
   }

   @Override
   public final Dimension getPreferredSize()
   {
      Dimension iconPref = this.iconLabel.getPreferredSize();
      Dimension textPref = this.textLabel.getPreferredSize();
      // For example, gap 2, a 10-wide icon and 40-wide text give a width of 2 + 16 + 40 = 58.
      return new Dimension(this.gap + Math.max(iconPref.width, 16) + textPref.width, Math.max(iconPref.height, textPref.height));
   }

   // 主要逻辑是设置icon和text的坐标和大小。
   @Override
   public final void doLayout()
   {
      int h = this.getSize().height;
      Dimension iconPref = this.iconLabel.getPreferredSize();
      Dimension textPref = this.textLabel.getPreferredSize();
      if (iconPref.width < 16)
      {
         // A narrow icon is centred in the 16-pixel column; for example, a 10-wide icon sits at
         // gap + 3.
         this.iconLabel.setBounds(this.gap + (16 - iconPref.width) / 2, (h - iconPref.height) / 2, iconPref.width, iconPref.height);
      }
      else
      {
         this.iconLabel.setBounds(this.gap, (h - iconPref.height) / 2, iconPref.width, iconPref.height);
      }

      // Text starts right after the icon column and is pinned to the top rather than centred.
      this.textLabel.setBounds(this.gap + Math.max(iconPref.width, 16), 0, textPref.width, textPref.height);
   }
}
