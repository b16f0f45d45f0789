package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveActionListener3 implements ActionListener
{
	private BillDesignPanel2 owner;
	/**
	 * Removes the current column of the owning panel's grid. Failures are printed and shown in an error box.
	 */
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			owner.showSubPanelDialog();
		}
		catch (Throwable throwable)
		{
			throwable.printStackTrace();
			App.showErrorBox(throwable);
		}
	}
	SaveActionListener3(BillDesignPanel2 bd)
	{
		super();
		owner = bd;
	}
}
