/*
 * Links a property table to an option configuration pane. Each cell edit is forwarded to the
 * pane's command callback as a property change, and the sub-option keys action opens an input
 * dialog and returns that dialog's data.
 */
package unnamed;

import com.vellelia.myerp.billdesign.opt.EMetaOptProperty;
import com.vellelia.myerp.billform.prop.IPropertyTableListener;

import java.awt.Frame;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

final class MetaOptPropertyListener implements IPropertyTableListener {
	
	private OptConfigPane owner;
	
	MetaOptPropertyListener(OptConfigPane owner){
		this.owner = owner;
	}

	@Override
	public void cellchanged(JTable table, String propName, Object newValue) {
		this.owner.cmdCallBack.OptPropertyChange(EMetaOptProperty.fromName(propName), newValue, 0);
	}

	@Override
	public Object doAction(String propName, JTable table, Object obj) {
		// The dialog is parented to the table's enclosing Frame, which is null when the table is
		// not inside a frame.
		Frame wParent = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, table);
		// Names are compared without regard to case against subOptKeys, and any other property
		// name returns null.
		if(propName.equalsIgnoreCase(EMetaOptProperty.subOptKeys.toString())){
			SubOpInputDialog subOpInputDlg = new SubOpInputDialog(wParent, (OptPropertyValue)obj);
			subOpInputDlg.setVisible(true);
			return subOpInputDlg.getSubOpData();
		}
		return null;
	}

	@Override
	public String getCurrentBillkey() {
		return null;
	}

	@Override
	public Object getMetaFieldCollection() {
		return null;
	}

}
