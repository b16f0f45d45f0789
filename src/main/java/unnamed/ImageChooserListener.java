/*
 * Menu action for an append item that prompts for an image file only when the item's append type
 * is 2. It stores the chosen file's absolute path in the item's data and repaints the design pane
 * in every case.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class ImageChooserListener implements ActionListener {
	private AppendInfoPopupMenu owner;
	
	ImageChooserListener(AppendInfoPopupMenu owner){
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent evt){
		if(owner.appendInfo.getAppendtype().intValue() == 2){
			JFileChooser jfc=new JFileChooser();
		    jfc.addChoosableFileFilter(new ImageFileFilter());
		    // The dialog is parented on the design pane; if it is cancelled, the stored path stays
		    // unchanged.
		    int result = jfc.showOpenDialog(owner.designPane);
		    if(result == JFileChooser.APPROVE_OPTION){
		       File f = jfc.getSelectedFile();
		       owner.appendInfo.getData().setImagePath( f.getAbsolutePath());		           
		    }
		}
		owner.designPane.repaint();
	}
}
