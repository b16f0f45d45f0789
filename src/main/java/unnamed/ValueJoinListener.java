/*
 * Action handler that joins the dialog grid's non-blank column-1 values into a semicolon-separated
 * string, stores it as the dialog's initialItems and closes the dialog.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.common.StringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * 弹出对话框,选择的数据相互拼接成字符串
 */
final class ValueJoinListener
  implements ActionListener
{
  private RowListDialog owner;
  
  ValueJoinListener(final RowListDialog own)
  {
    this.owner = own;
  }
  
  @Override
  public final void actionPerformed(final ActionEvent e)
  {
    RowListDialog dialog = this.owner;
    String strTemp = "";
    BillFormTableModel2 m = dialog.grid.getModel();
    int rowCount = dialog.grid.getRowCount();
    // 逐行读取值
    for (int i = 1; i < rowCount; i++) {
      if (!StringUtil.isBlankOrStrNull(m.getValueAt(i, 1))) {
        strTemp = strTemp + ";" + m.getValueAt(i, 1);
      }
    }
    if (!StringUtil.isBlankOrNull(strTemp)) {
      dialog.initialItems = strTemp.substring(1);
    }else{
      dialog.initialItems = "";
    }
    dialog.dispose();
  }
}
