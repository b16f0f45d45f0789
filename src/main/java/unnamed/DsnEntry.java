package unnamed;

/**
 * One data source of the designer configuration, as kept under the server.db.NAME.* keys.
 */
final class DsnEntry {
	String name = "";
	String description = "";
	String connType = "";
	/** 0 = db2, 1 = oracle, 2 = sqlserver, 3 = mysql, -1 = unknown */
	int dbType = -1;
	String url = "";
	String user = "";
	String password = "";
	String driver = "";
	String extConfig = "";
	String jndi = "";
	String dataStoreHelper = "";
}
