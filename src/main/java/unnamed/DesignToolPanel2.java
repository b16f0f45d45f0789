/*
 * Builds the bill designer's tool area from three non-floatable toolbars in a two-by-two
 * FormLayout: a control palette across the top row, a general bar below left and a grid bar below
 * right. The general bar holds undo/redo, split and TAB panel commands and property copy/paste.
 * The grid bar holds row, column, alignment, cell-merge and chart commands. Every button carries
 * an integer command id and gets a listener built with this panel. refreshAlignment syncs the
 * three alignment toggles with the current grid selection, and setToolsEnabled switches the whole
 * grid bar on or off.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public final class DesignToolPanel2 extends JPanel {
   /**
    * Designer form whose current grid is read by refreshAlignment.
    */
   BillDesignPanel2 form = null;
   private BaseDesignToolBar generalToolBar = null;
   private BaseDesignToolBar gridToolBar = null;
   private ControlPaletteToolBar controlBar = null;
   CommandButton undoButton = null;
   CommandButton redoButton = null;
   HashMap itemMap = new HashMap();
   /**
    * The alignment toggles are kept in fields so refreshAlignment can set their selected state
    * after construction.
    */
   private CmdToggleButton leftAlignButton = null;
   private CmdToggleButton centerAlignButton = null;
   private CmdToggleButton rightAlignButton = null;

   public DesignToolPanel2(BillDesignPanel2 form) {
      this.form = form;
      // The first column and first row keep their preferred size while the second of each grows,
      // so the palette row stays compact and the two lower bars share the remaining space.
      this.setLayout(new FormLayout("fill:pref:none,fill:pref:grow", "fill:pref:none,fill:pref:grow"));
      this.controlBar = new ControlPaletteToolBar("controlToolBar", false);
      this.controlBar.setFloatable(false);
      // The palette spans both columns of row 1, above the general and grid bars.
      this.add(this.controlBar, new CellConstraints(1, 1, 2, 1));
      this.generalToolBar = new BaseDesignToolBar("General", false);
      this.generalToolBar.setFloatable(false);
      this.add(this.generalToolBar, new CellConstraints(1, 2, 1, 1));
      // General commands use ids 0 to 11, but they are not added in id order: for example 8 sits
      // between 3 and 4, so the toolbar position does not give the id.
      this.undoButton = this.createToolButton(this.generalToolBar, 5, "undo", "撤销");
      this.redoButton = this.createToolButton(this.generalToolBar, 6, "redo", "重做");
      this.generalToolBar.addSeparator();
      this.createToolButton(this.generalToolBar, 0, "horz_split_panel", "左右拆分");
      this.createToolButton(this.generalToolBar, 1, "vert_split_panel", "上下拆分");
      this.createToolButton(this.generalToolBar, 2, "merge_panel", "取消拆分");
      this.createToolButton(this.generalToolBar, 3, "set_tab_panel", "设为TAB面板");
      this.createToolButton(this.generalToolBar, 8, "new_tab_item", "新增TAB子面板");
      this.createToolButton(this.generalToolBar, 4, "merge_tab_panel", "取消TAB面板");
      this.createToolButton(this.generalToolBar, 7, "swap_split_panel", "交换拆分面板");
      this.createToolButton(this.generalToolBar, 9, "change_split_type", "水平/垂直互转");
      this.generalToolBar.addSeparator();
      this.createToolButton(this.generalToolBar, 10, "format_copy", "属性复制");
      this.createToolButton(this.generalToolBar, 11, "format_paste", "属性粘贴");
      this.generalToolBar.addSeparator();
      this.generalToolBar.addSeparator();
      this.gridToolBar = new BaseDesignToolBar("General", false);
      this.gridToolBar.setFloatable(false);
      this.add(this.gridToolBar, new CellConstraints(2, 2, 1, 1));
      // Grid commands use ids 201 to 212, which keeps them apart from the 0 to 11 range of the
      // general bar.
      this.createToolButton(this.gridToolBar, 201, "insert_row", "前插一行");
      this.createToolButton(this.gridToolBar, 202, "append_row", "后插一行");
      this.createToolButton(this.gridToolBar, 203, "delete_row", "删除行");
      this.createToolButton(this.gridToolBar, 204, "insert_column", "前插一列");
      this.createToolButton(this.gridToolBar, 205, "append_column", "后插一列");
      this.createToolButton(this.gridToolBar, 206, "delete_column", "删除列");
      // Alignment uses toggle buttons rather than plain command buttons so the current alignment
      // of the selection can be shown as a pressed state.
      this.leftAlignButton = this.createToggleButton(this.gridToolBar, 207, "left_align", "左对齐");
      this.centerAlignButton = this.createToggleButton(this.gridToolBar, 208, "center_align", "水平居中");
      this.rightAlignButton = this.createToggleButton(this.gridToolBar, 209, "right_align", "右对齐");
      this.createToolButton(this.gridToolBar, 210, "merge_cell", "合并单元格");
      this.createToolButton(this.gridToolBar, 211, "split_cell", "取消单元格合并");
      this.createToolButton(this.gridToolBar, 212, "chart", "图表");
   }

   public final void refreshAlignment() {
      // Requires the form to have a current grid, since getModel is called on the result directly.
      ControlGrid2 grid = this.form.getCurrentGrid2();
      BillFormTableModel2 model = grid.getModel();
      CellSpan2 span = BillGridHelper.normalizeSpan(grid.getGrid().getSelectedCellSpan());
      // All three toggles are cleared first, so a mixed, missing or unknown alignment leaves none
      // of them pressed.
      this.leftAlignButton.setSelected(false);
      this.centerAlignButton.setSelected(false);
      this.rightAlignButton.setSelected(false);
      EControlProperty property = EControlProperty.horizontalAlign;
      Object value = null;
      Object firstValue = null;
      BillGridHelper helper = BillGridHelper.forModel(model);

      // the alignment is only shown when every cell of the selection has the same one
      cells:
      for(int row = span.top; row <= span.bottom; ++row) {
         for(int col = span.left; col <= span.right; ++col) {
            // Only cells for which isMergedHeadCell holds are read; every other cell of the
            // normalized span is skipped.
            if(helper.isMergedHeadCell(row, col)) {
               value = helper.getCellProperty(property, row, col);
               if(value == null) {
                  // A head cell with no alignment ends the scan with value null, so no toggle is
                  // pressed.
                  break cells;
               }

               if(firstValue == null) {
                  firstValue = value;
               }

               // Example: head cells LEFT, LEFT, CENTER make the third comparison fail, value
               // becomes null and nothing is pressed; three LEFT cells leave value as LEFT.
               if(!value.equals(firstValue)) {
                  value = null;
                  break cells;
               }
            }
         }
      }

      // If no cell in the span is a merged head cell, value is still null here and the toggles
      // stay cleared.
      firstValue = value;
      if(value != null) {
         // The value's text is compared, ignoring case, with LEFT, CENTER and RIGHT; any other
         // text presses no toggle.
         String alignment = firstValue.toString();
         if("LEFT".equalsIgnoreCase(alignment)) {
            this.leftAlignButton.setSelected(true);
         } else if("CENTER".equalsIgnoreCase(alignment)) {
            this.centerAlignButton.setSelected(true);
         } else if("RIGHT".equalsIgnoreCase(alignment)) {
            this.rightAlignButton.setSelected(true);
         }
      }

   }

   /**
    * Only the grid toolbar is affected; the palette and the general bar keep their state.
    */
   public final void setToolsEnabled(boolean enabled) {
      int count = this.gridToolBar.getComponentCount();

      for(int i = 0; i < count; ++i) {
         Component component;
         if((component = this.gridToolBar.getComponentAtIndex(i)) != null) {
            component.setEnabled(enabled);
         }
      }

   }

   /**
    * The enabled icon is loaded with flag true and the disabled icon with false; clicks go to a
    * CommandActionListener3 holding this panel.
    */
   private CommandButton createToolButton(JToolBar toolBar, int commandId, String iconName, String toolTip) {
      CommandButton button = new CommandButton(DesignerImageBroker.loadImage(iconName, true), commandId, toolTip);
      button.setOpaque(false);
      button.addActionListener(new CommandActionListener3(this));
      button.setDisabledIcon(DesignerImageBroker.loadImage(iconName, false));
      toolBar.add(button);
      return button;
   }

   /**
    * Same as createToolButton except that clicks go to a CmdButtonActionListener.
    */
   private CmdToggleButton createToggleButton(JToolBar toolBar, int commandId, String iconName, String toolTip) {
      CmdToggleButton button = new CmdToggleButton(DesignerImageBroker.loadImage(iconName, true), commandId, toolTip);
      button.setOpaque(false);
      button.setDisabledIcon(DesignerImageBroker.loadImage(iconName, false));
      button.addActionListener(new CmdButtonActionListener(this));
      toolBar.add(button);
      return button;
   }

   /**
    * Returns the palette's defaultToolId.
    */
   public final int getControlIndex() {
      ControlPaletteToolBar bar;
      return (bar = this.controlBar).defaultToolId;
   }
}
