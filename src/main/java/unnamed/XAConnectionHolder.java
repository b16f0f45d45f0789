package unnamed;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A database connection used for a transaction: xaConnection is the connection whose auto-commit
 * is turned off for the transaction and on which it is committed.
 */
public final class XAConnectionHolder {
	public Connection xaConnection;

	public XAConnectionHolder(Connection connection) {
		this.xaConnection = connection;
	}

	public final Connection getConnection() {
		return this.xaConnection;
	}

	public final void close() throws SQLException {
		if (this.xaConnection != null && !this.xaConnection.isClosed()) {
			this.xaConnection.close();
		}
	}
}
