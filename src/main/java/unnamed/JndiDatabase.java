/*
 * Supplies database connections from a container DataSource found by JNDI name under
 * java:comp/env. The lookup happens once, in the constructor, so every getConnection call draws
 * from the same DataSource. The driver, URL, user and password getters return null because no
 * direct connection settings are kept.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.db.database.DatabaseIntf;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public final class JndiDatabase implements DatabaseIntf {
	private final String url;
    private final String driver;
    private final String dataSourceJNDIName;
    private final DataSource dataSource;
    
    /**
     * A null name fails at once with IllegalArgumentException. A failed lookup propagates
     * NamingException. The context is closed either way, because only the DataSource it returned
     * is kept.
     */
    public JndiDatabase(String dataSourceJNDIName) throws NamingException {
        if (dataSourceJNDIName == null) {
            throw new IllegalArgumentException("dataSourceJNDIName can't be null");
        } else {
            this.url = null;
            this.driver = null;
            this.dataSourceJNDIName = dataSourceJNDIName;
            Context ctx = null;
            try {
            	ctx = new InitialContext();
            	this.dataSource = (DataSource)ctx.lookup("java:comp/env/" + this.dataSourceJNDIName);
            } finally {
            	CloseUtil.close(ctx);
            }
        }
    }
    
    /**
     * Each call asks the DataSource for a connection, which the caller must close. A failure is
     * rethrown with the label, so the message names the data source.
     */
    public final Connection getConnection() throws SQLException {
        try {
            Connection ret = this.dataSource.getConnection();
            DebugUtil.debug(">connection established." + this.dataSourceJNDIName + ":" + ret.hashCode());
            return ret;
        } catch (SQLException ex) {
            throw new SQLException("Couldn't connect to database: " + this.getLabel(), ex);
        }
    }
    
    public final String getLabel() {
        return new StringBuilder().append((String) null).append((String) null).append(this.dataSourceJNDIName).toString();
    }
    
    public final DataSource getDataSource() {
		return this.dataSource;
	}
    
    public final String getDriver() {
        return null;
    }

	public final String getPassword() {
        return null;
    }

    public final String getURL() {
        return null;
    }

    public final String getUserName() {
        return null;
    }

}
