package com.vellelia.myerp.billform.prop;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PropertyTable$TableMouseListener
    extends MouseAdapter {

  // 父表格属性编辑器的句柄
  private PropertyTable table;

  PropertyTable$TableMouseListener(PropertyTable table) {
    this.table = table;
  }

  public void mouseClicked(MouseEvent e) {
    // rowAtPoint gives -1 for a click below the last row.
    int col = table.columnAtPoint(e.getPoint());
    int row = table.rowAtPoint(e.getPoint());
    // 点击第一列左侧区域时切换折叠状态
    if (col == 0 && e.getX() < 20){
      // e.getX() is measured from the table's left edge, so only the left strip of column 0
      // reacts.
      this.table.model.toggleRowFold(row);
    }
  }
}
