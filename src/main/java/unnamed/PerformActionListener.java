/*
 * Inserts a control into the owning panel at the position held in the static fields
 * rightClickPanel, rightClickRow and rightClickColumn. Those fields must be set before the action
 * fires. Failures are printed and shown.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PerformActionListener implements ActionListener
{
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			this.owner.insertControl(BillDesignPanel2.rightClickPanel, BillDesignPanel2.rightClickRow, BillDesignPanel2.rightClickColumn);
		}
		catch (Throwable throwable)
		{
			throwable.printStackTrace();
			App.showErrorBox(throwable);
		}
	}
	PerformActionListener(BillDesignPanel2 bd)
	{
		super();
		owner = bd;
	}
	private BillDesignPanel2 owner;
}
