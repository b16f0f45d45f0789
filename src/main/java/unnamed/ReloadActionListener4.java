/*
 * Moves the owning design panel's current row up when the action fires; any Throwable is printed
 * and shown in an error box.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ReloadActionListener4 implements ActionListener
{
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			this.owner.moveRowUp();
		}
		catch (Throwable throwable)
		{
			throwable.printStackTrace();
			App.showErrorBox(throwable);
		}
	}
	ReloadActionListener4(BillDesignPanel2 bd)
	{
		super();
		owner = bd;
	}
	private BillDesignPanel2 owner;
}
