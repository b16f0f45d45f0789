/*
 * Undoable print command that takes one AppendInfo out of a PrintTable's append-info collection in
 * doCmd and puts it back in undoCmd. Both methods work on the same collection, so undoCmd expects
 * doCmd to have run first.
 */
package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintTable;

public final class AppendInfoCommand2 implements IPrintCmd {
    private PrintTable table = null;
    private AppendInfo appendInfo = null;

    public AppendInfoCommand2(PrintTable table, AppendInfo appendInfo) {
        this.table = table;
        this.appendInfo = appendInfo;
    }

    @Override
    public final boolean doCmd() {
        this.table.getAppendinfo().remove(this.appendInfo);
        // Reports success even when the item was not in the collection.
        return true;
    }

    @Override
    public final void undoCmd() {
        this.table.getAppendinfo().add(this.appendInfo);
    }
}
