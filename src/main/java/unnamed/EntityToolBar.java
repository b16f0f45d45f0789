/*
 * Builds a non-floating horizontal toolbar for a diagram designer with four icon toggle buttons,
 * where only the arrow (select) button starts selected. initButton sets up each button, attaches
 * listeners that receive this toolbar, and records the button in toolList. selectButton uses that
 * list to clear every recorded button before it selects the one it is given.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

public final class EntityToolBar extends BaseDesignToolBar {
   private ArrayList toolList;
   public CmdToggleButton arrowButton;
   CmdToggleButton copyLineButton;
   CmdToggleButton relationLineButton;
   CmdToggleButton focusLineButton;
   public DiagramPanel designer = null;

   public EntityToolBar(DiagramPanel designer) {
      super("Entity", false);
      this.designer = designer;
      this.setFloatable(false);
      this.setOrientation(SwingConstants.HORIZONTAL);
      this.setLayout(new GridFlowLayout(30, 30));

      // Any failure, such as an icon that cannot be loaded, is printed and ends setup at that
      // point, so buttons not yet created stay null.
      try {
         this.toolList = new ArrayList();
         this.arrowButton = new CmdToggleButton(null, -1, "");
         this.initButton(this.arrowButton, "arrow.png", "选择", true);
         this.relationLineButton = new CmdToggleButton(null, -1, "");
         this.initButton(this.relationLineButton, "relationLine.png", "关系线", false);
         this.copyLineButton = new CmdToggleButton(null, -1, "");
         this.initButton(this.copyLineButton, "line.png", "复制线", false);
         this.focusLineButton = new CmdToggleButton(null, -1, "");
         this.initButton(this.focusLineButton, "focusLine.png", "数值控制线", false);
      } catch (Throwable ex) {
         ex.printStackTrace();
      }

   }

   /**
    * Buttons are added to toolList and to the bar in call order, which sets their order on the
    * toolbar and in selectButton's loop.
    */
   private void initButton(CmdToggleButton button, String iconPath, String text, boolean selected) throws IOException {
      button.setToolTipText(text);
      button.setHorizontalAlignment(SwingConstants.CENTER);
      button.setSelected(selected);
      button.setContentAreaFilled(false);
      button.setOpaque(false);
      button.setIcon(new ImageIcon(ResourceUtil.getImage(iconPath)));
      button.setPreferredSize(new Dimension(30, 30));
      button.addActionListener(new ButtonActionListener(this));
      button.addChangeListener(new ToggleFocusListener(this));
      button.addMouseListener(new ToggleButtonHoverHandler(this));
      this.toolList.add(button);
      this.add(button);
   }

   /**
    * Clears every button in toolList and then selects the argument; a button that is not in the
    * list is still selected, while all listed buttons are cleared.
    */
   public final void selectButton(AbstractButton button) {
      Iterator iterator = this.toolList.iterator();

      while(iterator.hasNext()) {
         CmdToggleButton btn = (CmdToggleButton)iterator.next();
         btn.setSelected(false);
      }

      button.setSelected(true);
   }
}
