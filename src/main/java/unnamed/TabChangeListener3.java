/*
 * Keeps the option design panel in step with its selected tab. Editing stops on the table being
 * left, and tabs 0 and 1 make the matching option table current, selecting row 1 when none is
 * selected. Later tabs clear the current table, and the new and copy buttons are disabled only on
 * tab 1.
 */
package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * TAB切换监听器
 */
final class TabChangeListener3 implements ChangeListener
{

	/**
	 * 所属设计面板
	 */
	private OptDesignPanel owner;

	/**
	 * 构造函数
	 *
	 * @param owner 所属设计面板
	 */
	TabChangeListener3(OptDesignPanel owner)
	{
		this.owner = owner;
	}

	/*
	 * 状态改变
	 *
	 * @see
	 * javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent
	 * )
	 */
	@Override
	public final void stateChanged(ChangeEvent e)
	{
		if (this.owner.currentTable != null)
		{
			// Editing is ended before the current table reference moves to another tab.
			this.owner.currentTable.stopEditing();
		}

		int tabIndex = this.owner.tabPane.getSelectedIndex();
		if (tabIndex < 2)
		{
			this.owner.currentTable = this.owner.optTables[tabIndex];
			if (this.owner.currentTable.getSelectRowIndex() == -1)
			{
				this.owner.currentTable.setSelectRow(1);
			}
		}
		else
		{
			this.owner.currentTable = null;
		}

		if (tabIndex == 1)
		{
			this.owner.designContext.copyNewOptButton.setEnabled(false);
			this.owner.designContext.newOptButton.setEnabled(false);
		}
		else
		{
			this.owner.designContext.copyNewOptButton.setEnabled(true);
			this.owner.designContext.newOptButton.setEnabled(true);
		}
	}
}
