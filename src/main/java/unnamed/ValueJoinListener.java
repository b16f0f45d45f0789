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
    RowListDialog grd = this.owner;
    String strTemp = "";
    RowListDialog grd2 = this.owner;
    BillFormTableModel2 m = grd2.grid.getModel();
    int rowCount = grd.grid.getRowCount();
    // 逐行读取值
    for (int i = 1; i < rowCount; i++) {
      if (!StringUtil.isBlankOrStrNull(m.getValueAt(i, 1))) {
        strTemp = strTemp + ";" + m.getValueAt(i, 1);
      }
    }
    if (!StringUtil.isBlankOrNull(strTemp)) {
      grd.initialItems = strTemp.substring(1);
    }else{
      grd.initialItems = "";
    }
    grd.dispose();
  }
}
