/*
 * Action listener that, each time it fires, asks BillDesignMainPane to clear the tabs of the pane
 * it was built with.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *清除栏目。
 *
 */
public final class BillDesignCommandE implements ActionListener
{
	// 所属组件：
	private BillDesignMainPane pane = null;

	/**
	 * 构造器
	 * 
	 * @param pane
	 */
	public BillDesignCommandE(BillDesignMainPane pane)
	{
		this.pane = pane;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// The static helper receives the stored pane as given to the constructor, so a null pane
		// reaches it unchanged.
		BillDesignMainPane.clearTabs(this.pane);
	}
}
