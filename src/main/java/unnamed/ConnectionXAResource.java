/*
 * Lets a single JDBC Connection take part in an XA transaction as a simple one-phase participant.
 * start turns auto-commit off, and commit and rollback call the connection's own commit and
 * rollback. All three skip a closed connection, and every Xid and flag argument is ignored. The
 * holder argument is not kept.
 */
package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

final class ConnectionXAResource implements XAResource {
    private Connection connection;

    public ConnectionXAResource(XAConnectionHolder holder, Connection connection) {
        this.connection = connection;
    }

    @Override
    public final void rollback(Xid xid) {
        try {
            // A closed connection is skipped, so rollback on it does nothing.
            if (!this.connection.isClosed()) {
                this.connection.rollback();
            }
        } catch (SQLException e) {
            // Rollback failures are only printed and swallowed, whereas a failed commit is
            // rethrown below.
            e.printStackTrace();
        }
    }

    @Override
    public final void commit(Xid xid, boolean onePhase) {
        try {
            if (!this.connection.isClosed()) {
                this.connection.commit();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // Wraps the SQLException so the transaction manager sees the failure as an unchecked
            // exception.
            throw new IllegalStateException("Commit failed", e);
        }
    }

    @Override
    public final void start(Xid xid, int flags) {
        try {
            if (!this.connection.isClosed()) {
                this.connection.setAutoCommit(false);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void end(Xid xid, int flags) {
    }

    @Override
    public final void forget(Xid xid) {
    }

    @Override
    public final int getTransactionTimeout() {
        return 0;
    }

    @Override
    public final boolean isSameRM(XAResource xares) {
        // Returning false makes each instance count as a separate resource manager, even over the
        // same connection.
        return false;
    }

    @Override
    public final int prepare(Xid xid) {
        // Every prepare votes to commit.
        return XAResource.XA_OK;
    }

    @Override
    public final Xid[] recover(int flag) {
        // Null means no in-doubt transactions are reported for recovery.
        return null;
    }

    @Override
    public final boolean setTransactionTimeout(int seconds) {
        // False tells the caller that no timeout was set.
        return false;
    }
}
