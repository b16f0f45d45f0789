/*
 * Routes design command button clicks to the report design form by passing the clicked button's
 * command ID to performAction.
 */
package unnamed;

import com.vellelia.myerp.bireport.BIReportDesignForm;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.report.JDesignCmdButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class DesignCmdButtonListener implements ActionListener {
	private BIReportDesignForm designForm;
	public DesignCmdButtonListener(BIReportDesignForm form){
		super();
		designForm = form;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		// If the source is not a JDesignCmdButton, or the action throws anything, an error box is
		// shown instead.
		try{
			JDesignCmdButton button = (JDesignCmdButton)e.getSource();
			designForm.performAction(button.getCmdID());
		}catch(Throwable e1){
			 App.showErrorBox(e1);
		}
	}

}
