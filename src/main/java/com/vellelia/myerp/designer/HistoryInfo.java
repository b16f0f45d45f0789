/*
 * Mutable holder of server, service, user ID and data source defaults.
 */
package com.vellelia.myerp.designer;

public class HistoryInfo {
    public String server = "localhost:8089";

    public String service = "map";

    public String userID = "administrator";

    public String dsn = "";
}
