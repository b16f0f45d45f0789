/*
 * Holds plain JDBC settings and opens connections through DriverManager. The constructor rejects a
 * blank driver or URL, loads and instantiates the driver class, and fills the connection
 * properties once. getConnection then reuses those properties for each new connection. The label
 * is built from all four settings.
 */
package com.vellelia.myerp.db.database;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.exception.BKError;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

public class StandardDatabase implements DatabaseIntf {
  private final String   driver;

  private final String   url;

  private final String   userName;

  private final String   password;

  private Properties     connectionProperties = new Properties();

  public StandardDatabase(String driver, String url, String userName, String password) throws ClassNotFoundException,
      IllegalAccessException, InstantiationException {
    this.driver = driver;

    this.url = url;
    this.userName = userName;
    this.password = password;
    // A blank or null driver or URL ends construction with BKError code 12345 before the driver
    // class is touched.
    if (StringUtil.isBlankOrNull(this.driver)) {
      throw new BKError(12345, "StandardDatabase", "数据库连接_driver没有配置");
    }
    if (StringUtil.isBlankOrNull(this.url)) {
      throw new BKError(12345, "StandardDatabase", "数据库连接_url没有配置");
    }

    // 检查驱动程序类的初始化
    Class.forName(this.driver).newInstance();

    // Credentials are added only when both are non-null; otherwise connections are requested with
    // an empty property set.
    if (this.userName != null && this.password != null) {
      this.connectionProperties.put("user", this.userName);
      this.connectionProperties.put("password", this.password);
    }
    StringBuffer sb = new StringBuffer();
    sb.append(">thin=StandardDatabase ");
    sb.append("Driver=");
    sb.append(this.driver);
    sb.append(", URL=");
    sb.append(this.url);
    sb.append(", UserName=");
    sb.append(this.userName);
    sb.append(", Password=");
    sb.append("******");
    DebugUtil.debug(sb.toString());
  }

  @Override
  public Connection getConnection() throws SQLException {
    try {
      DebugUtil.debug(">connection establishing:_url=" + this.url + " _userName=" + this.userName);
      Connection conn = DriverManager.getConnection(this.url, this.connectionProperties);
      DebugUtil.debug(">connection established." + conn.hashCode());
      return conn;
    } catch (SQLException ex) {
      // The new message joins driver, URL and user name without separators, and keeps the original
      // exception as its cause.
      throw new SQLException("Couldn't connect to database: " + this.driver + this.url + this.userName, ex);
    }
  }

  @Override
  public String getLabel() {
    // String concatenation prints null fields as "null": driver "d", URL "u", no user and password
    // "p" give "dunullp". Databases that differ only in password get different labels.
    String label = this.driver + this.url + this.userName + this.password;
    return label;
  }

  @Override
  public String getUserName() {
    return this.userName;
  }

  @Override
  public DataSource getDataSource() {
    // Always null; connections come only from getConnection.
    return null;
  }

  @Override
  public String getDriver() {
    return this.driver;
  }

  @Override
  public String getPassword() {
    return this.password;
  }

  @Override
  public String getURL() {
    return this.url;
  }
}
