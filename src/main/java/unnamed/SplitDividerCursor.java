package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.BasicSplitPaneUI;

import java.awt.Cursor;

public final class SplitDividerCursor extends SplitPaneHost
{
  public SplitDividerCursor(BasicSplitPaneUI ui)
  {
    // The cursor is fixed once, from the orientation as it stands after super returns.
    super(ui);
    // orientation 1 takes the east-west resize cursor, any other the north-south one
    setCursor( this.orientation == 1 ? 
    		Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR) :
    		Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
  }
  
}
