/*
 * A bill-UI function that deletes the active row together with the rows counted as its children.
 * It asks for confirmation first, then deletes them from the bottom up.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.uicontroldesign.DesignerFormula;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class DeleteMenuFunction implements IUIFunctionImpl {

    @Override
    public final Object eval(BillViewer billViewer, String className, Object[] params) throws Throwable {
        // The component passed is null, so no ancestor is found and the dialog opens with no
        // parent frame.
        Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, null);
        int btn = JOptionPaneEx.showConfirmDialog(frame, "确认删除选中菜单及子菜单", "确认删除", JOptionPane.YES_NO_OPTION);
        if (btn != JOptionPane.YES_OPTION) {
            // Declining still reports success and leaves the grid untouched.
            return true;
        }

        int row = billViewer.getActiveRow();

        BillFormGrid2 grid = billViewer.BFUI().getGrid(0);

        RefParameter<Integer> level = new RefParameter<Integer>();
        level.setValue(0);

        // Number of rows below the active row that MenuXmlHelper counts as belonging to it,
        // starting from level 0.
        int count = MenuXmlHelper.countExpandedRows(level, grid, row);

        // Bottom-up order keeps the indices that are still pending valid. For example, with row 5
        // and count 2, rows 7, 6 and 5 are deleted in turn, so the later rows never shift.
        for (int i = row + count; i >= row; i--) { // 从下往上删
            billViewer.setActiveRow(i);
            billViewer.deleteRow();
        }

        return true;
    }

    private DeleteMenuFunction(DesignerFormula context) {
    }

    public DeleteMenuFunction(DesignerFormula context, byte b) {
        this(context);
    }
}
