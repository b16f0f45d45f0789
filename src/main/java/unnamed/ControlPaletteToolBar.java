/*
 * Builds the designer's control palette: a toolbar of toggle buttons, one per control type, each
 * made from a numeric command id, an image name and a caption. All buttons share one ButtonGroup,
 * so selecting one deselects the rest, and the pointer tool starts selected. Each button's clicks
 * go to a CommandIdListener2 built with this toolbar.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;

import javax.swing.ButtonGroup;
import javax.swing.SwingConstants;

public final class ControlPaletteToolBar extends BaseDesignToolBar {

   private CmdToggleButton arrowButton;
   private CmdToggleButton textEditButton;
   private CmdToggleButton numberEditButton;
   private CmdToggleButton dictButton;
   private CmdToggleButton labelButton;
   private CmdToggleButton comboButton;
   private CmdToggleButton checkListButton;
   private CmdToggleButton editButtonTextEdit;
   private CmdToggleButton dateButton;
   private CmdToggleButton buttonButton;
   private CmdToggleButton hyperlinkButton;
   private CmdToggleButton checkBoxButton;
   private CmdToggleButton radioButton;
   private CmdToggleButton gridButton;
   private CmdToggleButton browserButton;
   private CmdToggleButton progressBarButton;
   private CmdToggleButton pictureButton;
   private CmdToggleButton chartButton;
   private CmdToggleButton billContainerButton;
   private CmdToggleButton maskEditButton;
   private CmdToggleButton richTextButton;
   private CmdToggleButton mapButton;
   private CmdToggleButton modelDesignButton;
   private CmdToggleButton canvasButton;
   /**
    * Command id of the pointer tool, the one selected at start; 14 matches the id given to the
    * arrow button.
    */
   int defaultToolId;

   public ControlPaletteToolBar(String title, boolean rollover) {
      // The title goes to the superclass; the rollover argument is not used, and the superclass
      // gets false, null and 0 instead.
      super(title, false, null, 0);
      // Each of these nulls is replaced by a button created below.
      this.arrowButton = null;
      this.textEditButton = null;
      this.numberEditButton = null;
      this.dictButton = null;
      this.labelButton = null;
      this.comboButton = null;
      this.checkListButton = null;
      this.editButtonTextEdit = null;
      this.dateButton = null;
      this.buttonButton = null;
      this.hyperlinkButton = null;
      this.checkBoxButton = null;
      this.radioButton = null;
      this.gridButton = null;
      this.browserButton = null;
      this.progressBarButton = null;
      this.pictureButton = null;
      this.chartButton = null;
      this.billContainerButton = null;
      this.maskEditButton = null;
      this.richTextButton = null;
      this.mapButton = null;
      this.modelDesignButton = null;
      this.canvasButton = null;
      this.defaultToolId = 14;
      // Buttons appear in the toolbar in creation order, which differs from field order: the edit
      // button (35) follows the combo box and the picture button (29) follows the plain button.
      // Images are not unique per id: 15, 34 and 35 all load the text_edit image.
      this.arrowButton = this.createToolButton(14, "arrow", "指针");
      this.textEditButton = this.createToolButton(15, "text_edit", "文本编辑框");
      this.numberEditButton = this.createToolButton(16, "number_edit", "数值编辑框");
      this.dictButton = this.createToolButton(17, "dict", "字典");
      this.labelButton = this.createToolButton(18, "label", "标签");
      this.comboButton = this.createToolButton(19, "combo", "下拉列表框");
      this.editButtonTextEdit = this.createToolButton(35, "text_edit", "编辑按钮");
      this.checkListButton = this.createToolButton(20, "checklist", "多选下拉列表框");
      this.dateButton = this.createToolButton(21, "date", "日期");
      this.buttonButton = this.createToolButton(22, "button", "按钮");
      this.pictureButton = this.createToolButton(29, "picture_button", "图片按钮");
      this.hyperlinkButton = this.createToolButton(23, "hyperlink", "超链接");
      this.checkBoxButton = this.createToolButton(24, "checkbox", "复选框");
      this.radioButton = this.createToolButton(25, "radio", "单选框");
      this.gridButton = this.createToolButton(26, "grid", "表格");
      this.browserButton = this.createToolButton(27, "browser", "浏览控件");
      this.progressBarButton = this.createToolButton(28, "progressbar", "进度条");
      this.chartButton = this.createToolButton(31, "chart", "图形报表");
      this.billContainerButton = this.createToolButton(32, "bill_container", "单据容器");
      this.maskEditButton = this.createToolButton(33, "mask_edit", "掩码控件");
      this.richTextButton = this.createToolButton(34, "text_edit", "富文本编辑框");
      this.mapButton = this.createToolButton(36, "map", "地图控件");
      this.modelDesignButton = this.createToolButton(37, "modeldesign", "框图设计控件");
      this.canvasButton = this.createToolButton(38, "canvas", "画布控件");
      // The group makes the toggles mutually exclusive. Order within the group does not affect
      // layout; only the order of the add calls in createToolButton does.
      ButtonGroup group = new ButtonGroup();
      group.add(this.arrowButton);
      group.add(this.textEditButton);
      group.add(this.numberEditButton);
      group.add(this.dictButton);
      group.add(this.labelButton);
      group.add(this.comboButton);
      group.add(this.checkListButton);
      group.add(this.dateButton);
      group.add(this.editButtonTextEdit);
      group.add(this.buttonButton);
      group.add(this.pictureButton);
      group.add(this.hyperlinkButton);
      group.add(this.checkBoxButton);
      group.add(this.radioButton);
      group.add(this.gridButton);
      group.add(this.browserButton);
      group.add(this.progressBarButton);
      group.add(this.chartButton);
      group.add(this.billContainerButton);
      group.add(this.maskEditButton);
      group.add(this.richTextButton);
      group.add(this.mapButton);
      group.add(this.modelDesignButton);
      group.add(this.canvasButton);
      // Starting on the pointer tool matches defaultToolId; setSelected on a grouped button clears
      // any other selection in the group.
      this.arrowButton.setSelected(true);
   }

   /**
    * Creates one palette toggle, wires its listener and icons, and appends it to this toolbar, so
    * the order of calls sets the order of buttons.
    */
   private CmdToggleButton createToolButton(int commandId, String imageName, String caption) {
      // Empty text leaves only the icon visible; the caption is passed to the CmdToggleButton
      // constructor instead.
      String text = "";
      CmdToggleButton button = new CmdToggleButton(DesignerImageBroker.loadImage(imageName, true), commandId, caption);
      button.setOpaque(false);
      button.addActionListener(new CommandIdListener2(this));
      // The same image is loaded with false for the disabled look, where the normal icon used
      // true.
      button.setDisabledIcon(DesignerImageBroker.loadImage(imageName, false));
      button.setText(text);
      button.setHorizontalAlignment(SwingConstants.LEFT);
      this.add(button);
      return button;
   }
}
