/*
 * Command that opens a PushPropertyDialog for the edge behind the graph's current selection,
 * together with the BillMetaData given at construction. doCmd needs a selected DrawableItem whose
 * userData is a BillMetaEdge, and it returns true once the dialog has been made visible. undoCmd
 * only returns false.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;

/**
 * 连线编辑命令
 *
 */
public final class EdgeEditCommand extends AbstractBaseCmd {

    private BillMetaData billMetaData = null;

//**********************************************************************************
    /**
     * 构造函数
     */
    public EdgeEditCommand(final GraphScrollPane2 sp, final String workDir, final String name, final String desc, final BillMetaData data) {
        super(sp, workDir, name, desc);
        this.billMetaData = data;
    }

//**********************************************************************************
    @Override
    public final boolean doCmd() {
        DrawableItem node = this.context.getGraphModel().getSelected();
        // The cast expects the selected item's userData to hold a BillMetaEdge; a missing
        // selection or other user data stops doCmd before any dialog is shown.
        BillMetaEdge edge = (BillMetaEdge) node.userData;
        //显示编辑对象属性对话框
        PushPropertyDialog dialog = new PushPropertyDialog(billMetaData, edge, true);
        dialog.setVisible(true);
        return true;
    }

    /**
     *
     * @return false
     */
    @Override
    public final boolean undoCmd() {
        return false;
    }
}
