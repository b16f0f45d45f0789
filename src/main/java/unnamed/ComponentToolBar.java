/*
 * Builds a vertical, non-floating tool palette of toggle buttons, one per widget type id, with the
 * arrow (14) selected at start. createTypeButton loads each button's icons through the design
 * callback and adds the button to the toolbar, so the order of calls sets the layout order. All
 * buttons share one ButtonGroup, so at most one is selected. Clicks go to a CommandIdListener that
 * holds this toolbar, and setSelectedType keeps selectedType and the button states in step.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;

public final class ComponentToolBar extends BaseDesignToolBar {
   /**
    * createTypeButton reads this field to load icons, so the constructor assigns it before
    * creating any button.
    */
   private IDesignCallback callback = null;
   public CmdToggleButton arrowButton = null;
   private CmdToggleButton textButton = null;
   private CmdToggleButton numberButton = null;
   private CmdToggleButton dictButton = null;
   private CmdToggleButton labelButton = null;
   private CmdToggleButton comboButton = null;
   private CmdToggleButton checklistButton = null;
   private CmdToggleButton editButton = null;
   private CmdToggleButton dateButton = null;
   private CmdToggleButton buttonButton = null;
   private CmdToggleButton hyperlinkButton = null;
   private CmdToggleButton checkboxButton = null;
   private CmdToggleButton radioButton = null;
   private CmdToggleButton gridButton = null;
   private CmdToggleButton browserButton = null;
   private CmdToggleButton progressButton = null;
   private CmdToggleButton pictureButton = null;
   private CmdToggleButton chartButton = null;
   private CmdToggleButton billContainerButton = null;
   private CmdToggleButton maskButton = null;
   private CmdToggleButton richTextButton = null;
   private CmdToggleButton mapButton = null;
   /**
    * Id of the current type; the default 14 matches the arrow button selected at the end of the
    * constructor, and only setSelectedType changes it afterwards.
    */
   public int selectedType = 14;

   public ComponentToolBar(String title, boolean option, IDesignCallback callback) {
      super(title, false, Color.white, -1);
      this.callback = callback;
      this.setFloatable(false);
      this.setOrientation(VERTICAL);
      this.setLayout(new GridFlowLayout2(75, 25));
      // The ids run from 14 to 36 with no button for 30 and are not in display order (35 sits
      // after 19); the text_edit image serves ids 15, 34 and 35.
      this.arrowButton = this.createTypeButton(14, "arrow", "\u6307\u9488", "\u6307\u9488");
      this.textButton = this.createTypeButton(15, "text_edit", "\u6587\u672c", "\u6587\u672c\u7f16\u8f91\u6846");
      this.numberButton = this.createTypeButton(16, "number_edit", "\u6570\u503c", "\u6570\u503c\u7f16\u8f91\u6846");
      this.dictButton = this.createTypeButton(17, "dict", "\u5b57\u5178", "\u5b57\u5178");
      this.labelButton = this.createTypeButton(18, "label", "\u6807\u7b7e", "\u6807\u7b7e");
      this.comboButton = this.createTypeButton(19, "combo", "\u4e0b\u62c9\u6846", "\u4e0b\u62c9\u5217\u8868\u6846");
      this.editButton = this.createTypeButton(35, "text_edit", "\u7f16\u8f91\u6309\u94ae", "\u7f16\u8f91\u6309\u94ae");
      this.checklistButton = this.createTypeButton(20, "checklist", "\u591a\u9009\u4e0b\u62c9", "\u591a\u9009\u4e0b\u62c9\u5217\u8868\u6846");
      this.dateButton = this.createTypeButton(21, "date", "\u65e5\u671f", "\u65e5\u671f");
      this.buttonButton = this.createTypeButton(22, "button", "\u6309\u94ae", "\u6309\u94ae");
      this.pictureButton = this.createTypeButton(29, "picture_button", "\u56fe\u7247\u6309\u94ae", "\u56fe\u7247\u6309\u94ae");
      this.hyperlinkButton = this.createTypeButton(23, "hyperlink", "\u8d85\u94fe\u63a5", "\u8d85\u94fe\u63a5");
      this.checkboxButton = this.createTypeButton(24, "checkbox", "\u590d\u9009\u6846", "\u590d\u9009\u6846");
      this.radioButton = this.createTypeButton(25, "radio", "\u5355\u9009\u6846", "\u5355\u9009\u6846");
      this.gridButton = this.createTypeButton(26, "grid", "\u8868\u683c", "\u8868\u683c");
      this.browserButton = this.createTypeButton(27, "browser", "\u6d4f\u89c8", "\u6d4f\u89c8\u63a7\u4ef6");
      this.progressButton = this.createTypeButton(28, "progressbar", "\u8fdb\u5ea6\u6761", "\u8fdb\u5ea6\u6761");
      this.chartButton = this.createTypeButton(31, "chart", "\u56fe\u5f62\u62a5\u8868", "\u56fe\u5f62\u62a5\u8868");
      this.billContainerButton = this.createTypeButton(32, "bill_container", "\u5355\u636e\u5bb9\u5668", "\u5355\u636e\u5bb9\u5668");
      this.maskButton = this.createTypeButton(33, "mask_edit", "\u63a9\u7801\u63a7\u4ef6", "\u63a9\u7801\u63a7\u4ef6");
      this.richTextButton = this.createTypeButton(34, "text_edit", "\u5bcc\u6587\u672c", "\u5bcc\u6587\u672c\u7f16\u8f91\u6846");
      this.mapButton = this.createTypeButton(36, "map", "\u5730\u56fe", "\u5730\u56fe\u63a7\u4ef6");
      // The group makes the toggles mutually exclusive; the order buttons join it has no effect on
      // layout, which comes from the order of createTypeButton calls.
      ButtonGroup group;
      (group = new ButtonGroup()).add(this.arrowButton);
      group.add(this.textButton);
      group.add(this.numberButton);
      group.add(this.dictButton);
      group.add(this.labelButton);
      group.add(this.comboButton);
      group.add(this.checklistButton);
      group.add(this.dateButton);
      group.add(this.editButton);
      group.add(this.buttonButton);
      group.add(this.pictureButton);
      group.add(this.hyperlinkButton);
      group.add(this.checkboxButton);
      group.add(this.radioButton);
      group.add(this.gridButton);
      group.add(this.browserButton);
      group.add(this.progressButton);
      group.add(this.chartButton);
      group.add(this.billContainerButton);
      group.add(this.maskButton);
      group.add(this.richTextButton);
      group.add(this.mapButton);
      this.arrowButton.setSelected(true);
   }

   /**
    * The enabled icon comes from loadImage(name, true) and the disabled icon from loadImage(name,
    * false), while the type id and tooltip go to the CmdToggleButton constructor. Each button gets
    * its own listener bound to this toolbar, and the button is added immediately, so calling order
    * decides its place in the layout.
    */
   private CmdToggleButton createTypeButton(int type, String imageName, String text, String tooltip) {
      CmdToggleButton button;
      (button = new CmdToggleButton(this.callback.loadImage(imageName, true), type, tooltip)).setOpaque(false);
      button.addActionListener(new CommandIdListener(this));
      button.setDisabledIcon(this.callback.loadImage(imageName, false));
      button.setText(text);
      // Left alignment keeps icons and labels lined up down the single column.
      button.setHorizontalAlignment(SwingConstants.LEFT);
      this.add(button);
      return button;
   }

   /**
    * Compares type with every button's id and passes true only to the match, e.g. 19 selects just
    * the combo button. In a ButtonGroup, setSelected(false) on the current button is ignored, so
    * selection moves only through the true branch; an id with no button, such as 30, updates
    * selectedType but leaves the earlier button selected.
    */
   public final void setSelectedType(int type) {
      this.selectedType = type;
      if(type != 14) {
         this.arrowButton.setSelected(false);
      } else {
         this.arrowButton.setSelected(true);
      }

      if(type != 15) {
         this.textButton.setSelected(false);
      } else {
         this.textButton.setSelected(true);
      }

      if(type != 16) {
         this.numberButton.setSelected(false);
      } else {
         this.numberButton.setSelected(true);
      }

      if(type != 35) {
         this.editButton.setSelected(false);
      } else {
         this.editButton.setSelected(true);
      }

      if(type != 17) {
         this.dictButton.setSelected(false);
      } else {
         this.dictButton.setSelected(true);
      }

      if(type != 18) {
         this.labelButton.setSelected(false);
      } else {
         this.labelButton.setSelected(true);
      }

      if(type != 19) {
         this.comboButton.setSelected(false);
      } else {
         this.comboButton.setSelected(true);
      }

      if(type != 20) {
         this.checklistButton.setSelected(false);
      } else {
         this.checklistButton.setSelected(true);
      }

      if(type != 21) {
         this.dateButton.setSelected(false);
      } else {
         this.dateButton.setSelected(true);
      }

      if(type != 22) {
         this.buttonButton.setSelected(false);
      } else {
         this.buttonButton.setSelected(true);
      }

      if(type != 29) {
         this.pictureButton.setSelected(false);
      } else {
         this.pictureButton.setSelected(true);
      }

      if(type != 23) {
         this.hyperlinkButton.setSelected(false);
      } else {
         this.hyperlinkButton.setSelected(true);
      }

      if(type != 24) {
         this.checkboxButton.setSelected(false);
      } else {
         this.checkboxButton.setSelected(true);
      }

      if(type != 25) {
         this.radioButton.setSelected(false);
      } else {
         this.radioButton.setSelected(true);
      }

      if(type != 26) {
         this.gridButton.setSelected(false);
      } else {
         this.gridButton.setSelected(true);
      }

      if(type != 27) {
         this.browserButton.setSelected(false);
      } else {
         this.browserButton.setSelected(true);
      }

      if(type != 28) {
         this.progressButton.setSelected(false);
      } else {
         this.progressButton.setSelected(true);
      }

      if(type != 31) {
         this.chartButton.setSelected(false);
      } else {
         this.chartButton.setSelected(true);
      }

      if(type != 32) {
         this.billContainerButton.setSelected(false);
      } else {
         this.billContainerButton.setSelected(true);
      }

      if(type != 33) {
         this.maskButton.setSelected(false);
      } else {
         this.maskButton.setSelected(true);
      }

      if(type != 34) {
         this.richTextButton.setSelected(false);
      } else {
         this.richTextButton.setSelected(true);
      }

      if(type != 36) {
         this.mapButton.setSelected(false);
      } else {
         this.mapButton.setSelected(true);
      }

   }
}
