/*
 * Runs the MetaTableListPanel action chosen by a toolbar button's command ID, using the panel
 * reached through the owner.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TableMenuActionListener implements ActionListener 
{
	private DesignToolBarPanel owner;
	
	TableMenuActionListener(DesignToolBarPanel owner) 
	{
		this.owner = owner;
	}	
	
	public final void actionPerformed(final ActionEvent e) 
	{
		// The event source must be a CommandButton; IDs other than 101 to 105 do nothing.
		final CommandButton button = (CommandButton) e.getSource();		
		final MetaTableListPanel panel = this.owner.owner;

		switch (button.getCmdID()) 
		{
			case 101://添加表
				panel.addTable();
				panel.markModified(true);
				break;
			case 102://删除表
				panel.delTable();
				panel.markModified(true);
				break;
			case 103://表属性
				panel.editProperty();
				panel.markModified(true);
				break;
			case 104://计算自定义字段值
				panel.propertyPanel.deleteSelectedRows();
				panel.markModified(true);
				break;
			// ID 105 builds the join SQL without marking the panel modified, unlike IDs 101 to
			// 104.
			case 105://生成表关联sql语句
				panel.buildJoinTableName();
				break;
			default:
				break;
		}
	}
	
}
