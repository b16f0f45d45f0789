/*
 * Wraps a DBCP BasicDataSource as a DatabaseIntf: the constructor checks the settings, then builds
 * and tunes the pool once, and getConnection hands out pooled connections, turning failures into
 * unchecked throws. Driver and URL are required; user name and password are optional.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.db.database.DatabaseIntf;
import com.vellelia.myerp.exception.BKError;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public final class DbcpDatabase implements DatabaseIntf {

    private final String driver;

    private final String url;

    private final String userName;

    private final String password;

    private final BasicDataSource dataSource;

    public DbcpDatabase(
            final String driver,
            final String url,
            final String userName,
            final String password,
            String tags
            ) {
        this.driver = driver;
        this.url = url;
        this.userName = userName;
        this.password = password;
        // Driver and URL are checked before the pool is created, so a blank or null value fails
        // construction with a BKError and no data source exists.
        if (StringUtil.isBlankOrNull(this.driver)) {
            throw new BKError(12345, "StandardDatabase", "\u6570\u636e\u5e93\u8fde\u63a5_driver\u6ca1\u6709\u914d\u7f6e");
        }

        if (StringUtil.isBlankOrNull(this.url)) {
            throw new BKError(12345, "StandardDatabase", "\u6570\u636e\u5e93\u8fde\u63a5_url\u6ca1\u6709\u914d\u7f6e");
        }

        this.dataSource = new BasicDataSource();
        this.dataSource.setDriverClassName(this.driver);
        this.dataSource.setUrl(this.url);
        // With a null user name neither username nor password is set on the pool; with a non-null
        // one the password is passed even if it is null.
        if (this.userName != null) {
            this.dataSource.setUsername(this.userName);
            this.dataSource.setPassword(this.password);
        }
        // Connections held longer than 60 seconds become eligible for abandoned-connection
        // removal, which is logged; a borrower waits up to 100000 ms for a free connection, and at
        // most 40 are active at once.
        this.dataSource.setRemoveAbandoned(true);
        this.dataSource.setRemoveAbandonedTimeout(60);
        this.dataSource.setLogAbandoned(true);
        this.dataSource.setMaxWait(100000L);
        this.dataSource.setMaxActive(40);
        // The injector runs after the fixed settings above, so any property it sets on the data
        // source replaces them.
        if (tags != null && !tags.isEmpty()) {
            BeanPropertyInjector.applyBundleProperties(this.dataSource);
        }
        // The password itself is replaced by asterisks in this log line, or printed as null when
        // absent.
        DebugUtil.debug(">thin=DbcpDatabase Driver=" + this.driver + ", URL=" + this.url + ", UserName=" + this.userName + ", Password=" + (this.password == null ? null : "******") + ", MaxWait=" + this.dataSource.getMaxWait());
    }

    public DataSource getDataSource() {
        return this.dataSource;

    }

    public Connection getConnection() {
        try {
            Connection conn;
            try {
                conn = this.dataSource.getConnection();
                // This plain Exception is not caught by the SQLException handler below, so it
                // reaches the caller as is.
                if (conn.isClosed()) {
                    throw new Exception("Connection isClosed!");
                }
                DebugUtil.debug(">connection established." + conn.hashCode());
            }
            catch (SQLException e) {
                // A SQLException is wrapped with driver, URL and user name. Every other Throwable
                // passes through sneakyThrow unchanged, including undeclared checked exceptions.
                throw new SQLException(
                        "Couldn't connect to database: " + this.driver + this.url + this.userName, e);
            }
            return conn;
        }
        catch (Throwable t) {
            throw DbcpDatabase.<RuntimeException>sneakyThrow(t);
        }
    }

    public String getLabel() {
        return this.driver + this.url + this.userName + this.password;
    }

    public String getURL() {
        return this.url;
    }

    public String getDriver() {
        return this.driver;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPassword() {
        return this.password;
    }

    // rethrows checked exceptions unchanged although the interface does not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
