/*
 * Visits every child of a parse node with one visitor and one data object. A failure on one child
 * is logged, and the remaining children are still visited.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.exp.ParserVisitor;
import com.vellelia.myerp.exp.SimpleNode;

final class ChildVisitTask implements Runnable {
    private SimpleNode node;
    private ParserVisitor visitor;
    private Object data;

    ChildVisitTask(SimpleNode node, ParserVisitor visitor, Object data) {
        this.node = node;
        this.visitor = visitor;
        this.data = data;
    }

    @Override
    public final void run() {
        for (int i = 0; i < this.node.jjtGetNumChildren(); i++) {
            try {
                this.node.children[i].jjtAccept(this.visitor, this.data);
            } catch (Throwable ex) {
                DebugUtil.error(ex);
            }
        }
    }
}
