/*
 * Extends the request-bound bill context with a stack of reusable DBManager instances. acquire
 * pops a manager when one is available and otherwise creates a new one. close closes the base
 * context, then every pooled manager, and then empties the stack.
 */
package unnamed;

import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.io.Closeable;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class BillContextPool extends MBillContext implements Closeable {
    public BillContextPool(HttpServletRequest req, HttpServletResponse res) {
        super(req, res);
    }

    /**
     * Starts as null until something assigns it; acquire and close both treat null the same as an
     * empty stack.
     */
    public Stack pool;

    /**
     * Synchronized, so two concurrent callers cannot pop the same manager.
     */
    public final synchronized DBManager acquire() {
        if ((this.pool == null) || (this.pool.isEmpty())) {
            return this.createDBManager();
        }

        return (DBManager) this.pool.pop();
    }

    public final void close() {
        super.close();

        if ((this.pool != null) && (!this.pool.isEmpty())) {
            for (Object crrt : this.pool) {
                DBManager mgr = (DBManager) crrt;
                mgr.close();
            }
            
            this.pool.clear();
        }
    }
}
