/*
 * Toggles a TransferFieldPanel's dialog between the bounds stored on the panel and the full screen
 * minus the screen insets. Each call flips boundsCaptured and the button label.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MaximizeToggleListener3 implements ActionListener
{
	private TransferFieldPanel frame;
	
	MaximizeToggleListener3(TransferFieldPanel panel)
	{
		frame = panel;
	}
	
  public final void actionPerformed(ActionEvent event)
  {
    TransferFieldPanel panel = frame;

    Insets insets = TransferFieldPanel.getScreenInsets3();
    Dimension desktopSize = Toolkit.getDefaultToolkit().getScreenSize();
  
    desktopSize.width -= insets.left + insets.right;
    desktopSize.height -= insets.top + insets.bottom;
 
    // Restoring uses the dialogX, dialogY, dialogWidth and dialogHeight already on the panel; this
    // listener never records them.
    if(panel.boundsCaptured)	{
    	  panel.boundsCaptured = false;
    	  panel.dialog.setBounds(panel.dialogX,  panel.dialogY,
    			  panel.dialogWidth,  panel.dialogHeight);
    	  panel.maximizeButton.setText("最大化");
    }
		else {
			 panel.boundsCaptured = true;
			// Width and height equal the usable size, so the centring terms cancel. On a 1920x1080
			// screen with a 40-pixel bottom inset, the bounds become (0, 0, 1920, 1040).
			int		width = desktopSize.width;
			int 	height = desktopSize.height;
		     panel.dialog.setBounds(insets.left + desktopSize.width/2 - width/2,
	        		insets.top + desktopSize.height/2 - height/2, width, height);
		     panel.maximizeButton.setText("恢复");
		}
    	
  }
}
