/*
 * Reads the horizontal and vertical control counts, derives the row and column counts from them,
 * and fills the row and column grids with an index and a default size for each entry. Non-numeric,
 * zero or negative input shows the same prompt, and the fields are left unchanged.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormTableModel2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class GridGenerateListener implements ActionListener {
	
	private BillFormPropPanel panel;
	
	GridGenerateListener(BillFormPropPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		try {
			// 获取行列列表的控制个数数量.
			String horizontalControlCountString = this.panel.horizontalControlCountField.getText();
			String verticalControlCountString = this.panel.verticalControlCountField.getText();
			Integer hc = Integer.parseInt(horizontalControlCountString);
			Integer vc = Integer.parseInt(verticalControlCountString);
			if(hc.intValue()>0 && vc.intValue()>0){
				// 计算行列的数量.
				Integer rowCount = (hc.intValue()<<1)+1;
				Integer columnCount = vc.intValue()*3 + 1;
				// 根据行列列表的个数来设置对应的行列表格和列列表格中行的个数.
				this.panel.rowCountField.setText(rowCount.toString());
				this.panel.columnCountField.setText(columnCount.toString());
				// Each grid gets one row more than its count, and the loops write from grid row 1,
				// so row 0 is not written here.
				this.panel.rowGrid.setRowCount(rowCount.intValue()+1);
				this.panel.columnGrid.setRowCount(columnCount.intValue()+1);
				// 设置行列表格的默认行高,标签宽度和值宽度.
				BillFormTableModel2 tableModel = this.panel.rowGrid.getModel();
				for(int i=0;i<rowCount.intValue();i++){
					tableModel.setValueAt(i+1, i+1, 0);
					// Odd indexes get 20 and even indexes get 4, so 5 rows give 4,20,4,20,4; the
					// i>0 test changes nothing, since 0 is even.
					if(i>0 && (i%2)!=0){
						tableModel.setValueAt(20, i+1, 1);
					}else{
						tableModel.setValueAt(4, i+1, 1);
					}
				}
				// 设置列列表格的默认行高,标签宽度和值宽度.
				tableModel = this.panel.columnGrid.getModel();
				for(int i=0;i<columnCount.intValue();i++){
					tableModel.setValueAt(i+1, i+1, 0);
					// Indexes divisible by 3 get 8 and all others get 75, so 7 columns give
					// 8,75,75,8,75,75,8.
					if(i>0 && (i%3)!=0){
						tableModel.setValueAt(75, i+1, 1);
					}else{
						tableModel.setValueAt(8, i+1, 1);
					}
				}
			}else{
				JOptionPane.showMessageDialog(this.panel, "请输入大于零的整数!");
			}
		} catch (Exception ex) {
			// This catch handles NumberFormatException from parseInt, including for empty fields,
			// with the same prompt as the non-positive case.
			JOptionPane.showMessageDialog(this.panel, "请输入大于零的整数!");
		}
	}
}
