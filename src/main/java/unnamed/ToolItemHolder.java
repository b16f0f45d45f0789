package unnamed;

import com.vellelia.myerp.billform.common.ToolGroup;
import com.vellelia.myerp.billform.common.ToolPane;

import javax.swing.JComponent;

/**
 * 工具面板项。
 * 
 */
public final class ToolItemHolder
{

	/**
	 * 工具的视图组件
	 */
	public JComponent component = null;

	/**
	 * 工具项的按钮
	 */
	public ToolGroupButton item = null;

	/**
	 * @param g
	 *            工具组
	 * @param header
	 *            工具面板头
	 * @param comp
	 *            工具视图组件
	 */
	public ToolItemHolder(ToolGroup g, ToolPane header, JComponent comp)
	{
		// Only comp is stored, and item is left null here.
		this.component = comp;
	}

}
