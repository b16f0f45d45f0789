/*
 * Runs one bill-stock command as a RunnableThrow task. runThrows builds a BillStock from the local
 * global environment and the RunBillViewerMgr singleton, then passes it the stored command key
 * with a null second argument.
 */
package unnamed;

import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.debug.RunnableThrow;
import com.vellelia.myerp.uicontroldesign.editorpane.RunBillViewerMgr;

/**
 * 对操作命令的处理
 */
final class BillStockCommandTask extends RunnableThrow {
    private String commandKey;
    
     BillStockCommandTask(TreeDoubleClickListener2 handler, String topVer, String commandKey) {
        super(topVer);
        this.commandKey = commandKey;
    }

    @Override
    public final void runThrows() throws Throwable {
        // A new BillStock is built on every run, so no BillStock state carries over between runs.
        BillStock billStock = new BillStock(App.getLocalGlobalEnv(), RunBillViewerMgr.getInstance());
        billStock.onCommand(this.commandKey, null);
    }
}
