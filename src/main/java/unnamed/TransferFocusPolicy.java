/*
 * Focus policy for Enter-key navigation in a grid. From a given cell it walks leftward along the
 * same row to the nearest cell that the owner's table model marks as navigable, and wraps back to
 * the start column after passing column 0. One CellID instance is reused and overwritten by every
 * call.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.CellID;
import com.vellelia.myerp.billform.grid2.IBillFormTransferFocusCellPolicy2;

final class TransferFocusPolicy implements IBillFormTransferFocusCellPolicy2
{

    
    private CellID focusCell;
    private boolean navigatedToLast;
    
    //
    // 构造函数
    //
    public TransferFocusPolicy(GridEnterKeyAction manager)
    {
        this.owner = manager;
        
        this.focusCell = new CellID( -1, -1);
        this.navigatedToLast = false;
    }

    //
    // 向前查找可导航的单元格，回到起始位置时结束
    //
    @Override
    public final CellID getTransferFocusCell(int c, int r, boolean forward)
    {
        navigatedToLast = false;

        boolean selected = false;
        int cr = r;
        int cc = c;
        boolean visible = false;
        while (selected == false)
        {
            if (cr == -1 && cc == -1)
            {
                cr = 0;
                cc = 0;
            }
            else if (cc > 0)
            {
                cc--;
            }
            else
            {
                // The scan has wrapped past column 0, so isNavToLastCell now reports true, and a
                // non-forward call returns the start cell at once. Example: with c=3 and columns
                // 2, 1 and 0 not navigable, the scan ends back at column 3.
                cc = c;
                navigatedToLast = true;
                if (forward == false)
                {
                    focusCell.setCellID(c, cr);
                    return focusCell;
                }
            }
            
            try
            {
                if (owner.tableModel.isCellVisibleInNav(cc, cr))
                {
                    selected = true;
                    visible = true;
                }
            }
            catch (Throwable e)
            {
                // A failed visibility check counts as not navigable, and the scan continues.
                e.printStackTrace();
            }
            
            // Reaching the start column ends the loop; if that cell is not navigable either, null
            // is returned.
            if (cc == c)
                selected = true;
        }
        
        if (visible)
        {
            focusCell.setCellID(cc, cr);
            return focusCell;
        }
        else
        {
            return null;
        }

    }

    @Override
    public final boolean isNavToLastCell()
    {
        return navigatedToLast;
    }

    private GridEnterKeyAction owner;
}
