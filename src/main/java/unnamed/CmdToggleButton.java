/*
 * Toggle button with an icon that reports a fixed command ID through ICmdButton, keeps its tooltip
 * text, and has public row and column indexes that start at -1.
 */
package unnamed;

import com.vellelia.myerp.designercommon.ICmdButton;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

public class CmdToggleButton extends JToggleButton implements ICmdButton {
  private int cmdID = -1;
  public String toolTip = null;

  public int rowIndex = -1;
  public int columnIndex = -1;


  public CmdToggleButton(ImageIcon icon, int cmdID, String toolTip) {
    super(icon);
    // A null tooltip leaves Swing's tooltip unset, while the field below still records null.
    if (toolTip != null) {
      this.setToolTipText(toolTip);
    }

    this.toolTip = toolTip;
    this.cmdID = cmdID;
  }

  @Override
  public int getCmdID() {
    return this.cmdID;
  }
}
