/*
 * Holds a position in an execution trace: an index plus line and column offsets, which start at -1
 * and are set by the constructor.
 */
package unnamed;

import com.vellelia.myerp.workflow.engine.ExecTrace;

/**
 * 执行跟踪游标
 */
public final class TraceCursor {
    public int index = -1;
    public int line = -1;
    public int column = -1;
    public TraceCursor(ExecTrace trace,int index, int lineOffset,
                       int columnOffset) {
        this.line = lineOffset;
        this.column = columnOffset;
        this.index = index;

    }
}
