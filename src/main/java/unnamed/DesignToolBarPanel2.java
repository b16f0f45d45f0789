/*
 * Swing panel for a bill design view that holds two fixed toolbars side by side. A general toolbar
 * for split, tab and format-copy commands sits in a preferred-width column, and a table toolbar
 * for row, column, alignment, cell-merge and chart commands sits in a column that takes the
 * remaining width. Each button carries an integer command ID and a listener built around this
 * panel, with enabled and disabled icons loaded through the design pane's callback.
 * updateAlignState mirrors the horizontal alignment of the selected grid cells on three toggle
 * buttons.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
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

public final class DesignToolBarPanel2 extends JPanel
{
  private BillDesignMainPane designPane = null;
  /**
   * Supplies the current grid that updateAlignState reads.
   */
  BillMetaContext formModel = null;
  private BaseDesignToolBar generalToolBar = null;
  private BaseDesignToolBar tableToolBar = null;

  CommandButton undoButton = null;
  CommandButton redoButton = null;

  HashMap buttonMap = new HashMap();
  private CmdToggleButton leftAlignButton = null;
  private CmdToggleButton centerAlignButton = null;
  private CmdToggleButton rightAlignButton = null;

  public DesignToolBarPanel2(BillDesignMainPane pane, BillMetaContext form) {
    this.designPane = pane;
    this.formModel = form;

    setLayout(new FormLayout("fill:pref:none,fill:pref:grow", "fill:pref:grow"));

    this.generalToolBar = new BaseDesignToolBar("General", true);

    this.generalToolBar.setFloatable(false);
    add(this.generalToolBar, new CellConstraints(1, 1, 1, 1));

    // Undo and redo are kept in fields; the other general buttons are created without a kept
    // reference.
    this.undoButton = createToolButton(this.generalToolBar, 5, "undo", "撤销");

    this.redoButton = createToolButton(this.generalToolBar, 6, "redo", "重做");

    this.generalToolBar.addSeparator();

    createToolButton(this.generalToolBar, 0, "horz_split_panel", "左右拆分");

    createToolButton(this.generalToolBar, 1, "vert_split_panel", "上下拆分");

    createToolButton(this.generalToolBar, 2, "merge_panel", "取消拆分");

    createToolButton(this.generalToolBar, 3, "set_tab_panel", "设为TAB面板");

    createToolButton(this.generalToolBar, 8, "new_tab_item", "新增TAB子面板");

    createToolButton(this.generalToolBar, 4, "merge_tab_panel", "取消TAB面板");

    createToolButton(this.generalToolBar, 7, "swap_split_panel", "交换拆分面板");

    createToolButton(this.generalToolBar, 9, "change_split_type", "水平/垂直互转");

    this.generalToolBar.addSeparator();
    createToolButton(this.generalToolBar, 10, "format_copy", "属性复制");

    createToolButton(this.generalToolBar, 11, "format_paste", "属性粘贴");

    this.generalToolBar.addSeparator();

    this.generalToolBar.addSeparator();

    this.tableToolBar = new BaseDesignToolBar("General", true);
    this.tableToolBar.setFloatable(false);
    add(this.tableToolBar, new CellConstraints(2, 1, 1, 1));

    // Table commands use IDs 201 to 212, apart from the general toolbar's 0 to 11.
    createToolButton(this.tableToolBar, 201, "insert_row", "前插一行");

    createToolButton(this.tableToolBar, 202, "append_row", "后插一行");

    createToolButton(this.tableToolBar, 203, "delete_row", "删除行");

    createToolButton(this.tableToolBar, 204, "insert_column", "前插一列");

    createToolButton(this.tableToolBar, 205, "append_column", "后插一列");

    createToolButton(this.tableToolBar, 206, "delete_column", "删除列");

    // Alignment buttons are toggle buttons with an ICmdButtonListener rather than a
    // CmdEventListener, and updateAlignState sets their selected state.
    this.leftAlignButton = createAlignButton(this.tableToolBar, 207, "left_align", "左对齐");

    this.centerAlignButton = createAlignButton(this.tableToolBar, 208, "center_align", "水平居中");

    this.rightAlignButton = createAlignButton(this.tableToolBar, 209, "right_align", "右对齐");

    createToolButton(this.tableToolBar, 210, "merge_cell", "合并单元格");

    createToolButton(this.tableToolBar, 211, "split_cell", "取消单元格合并");

    createToolButton(this.tableToolBar, 212, "chart", "图表");
  }

  public final void updateAlignState()
  {
    ControlGrid2 controlGrid = this.formModel.currentGrid();
    BillFormTableModel2 tableModel = controlGrid.getModel();
    // The selection span is normalized before its top, bottom, left and right bounds are used as
    // inclusive loop limits.
    CellSpan2 selectCellSpan = BillGridHelper2.normalizeSpan(controlGrid.getGrid().getSelectedCellSpan());

    // All three buttons are cleared first, so a mixed, empty or unrecognised alignment leaves none
    // of them selected.
    this.leftAlignButton.setSelected(false);
    this.centerAlignButton.setSelected(false);
    this.rightAlignButton.setSelected(false);
    EControlProperty propertyCode = EControlProperty.horizontalAlign;
    Object horizontalAlign = null;
    Object cellRefPropertyCode = null;
    BillGridHelper2 gridHelper = BillGridHelper2.getInstanceForModel(tableModel);
    // an alignment button is selected only when all selected cells share one alignment
    cells:
    for (int row = selectCellSpan.top; row <= selectCellSpan.bottom; row++) {
      for (int col = selectCellSpan.left; col <= selectCellSpan.right; col++) {
        // Only cells for which isMergedCell returns true are examined; if none qualify, the result
        // stays null.
        if (gridHelper.isMergedCell(row, col))
        {
          cellRefPropertyCode = gridHelper.getCellProperty(propertyCode, row, col);
          if (cellRefPropertyCode == null) {
            break cells;
          }

          if (horizontalAlign == null) {
            horizontalAlign = cellRefPropertyCode;
          }
          // The first value found becomes the reference. For example, LEFT then LEFT selects the
          // left button, while LEFT then CENTER clears the result and stops both loops.
          if (!cellRefPropertyCode.equals(horizontalAlign)) {
            cellRefPropertyCode = null;
            break cells;
          }
        }
      }
    }

    if (cellRefPropertyCode != null) {
      // The value is matched by its string form, ignoring case, against LEFT, CENTER and RIGHT.
      String hAlign = cellRefPropertyCode.toString();
      if ("LEFT".equalsIgnoreCase(hAlign)) {
        this.leftAlignButton.setSelected(true);
        return;
      }if ("CENTER".equalsIgnoreCase(hAlign)) {
        this.centerAlignButton.setSelected(true);
        return;
      }if ("RIGHT".equalsIgnoreCase(hAlign))
        this.rightAlignButton.setSelected(true);
    }
  }

  /**
   * Only the table toolbar is affected; the general toolbar keeps its state.
   */
  public final void setToolBarEnabled(boolean enabled)
  {
    int cnt = this.tableToolBar.getComponentCount();
    for (int i = 0; i < cnt; i++) {
      Component comp = this.tableToolBar.getComponentAtIndex(i);
      if (comp != null) {
        comp.setEnabled(enabled);
      }
    }
  }

  /**
   * Loads the icon twice, the second time with false for the disabled icon, and appends the button
   * to the given toolbar.
   */
  private CommandButton createToolButton(JToolBar toolBar, int commandID, String iconName, String tipText)
  {
    IDesignCallback callback = this.designPane.getCallback();
    CommandButton button = new CommandButton(callback.loadImage(iconName, true), commandID, tipText);
    button.setOpaque(false);
    button.addActionListener(new CmdEventListener(this));
    button.setDisabledIcon(callback.loadImage(iconName, false));
    toolBar.add(button);
    return button;
  }

  private CmdToggleButton createAlignButton(JToolBar toolBar, int commandID, String iconName, String tipText)
  {
    IDesignCallback callback = this.designPane.getCallback();

    CmdToggleButton button = new CmdToggleButton(callback.loadImage(iconName, true), commandID, tipText);

    button.setOpaque(false);

    button.setDisabledIcon(callback.loadImage(iconName, false));

    button.addActionListener(new ICmdButtonListener(this));
    toolBar.add(button);
    return button;
  }
}
