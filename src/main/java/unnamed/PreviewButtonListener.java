/*
 * Opens the append info dialog for the owning menu's item, parented on the design pane's designer,
 * and shows it.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PreviewButtonListener implements ActionListener{
	private AppendInfoPopupMenu owner;
	
	PreviewButtonListener(AppendInfoPopupMenu owner){
		this.owner = owner;
	}
	public final void actionPerformed(ActionEvent evt){	
		new AppendInfoDialog(owner.designPane.getDesigner(),
				owner.appendInfo).setVisible(true);
	}
}
