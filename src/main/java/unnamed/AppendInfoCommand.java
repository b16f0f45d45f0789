/*
 * Undoable print command that attaches one append-info entry to a print table: doCmd adds the
 * entry to the table's append-info collection and undoCmd removes that same entry again.
 */
package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintTable;

/**
 * 添加追加信息命令
 */
public final class AppendInfoCommand implements IPrintCmd {
    private PrintTable printTable = null;
    private AppendInfo appendInfo = null;

    /**
     * 构造方法
     * @param printTable 打印表格
     * @param appendInfo 追加信息
     */
    public AppendInfoCommand(PrintTable printTable, AppendInfo appendInfo) {
        this.printTable = printTable;
        this.appendInfo = appendInfo;
    }

    /**
     * 执行命令
     * @return 执行结果
     */
    @Override
    public final boolean doCmd() {
        this.printTable.getAppendinfo().add(this.appendInfo);
        // Success is reported every time, and nothing checks whether the entry is already present.
        return true;
    }

    /**
     * 撤销命令
     */
    @Override
    public final void undoCmd() {
        this.printTable.getAppendinfo().remove(this.appendInfo);
    }
}
