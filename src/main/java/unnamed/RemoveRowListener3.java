/*
 * Removes the row at the owner dialog's selectedTabIndex from a two-column condition table by
 * building a new table model without that row. The index column is renumbered and the table is
 * restyled through the owner. Nothing happens when the table is empty or selectedTabIndex is -1.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * 删除选中行时的动作监听器
 * 
 */
final class RemoveRowListener3 implements ActionListener
{

	private JTable table = null;

	private SqlConditionDialog owner = null;

	/**
	 * 构造方法
	 * 
	 * @param owner
	 *            owner对话框
	 * @param table
	 *            数据源表格组件
	 */
	RemoveRowListener3(SqlConditionDialog owner, JTable table)
	{
		this.owner = owner;
		this.table = table;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		TableModel model = this.table.getModel();
		if (model.getRowCount() > 0)
		{
			if (this.owner.selectedTabIndex != -1)
			{
				// The new data is one row shorter. For example, with 4 rows and selected index 1,
				// new rows 0, 1 and 2 take conditions from old rows 0, 2 and 3, and their index
				// column becomes 0, 1 and 2.
				String[][] newData = new String[model.getRowCount() - 1][2];
				for (int i = 0; i < newData.length; i++)
				{
					newData[i][0] = i + "";
					if (i < this.owner.selectedTabIndex)
					{
						newData[i][1] = model.getValueAt(i, 1).toString();
					}
					else
					{
						if (i >= this.owner.selectedTabIndex)
						{
							newData[i][1] = model.getValueAt(i + 1, 1).toString();
						}
					}
				}
				String[] newTitle = new String[] { "序号", "条件" };
				DefaultTableModel newModel = new DefaultTableModel(newData, newTitle);
				// A new model replaces the old one, so the styling set by the owner has to be
				// applied again.
				this.table.setModel(newModel);
				this.owner.styleTable(this.table);

				// Resetting the selection to -1 means a second click removes nothing until another
				// row is chosen.
				this.owner.selectedTabIndex = -1;
			}
		}
	}
}
