/*
 * Static helpers for property values: one strips a fixed set of punctuation and spaces from a
 * string, one builds and caches a large table of SQL keywords, and a pair converts a
 * java.awt.Color to and from comma-separated hexadecimal text. The color pair round-trips:
 * colorToString writes red, green and blue as lowercase unpadded hex joined by commas, and
 * stringToColor reads the first three comma-separated parts back as base-16 numbers. The keyword
 * table sits in one static field that getSqlKeywords fills on its first call and returns as the
 * same instance afterwards. No other method reads that field, and the other three methods keep no
 * state between calls.
 */
package com.vellelia.myerp.billform.prop;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.awt.Color;
import java.math.BigInteger;

/**
 * Holds only static members; callers use it without creating an instance.
 */
public class PropertyTools {

	/**
	 * Stays null until the first call to getSqlKeywords, which builds the table and stores it
	 * here; later calls return this same object, so an entry a caller adds or removes through the
	 * returned map is seen by every later caller.
	 */
	private static HashMapKeyIgnoreCase sqlKeywords = null;

	/**
	 * Returns a copy of value without any character from the set in the literal below. Example:
	 * "Unit-Price (USD)" becomes "UnitPriceUSD". Characters outside the set are kept, such as
	 * underscore, dot, comma, quotes, semicolon, slash, brackets, braces, angle brackets, tab and
	 * non-ASCII letters. An empty string gives an empty string, and a null value throws a
	 * NullPointerException at value.length().
	 */
	public static String removeSpecialChars(String value) {
		// The result is built in a StringBuilder so each kept character is appended without
		// creating a new String.
		StringBuilder newString = new StringBuilder();
		// Walks value one UTF-16 char at a time; a surrogate pair can never match the ASCII set,
		// so both of its halves are kept and stay in order.
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// The set is a space, backtick, tilde, !, @, #, $, %, ^, &, *, both parentheses,
			// minus, plus, equals, one backslash (written as "\\" in the literal) and the pipe; a
			// char found anywhere in it is skipped.
			if (" `~!@#$%^&*()-+=\\|".indexOf(ch) != -1) {
				continue;
			}
			newString.append(ch);
		}
		// When no character matched, the result equals value but is a new String object.
		return newString.toString();
	}

	/**
	 * Builds the keyword table on first use and returns the shared instance on every call. Keys
	 * are written in uppercase, and each value is also an uppercase word, so a caller that gets a
	 * value back from the map receives that uppercase spelling. The check below runs on every
	 * call, so the list of puts runs only while the field is still null.
	 */
	public static HashMapKeyIgnoreCase getSqlKeywords() {
		// Only the first call finds the field null; once it is assigned, later calls go straight
		// to the return.
		if (sqlKeywords == null) {
			// The field is assigned before the puts run, so it already points at the map while the
			// entries are being added one by one.
			sqlKeywords = new HashMapKeyIgnoreCase();
			// Each put stores a keyword as key; the list mixes standard SQL words with
			// vendor-specific names, type names and parameter names.
			sqlKeywords.put("ABORT", "ABORT");
			sqlKeywords.put("ACCESS", "ACCESS");
			sqlKeywords.put("ACCESSED", "ACCESSED");
			sqlKeywords.put("ACCOUNT", "ACCOUNT");
			sqlKeywords.put("ACTIVATE", "ACTIVATE");
			sqlKeywords.put("ADD", "ADD");
			sqlKeywords.put("ADMIN", "ADMIN");
			sqlKeywords.put("ADMINISTER", "ADMINISTER");
			sqlKeywords.put("ADMINISTRATOR", "ADMINISTRATOR");
			sqlKeywords.put("ADVISE", "ADVISE");
			sqlKeywords.put("AFTER", "AFTER");
			sqlKeywords.put("ALGORITHM", "ALGORITHM");
			sqlKeywords.put("ALIAS", "ALIAS");
			sqlKeywords.put("ALL", "ALL");
			sqlKeywords.put("ALL_ROWS", "ALL_ROWS");
			sqlKeywords.put("ALLOCATE", "ALLOCATE");
			sqlKeywords.put("ALLOW", "ALLOW");
			sqlKeywords.put("ALTER", "ALTER");
			sqlKeywords.put("ALWAYS", "ALWAYS");
			sqlKeywords.put("ANALYZE", "ANALYZE");
			sqlKeywords.put("ANCILLARY", "ANCILLARY");
			sqlKeywords.put("AND", "AND");
			sqlKeywords.put("ANY", "ANY");
			sqlKeywords.put("APPLY", "APPLY");
			sqlKeywords.put("ARCHIVE", "ARCHIVE");
			sqlKeywords.put("ARCHIVELOG", "ARCHIVELOG");
			sqlKeywords.put("ARRAY", "ARRAY");
			sqlKeywords.put("AS", "AS");
			sqlKeywords.put("ASC", "ASC");
			sqlKeywords.put("ASSOCIATE", "ASSOCIATE");
			sqlKeywords.put("AT", "AT");
			sqlKeywords.put("ATTRIBUTE", "ATTRIBUTE");
			sqlKeywords.put("ATTRIBUTES", "ATTRIBUTES");
			sqlKeywords.put("AUDIT", "AUDIT");
			sqlKeywords.put("AUTHENTICATED", "AUTHENTICATED");
			sqlKeywords.put("AUTHID", "AUTHID");
			sqlKeywords.put("AUTHORIZATION", "AUTHORIZATION");
			sqlKeywords.put("AUTO", "AUTO");
			sqlKeywords.put("AUTOALLOCATE", "AUTOALLOCATE");
			sqlKeywords.put("AUTOEXTEND", "AUTOEXTEND");
			sqlKeywords.put("AUTOMATIC", "AUTOMATIC");
			sqlKeywords.put("AVAILABILITY", "AVAILABILITY");
			sqlKeywords.put("AVG", "AVG");
			sqlKeywords.put("BACKUP", "BACKUP");
			sqlKeywords.put("BECOME", "BECOME");
			sqlKeywords.put("BEFORE", "BEFORE");
			sqlKeywords.put("BEGIN", "BEGIN");
			sqlKeywords.put("BEHALF", "BEHALF");
			sqlKeywords.put("BETWEEN", "BETWEEN");
			sqlKeywords.put("BFILE", "BFILE");
			sqlKeywords.put("BINDING", "BINDING");
			sqlKeywords.put("BITMAP", "BITMAP");
			sqlKeywords.put("BITS", "BITS");
			sqlKeywords.put("BLOB", "BLOB");
			sqlKeywords.put("BLOCK", "BLOCK");
			sqlKeywords.put("BLOCKSIZE", "BLOCKSIZE");
			sqlKeywords.put("BLOCK_RANGE", "BLOCK_RANGE");
			sqlKeywords.put("BODY", "BODY");
			sqlKeywords.put("BOUND", "BOUND");
			sqlKeywords.put("BOTH", "BOTH");
			sqlKeywords.put("BREAK", "BREAK");
			sqlKeywords.put("BROADCAST", "BROADCAST");
			sqlKeywords.put("BROWSE", "BROWSE");
			sqlKeywords.put("BUFFER_POOL", "BUFFER_POOL");
			sqlKeywords.put("BUILD", "BUILD");
			sqlKeywords.put("BULK", "BULK");
			sqlKeywords.put("BY", "BY");
			sqlKeywords.put("BYTE", "BYTE");
			sqlKeywords.put("CACHE", "CACHE");
			sqlKeywords.put("CACHE_INSTANCES", "CACHE_INSTANCES");
			sqlKeywords.put("CALL", "CALL");
			sqlKeywords.put("CANCEL", "CANCEL");
			sqlKeywords.put("CASCADE", "CASCADE");
			sqlKeywords.put("CASE", "CASE");
			sqlKeywords.put("CAST", "CAST");
			sqlKeywords.put("CATEGORY", "CATEGORY");
			sqlKeywords.put("CERTIFICATE", "CERTIFICATE");
			sqlKeywords.put("CFILE", "CFILE");
			sqlKeywords.put("CHAINED", "CHAINED");
			sqlKeywords.put("CHANGE", "CHANGE");
			sqlKeywords.put("CHAR", "CHAR");
			sqlKeywords.put("CHAR_CS", "CHAR_CS");
			sqlKeywords.put("CHARACTER", "CHARACTER");
			sqlKeywords.put("CHECK", "CHECK");
			sqlKeywords.put("CHECKPOINT", "CHECKPOINT");
			sqlKeywords.put("CHILD", "CHILD");
			sqlKeywords.put("CHOOSE", "CHOOSE");
			sqlKeywords.put("CHUNK", "CHUNK");
			sqlKeywords.put("CLASS", "CLASS");
			sqlKeywords.put("CLEAR", "CLEAR");
			sqlKeywords.put("CLOB", "CLOB");
			sqlKeywords.put("CLONE", "CLONE");
			sqlKeywords.put("CLOSE", "CLOSE");
			// A long key is written across two lines; it is still one put with the same string as
			// key and value.
			sqlKeywords.put("CLOSE_CACHED_OPEN_CURSORS",
					"CLOSE_CACHED_OPEN_CURSORS");
			sqlKeywords.put("CLUSTER", "CLUSTER");
			sqlKeywords.put("CLUSTERED", "CLUSTERED");
			sqlKeywords.put("COALESCE", "COALESCE");
			sqlKeywords.put("COLLECT", "COLLECT");
			sqlKeywords.put("COLUMN", "COLUMN");
			sqlKeywords.put("COLUMNS", "COLUMNS");
			sqlKeywords.put("COLUMN_VALUE", "COLUMN_VALUE");
			sqlKeywords.put("COMMENT", "COMMENT");
			sqlKeywords.put("COMMIT", "COMMIT");
			sqlKeywords.put("COMMITTED", "COMMITTED");
			sqlKeywords.put("COMPATIBILITY", "COMPATIBILITY");
			sqlKeywords.put("COMPILE", "COMPILE");
			sqlKeywords.put("COMPLETE", "COMPLETE");
			sqlKeywords.put("COMPOSITE_LIMIT", "COMPOSITE_LIMIT");
			sqlKeywords.put("COMPRESS", "COMPRESS");
			sqlKeywords.put("COMPUTE", "COMPUTE");
			sqlKeywords.put("CONFORMING", "CONFORMING");
			sqlKeywords.put("CONFIRM", "CONFIRM");
			sqlKeywords.put("CONNECT", "CONNECT");
			sqlKeywords.put("CONNECT_TIME", "CONNECT_TIME");
			sqlKeywords.put("CONSIDER", "CONSIDER");
			sqlKeywords.put("CONSISTENT", "CONSISTENT");
			sqlKeywords.put("CONSTRAINT", "CONSTRAINT");
			sqlKeywords.put("CONSTRAINTS", "CONSTRAINTS");
			sqlKeywords.put("CONTAINER", "CONTAINER");
			sqlKeywords.put("CONTAINS", "CONTAINS");
			sqlKeywords.put("CONTAINSTABLE", "CONTAINSTABLE");
			sqlKeywords.put("CONTENTS", "CONTENTS");
			sqlKeywords.put("CONTEXT", "CONTEXT");
			sqlKeywords.put("CONTINUE", "CONTINUE");
			sqlKeywords.put("CONTROLFILE", "CONTROLFILE");
			sqlKeywords.put("CONTROLROW", "CONTROLROW");
			sqlKeywords.put("CONVERT", "CONVERT");
			sqlKeywords.put("CORRUPTION", "CORRUPTION");
			sqlKeywords.put("COST", "COST");
			sqlKeywords.put("COUNT", "COUNT");
			sqlKeywords.put("CPU_PER_CALL", "CPU_PER_CALL");
			sqlKeywords.put("CPU_PER_SESSION", "CPU_PER_SESSION");
			sqlKeywords.put("CREATE", "CREATE");
			sqlKeywords.put("CREATE_STORED_OUTLINES", "CREATE_STORED_OUTLINES");
			sqlKeywords.put("CROSS", "CROSS");
			sqlKeywords.put("CUBE", "CUBE");
			sqlKeywords.put("CURRENT", "CURRENT");
			sqlKeywords.put("CURRENT_DATE", "CURRENT_DATE");
			sqlKeywords.put("CURRENT_SCHEMA", "CURRENT_SCHEMA");
			sqlKeywords.put("CURRENT_TIME", "CURRENT_TIME");
			sqlKeywords.put("CURRENT_TIMESTAMP", "CURRENT_TIMESTAMP");
			sqlKeywords.put("CURRENT_USER", "CURRENT_USER");
			sqlKeywords.put("CURSOR", "CURSOR");
			sqlKeywords.put("CURSOR_SPECIFIC_SEGMENT",
					"CURSOR_SPECIFIC_SEGMENT");
			sqlKeywords.put("CYCLE", "CYCLE");
			sqlKeywords.put("DANGLING", "DANGLING");
			sqlKeywords.put("DATA", "DATA");
			sqlKeywords.put("DATABASE", "DATABASE");
			sqlKeywords.put("DATAFILE", "DATAFILE");
			sqlKeywords.put("DATAFILES", "DATAFILES");
			sqlKeywords.put("DATAOBJNO", "DATAOBJNO");
			sqlKeywords.put("DATE", "DATE");
			sqlKeywords.put("DATE_MODE", "DATE_MODE");
			sqlKeywords.put("DAY", "DAY");
			sqlKeywords.put("DBA", "DBA");
			sqlKeywords.put("DBCC", "DBCC");
			sqlKeywords.put("DBTIMEZONE", "DBTIMEZONE");
			sqlKeywords.put("DDL", "DDL");
			sqlKeywords.put("DEALLOCATE", "DEALLOCATE");
			sqlKeywords.put("DEBUG", "DEBUG");
			sqlKeywords.put("DEC", "DEC");
			sqlKeywords.put("DECIMAL", "DECIMAL");
			sqlKeywords.put("DECLARE", "DECLARE");
			sqlKeywords.put("DEFAULT", "DEFAULT");
			sqlKeywords.put("DEFERRABLE", "DEFERRABLE");
			sqlKeywords.put("DEFERRED", "DEFERRED");
			sqlKeywords.put("DEFINED", "DEFINED");
			sqlKeywords.put("DEFINER", "DEFINER");
			sqlKeywords.put("DEGREE", "DEGREE");
			sqlKeywords.put("DELAY", "DELAY");
			sqlKeywords.put("DELETE", "DELETE");
			sqlKeywords.put("DEMAND", "DEMAND");
			sqlKeywords.put("DENSE_RANK", "DENSE_RANK");
			sqlKeywords.put("DENY", "DENY");
			sqlKeywords.put("DEREF", "DEREF");
			sqlKeywords.put("DESC", "DESC");
			sqlKeywords.put("DETACHED", "DETACHED");
			sqlKeywords.put("DETERMINES", "DETERMINES");
			sqlKeywords.put("DICTIONARY", "DICTIONARY");
			sqlKeywords.put("DIMENSION", "DIMENSION");
			sqlKeywords.put("DIRECTORY", "DIRECTORY");
			sqlKeywords.put("DISABLE", "DISABLE");
			sqlKeywords.put("DISASSOCIATE", "DISASSOCIATE");
			sqlKeywords.put("DISCONNECT", "DISCONNECT");
			sqlKeywords.put("DISK", "DISK");
			sqlKeywords.put("DISKGROUP", "DISKGROUP");
			sqlKeywords.put("DISKS", "DISKS");
			sqlKeywords.put("DISMOUNT", "DISMOUNT");
			sqlKeywords.put("DISPATCHERS", "DISPATCHERS");
			sqlKeywords.put("DISTINCT", "DISTINCT");
			sqlKeywords.put("DISTINGUISHED", "DISTINGUISHED");
			sqlKeywords.put("DISTRIBUTED", "DISTRIBUTED");
			sqlKeywords.put("DML", "DML");
			sqlKeywords.put("DOUBLE", "DOUBLE");
			sqlKeywords.put("DROP", "DROP");
			sqlKeywords.put("DUMMY", "DUMMY");
			sqlKeywords.put("DUMP", "DUMP");
			sqlKeywords.put("DYNAMIC", "DYNAMIC");
			sqlKeywords.put("EACH", "EACH");
			sqlKeywords.put("ELEMENT", "ELEMENT");
			sqlKeywords.put("ELSE", "ELSE");
			sqlKeywords.put("ENABLE", "ENABLE");
			sqlKeywords.put("ENCRYPTED", "ENCRYPTED");
			sqlKeywords.put("ENCRYPTION", "ENCRYPTION");
			sqlKeywords.put("END", "END");
			sqlKeywords.put("ENFORCE", "ENFORCE");
			sqlKeywords.put("ENTRY", "ENTRY");
			sqlKeywords.put("ERRLVL", "ERRLVL");
			sqlKeywords.put("ERROR_ON_OVERLAP_TIME", "ERROR_ON_OVERLAP_TIME");
			sqlKeywords.put("ERROREXIT", "ERROREXIT");
			sqlKeywords.put("ESCAPE", "ESCAPE");
			sqlKeywords.put("ESTIMATE", "ESTIMATE");
			sqlKeywords.put("EVENTS", "EVENTS");
			sqlKeywords.put("EXCEPT", "EXCEPT");
			sqlKeywords.put("EXCEPTIONS", "EXCEPTIONS");
			sqlKeywords.put("EXCHANGE", "EXCHANGE");
			sqlKeywords.put("EXCLUDING", "EXCLUDING");
			sqlKeywords.put("EXCLUSIVE", "EXCLUSIVE");
			sqlKeywords.put("EXEC", "EXEC");
			sqlKeywords.put("EXECUTE", "EXECUTE");
			sqlKeywords.put("EXEMPT", "EXEMPT");
			sqlKeywords.put("EXISTS", "EXISTS");
			sqlKeywords.put("EXIT", "EXIT");
			sqlKeywords.put("EXPIRE", "EXPIRE");
			sqlKeywords.put("EXPLAIN", "EXPLAIN");
			sqlKeywords.put("EXPLOSION", "EXPLOSION");
			sqlKeywords.put("EXTEND", "EXTEND");
			sqlKeywords.put("EXTENDS", "EXTENDS");
			sqlKeywords.put("EXTENT", "EXTENT");
			sqlKeywords.put("EXTENTS", "EXTENTS");
			sqlKeywords.put("EXTERNAL", "EXTERNAL");
			sqlKeywords.put("EXTERNALLY", "EXTERNALLY");
			sqlKeywords.put("EXTRACT", "EXTRACT");
			sqlKeywords.put("FAILED_LOGIN_ATTEMPTS", "FAILED_LOGIN_ATTEMPTS");
			sqlKeywords.put("FAILGROUP", "FAILGROUP");
			sqlKeywords.put("FALSE", "FALSE");
			sqlKeywords.put("FAST", "FAST");
			sqlKeywords.put("FETCH", "FETCH");
			sqlKeywords.put("FILE", "FILE");
			sqlKeywords.put("FILLFACTOR", "FILLFACTOR");
			sqlKeywords.put("FILTER", "FILTER");
			sqlKeywords.put("FINAL", "FINAL");
			sqlKeywords.put("FINISH", "FINISH");
			sqlKeywords.put("FIRST", "FIRST");
			sqlKeywords.put("FIRST_ROWS", "FIRST_ROWS");
			sqlKeywords.put("FLAGGER", "FLAGGER");
			sqlKeywords.put("FLASHBACK", "FLASHBACK");
			sqlKeywords.put("FLOAT", "FLOAT");
			sqlKeywords.put("FLOB", "FLOB");
			sqlKeywords.put("FLOPPY", "FLOPPY");
			sqlKeywords.put("FLUSH", "FLUSH");
			sqlKeywords.put("FOLLOWING", "FOLLOWING");
			sqlKeywords.put("FOR", "FOR");
			sqlKeywords.put("FORCE", "FORCE");
			sqlKeywords.put("FOREIGN", "FOREIGN");
			sqlKeywords.put("FREELIST", "FREELIST");
			sqlKeywords.put("FREELISTS", "FREELISTS");
			sqlKeywords.put("FREEPOOLS", "FREEPOOLS");
			sqlKeywords.put("FREETEXT", "FREETEXT");
			sqlKeywords.put("FREETEXTTABLE", "FREETEXTTABLE");
			sqlKeywords.put("FRESH", "FRESH");
			sqlKeywords.put("FROM", "FROM");
			sqlKeywords.put("FULL", "FULL");
			sqlKeywords.put("FUNCTION", "FUNCTION");
			sqlKeywords.put("FUNCTIONS", "FUNCTIONS");
			sqlKeywords.put("GENERATED", "GENERATED");
			sqlKeywords.put("GLOBAL", "GLOBAL");
			sqlKeywords.put("GLOBALLY", "GLOBALLY");
			sqlKeywords.put("GLOBAL_NAME", "GLOBAL_NAME");
			sqlKeywords.put("GLOBAL_TOPIC_ENABLED", "GLOBAL_TOPIC_ENABLED");
			sqlKeywords.put("GOTO", "GOTO");
			sqlKeywords.put("GRANT", "GRANT");
			sqlKeywords.put("GROUP", "GROUP");
			sqlKeywords.put("GROUPING", "GROUPING");
			sqlKeywords.put("GROUPS", "GROUPS");
			sqlKeywords.put("GUARANTEED", "GUARANTEED");
			sqlKeywords.put("GUARD", "GUARD");
			sqlKeywords.put("HASH", "HASH");
			sqlKeywords.put("HASHKEYS", "HASHKEYS");
			sqlKeywords.put("HAVING", "HAVING");
			sqlKeywords.put("HEADER", "HEADER");
			sqlKeywords.put("HEAP", "HEAP");
			sqlKeywords.put("HIERARCHY", "HIERARCHY");
			sqlKeywords.put("HOLDLOCK", "HOLDLOCK");
			sqlKeywords.put("HOUR", "HOUR");
			// Short words that are common column or field names, such as ID, NAME, TYPE, VALUE,
			// USER and DATE, are entries too, so a check against this map treats them as keywords.
			sqlKeywords.put("ID", "ID");
			sqlKeywords.put("IDENTIFIED", "IDENTIFIED");
			sqlKeywords.put("IDENTIFIER", "IDENTIFIER");
			sqlKeywords.put("IDGENERATORS", "IDGENERATORS");
			sqlKeywords.put("IDENTITY_INSERT", "IDENTITY_INSERT");
			sqlKeywords.put("IDENTITYCOL", "IDENTITYCOL");
			sqlKeywords.put("IDLE_TIME", "IDLE_TIME");
			sqlKeywords.put("IF", "IF");
			sqlKeywords.put("IMMEDIATE", "IMMEDIATE");
			sqlKeywords.put("IN", "IN");
			sqlKeywords.put("INCLUDING", "INCLUDING");
			sqlKeywords.put("INCREMENT", "INCREMENT");
			sqlKeywords.put("INCREMENTAL", "INCREMENTAL");
			sqlKeywords.put("INDEX", "INDEX");
			sqlKeywords.put("INDEXED", "INDEXED");
			sqlKeywords.put("INDEXES", "INDEXES");
			sqlKeywords.put("INDEXTYPE", "INDEXTYPE");
			sqlKeywords.put("INDEXTYPES", "INDEXTYPES");
			sqlKeywords.put("INDICATOR", "INDICATOR");
			sqlKeywords.put("INITIAL", "INITIAL");
			sqlKeywords.put("INITIALIZED", "INITIALIZED");
			sqlKeywords.put("INITIALLY", "INITIALLY");
			sqlKeywords.put("INITRANS", "INITRANS");
			sqlKeywords.put("INNER", "INNER");
			sqlKeywords.put("INSERT", "INSERT");
			sqlKeywords.put("INSTANCE", "INSTANCE");
			sqlKeywords.put("INSTANCES", "INSTANCES");
			sqlKeywords.put("INSTANTIABLE", "INSTANTIABLE");
			sqlKeywords.put("INSTANTLY", "INDEXTYPES");
			sqlKeywords.put("INSTEAD", "INSTEAD");
			sqlKeywords.put("INT", "INT");
			sqlKeywords.put("INTEGER", "INTEGER");
			sqlKeywords.put("INTEGRITY", "INTEGRITY");
			sqlKeywords.put("INTERMEDIATE", "INTERMEDIATE");
			sqlKeywords.put("INTERNAL_USE", "INTERNAL_USE");
			sqlKeywords.put("INTERNAL_CONVERT", "INTERNAL_CONVERT");
			sqlKeywords.put("INTERSECT", "INTERSECT");
			sqlKeywords.put("INTERVAL", "INTERVAL");
			sqlKeywords.put("INTO", "INTO");
			sqlKeywords.put("INVALIDATE", "INVALIDATE");
			sqlKeywords.put("IN_MEMORY_METADATA", "IN_MEMORY_METADATA");
			sqlKeywords.put("IS", "IS");
			sqlKeywords.put("ISOLATION", "ISOLATION");
			sqlKeywords.put("ISOLATION_LEVEL", "ISOLATION_LEVEL");
			sqlKeywords.put("JAVA", "JAVA");
			sqlKeywords.put("JOIN", "JOIN");
			sqlKeywords.put("KEEP", "KEEP");
			sqlKeywords.put("KERBEROS", "KERBEROS");
			sqlKeywords.put("KEY", "KEY");
			sqlKeywords.put("KEYFILE", "KEYFILE");
			sqlKeywords.put("KEYS", "KEYS");
			sqlKeywords.put("KEYSIZE", "KEYSIZE");
			sqlKeywords.put("KILL", "KILL");
			sqlKeywords.put("LAST", "LAST");
			sqlKeywords.put("LATERAL", "LATERAL");
			sqlKeywords.put("LAYER", "LAYER");
			sqlKeywords.put("LDAP_REGISTRATION", "LDAP_REGISTRATION");
			sqlKeywords.put("LDAP_REGISTRATION_ENABLED",
					"LDAP_REGISTRATION_ENABLED");
			sqlKeywords.put("LDAP_REG_SYNC_INTERVAL", "LDAP_REG_SYNC_INTERVAL");
			sqlKeywords.put("LEADING", "LEADING");
			sqlKeywords.put("LEFT", "LEFT");
			sqlKeywords.put("LESS", "LESS");
			sqlKeywords.put("LEVEL", "LEVEL");
			sqlKeywords.put("LEVELS", "LEVELS");
			sqlKeywords.put("LIBRARY", "LIBRARY");
			sqlKeywords.put("LIKE", "LIKE");
			// Keys may hold digits and underscores; removeSpecialChars keeps both, so a name
			// cleaned by it can still match such a key.
			sqlKeywords.put("LIKE2", "LIKE2");
			sqlKeywords.put("LIKE4", "LIKE4");
			sqlKeywords.put("LIKEC", "LIKEC");
			sqlKeywords.put("LIMIT", "LIMIT");
			sqlKeywords.put("LINK", "LINK");
			sqlKeywords.put("LINENO", "LINENO");
			sqlKeywords.put("LIST", "LIST");
			sqlKeywords.put("LOAD", "LOAD");
			sqlKeywords.put("LOB", "LOB");
			sqlKeywords.put("LOCAL", "LOCAL");
			sqlKeywords.put("LOCALTIME", "LOCALTIME");
			sqlKeywords.put("LOCALTIMESTAMP", "LOCALTIMESTAMP");
			sqlKeywords.put("LOCATION", "LOCATION");
			sqlKeywords.put("LOCATOR", "LOCATOR");
			sqlKeywords.put("LOCK", "LOCK");
			sqlKeywords.put("LOCKED", "LOCKED");
			sqlKeywords.put("LOG", "LOG");
			sqlKeywords.put("LOGFILE", "LOGFILE");
			sqlKeywords.put("LOGGING", "LOGGING");
			sqlKeywords.put("LOGICAL", "LOGICAL");
			sqlKeywords.put("LOGICAL_READS_PER_CALL", "LOGICAL_READS_PER_CALL");
			sqlKeywords.put("LOGICAL_READS_PER_SESSION",
					"LOGICAL_READS_PER_SESSION");
			sqlKeywords.put("LOGOFF", "LOGOFF");
			sqlKeywords.put("LOGON", "LOGON");
			sqlKeywords.put("LONG", "LONG");
			sqlKeywords.put("MANAGE", "MANAGE");
			sqlKeywords.put("MANAGED", "MANAGED");
			sqlKeywords.put("MANAGEMENT", "MANAGEMENT");
			sqlKeywords.put("MANUAL", "MANUAL");
			sqlKeywords.put("MAPPING", "MAPPING");
			sqlKeywords.put("MASTER", "MASTER");
			sqlKeywords.put("MATERIALIZED", "MATERIALIZED");
			sqlKeywords.put("MATCHED", "MATCHED");
			sqlKeywords.put("MAX", "MAX");
			sqlKeywords.put("MAXARCHLOGS", "MAXARCHLOGS");
			sqlKeywords.put("MAXDATAFILES", "MAXDATAFILES");
			sqlKeywords.put("MAXEXTENTS", "MAXEXTENTS");
			sqlKeywords.put("MAXIMIZE", "MAXIMIZE");
			sqlKeywords.put("MAXINSTANCES", "MAXINSTANCES");
			sqlKeywords.put("MAXLOGFILES", "MAXLOGFILES");
			sqlKeywords.put("MAXLOGHISTORY", "MAXLOGHISTORY");
			sqlKeywords.put("MAXLOGMEMBERS", "MAXLOGMEMBERS");
			sqlKeywords.put("MAXSIZE", "MAXSIZE");
			sqlKeywords.put("MAXTRANS", "MAXTRANS");
			sqlKeywords.put("MAXVALUE", "MAXVALUE");
			sqlKeywords.put("METHOD", "METHOD");
			sqlKeywords.put("MIN", "MIN");
			sqlKeywords.put("MEMBER", "MEMBER");
			sqlKeywords.put("MEMORY", "MEMORY");
			sqlKeywords.put("MERGE", "MERGE");
			sqlKeywords.put("MIGRATE", "MIGRATE");
			sqlKeywords.put("MINIMIZE", "MINIMIZE");
			sqlKeywords.put("MINIMUM", "MINIMUM");
			sqlKeywords.put("MINEXTENTS", "MINEXTENTS");
			sqlKeywords.put("MINUS", "MINUS");
			sqlKeywords.put("MINUTE", "MINUTE");
			sqlKeywords.put("MINVALUE", "MINVALUE");
			sqlKeywords.put("MIRROR", "MIRROR");
			sqlKeywords.put("MIRROREXIT", "MIRROREXIT");
			sqlKeywords.put("MLSLABEL", "MLSLABEL");
			sqlKeywords.put("MODE", "MODE");
			sqlKeywords.put("MODIFY", "MODIFY");
			sqlKeywords.put("MONITORING", "MONITORING");
			sqlKeywords.put("MONTH", "MONTH");
			sqlKeywords.put("MOUNT", "MOUNT");
			sqlKeywords.put("MOVE", "MOVE");
			sqlKeywords.put("MOVEMENT", "MOVEMENT");
			sqlKeywords.put("MTS_DISPATCHERS", "MTS_DISPATCHERS");
			sqlKeywords.put("MULTISET", "MULTISET");
			sqlKeywords.put("NAME", "NAME");
			sqlKeywords.put("NAMED", "NAMED");
			sqlKeywords.put("NATIONAL", "NATIONAL");
			sqlKeywords.put("NATURAL", "NATURAL");
			sqlKeywords.put("NCHAR", "NCHAR");
			sqlKeywords.put("NCHAR_CS", "NCHAR_CS");
			sqlKeywords.put("NCLOB", "NCLOB");
			sqlKeywords.put("NEEDED", "NEEDED");
			sqlKeywords.put("NESTED", "NESTED");
			sqlKeywords.put("NESTED_TABLE_ID", "NESTED_TABLE_ID");
			sqlKeywords.put("NETWORK", "NETWORK");
			sqlKeywords.put("NEVER", "NEVER");
			sqlKeywords.put("NEW", "NEW");
			sqlKeywords.put("NEXT", "NEXT");
			sqlKeywords.put("NLS_CALENDAR", "NLS_CALENDAR");
			sqlKeywords.put("NLS_CHARACTERSET", "NLS_CHARACTERSET");
			sqlKeywords.put("NLS_COMP", "NLS_COMP");
			sqlKeywords.put("NLS_NCHAR_CONV_EXCP", "NLS_NCHAR_CONV_EXCP");
			sqlKeywords.put("NLS_CURRENCY", "NLS_CURRENCY");
			sqlKeywords.put("NLS_DATE_FORMAT", "NLS_DATE_FORMAT");
			sqlKeywords.put("NLS_DATE_LANGUAGE", "NLS_DATE_LANGUAGE");
			sqlKeywords.put("NLS_ISO_CURRENCY", "NLS_ISO_CURRENCY");
			sqlKeywords.put("NLS_LANG", "NLS_LANG");
			sqlKeywords.put("NLS_LANGUAGE", "NLS_LANGUAGE");
			sqlKeywords.put("NLS_LENGTH_SEMANTICS", "NLS_LENGTH_SEMANTICS");
			sqlKeywords.put("NLS_NUMERIC_CHARACTERS", "NLS_NUMERIC_CHARACTERS");
			sqlKeywords.put("NLS_SORT", "NLS_SORT");
			sqlKeywords.put("NLS_SPECIAL_CHARS", "NLS_SPECIAL_CHARS");
			sqlKeywords.put("NLS_TERRITORY", "NLS_TERRITORY");
			sqlKeywords.put("NO", "NO");
			sqlKeywords.put("NOARCHIVELOG", "NOARCHIVELOG");
			sqlKeywords.put("NOAUDIT", "NOAUDIT");
			sqlKeywords.put("NOCACHE", "NOCACHE");
			sqlKeywords.put("NOCHECK", "NOCHECK");
			sqlKeywords.put("NOCOMPRESS", "NOCOMPRESS");
			sqlKeywords.put("NOCYCLE", "NOCYCLE");
			sqlKeywords.put("NODELAY", "NODELAY");
			sqlKeywords.put("NOFORCE", "NOFORCE");
			sqlKeywords.put("NOLOGGING", "NOLOGGING");
			sqlKeywords.put("NOMAPPING", "NOMAPPING");
			sqlKeywords.put("NOMAXVALUE", "NOMAXVALUE");
			sqlKeywords.put("NOMINIMIZE", "NOMINIMIZE");
			sqlKeywords.put("NOMINVALUE", "NOMINVALUE");
			sqlKeywords.put("NOMONITORING", "NOMONITORING");
			sqlKeywords.put("NONCLUSTERED", "NONCLUSTERED");
			sqlKeywords.put("NONE", "NONE");
			sqlKeywords.put("NOORDER", "NOORDER");
			sqlKeywords.put("NOOVERRIDE", "NOOVERRIDE");
			sqlKeywords.put("NOPARALLEL", "NOPARALLEL");
			sqlKeywords.put("NORELY", "NORELY");
			sqlKeywords.put("NOREPAIR", "NOREPAIR");
			sqlKeywords.put("NORESETLOGS", "NORESETLOGS");
			sqlKeywords.put("NOREVERSE", "NOREVERSE");
			sqlKeywords.put("NORMAL", "NORMAL");
			sqlKeywords.put("NOROWDEPENDENCIES", "NOROWDEPENDENCIES");
			sqlKeywords.put("NOSEGMENT", "NOSEGMENT");
			sqlKeywords.put("NOSTRICT", "NOSTRICT");
			sqlKeywords.put("NOSTRIPE", "NOSTRIPE");
			sqlKeywords.put("NOSORT", "NOSORT");
			sqlKeywords.put("NOSWITCH", "NOSWITCH");
			sqlKeywords.put("NOT", "NOT");
			sqlKeywords.put("NOTHING", "NOTHING");
			sqlKeywords.put("NOVALIDATE", "NOVALIDATE");
			sqlKeywords.put("NOWAIT", "NOWAIT");
			sqlKeywords.put("NULL", "NULL");
			sqlKeywords.put("NULLIF", "NULLIF");
			sqlKeywords.put("NULLS", "NULLS");
			sqlKeywords.put("NUMBER", "NUMBER");
			sqlKeywords.put("NUMERIC", "NUMERIC");
			sqlKeywords.put("NVARCHAR2", "NVARCHAR2");
			sqlKeywords.put("OBJECT", "OBJECT");
			sqlKeywords.put("OBJNO", "OBJNO");
			sqlKeywords.put("OBJNO_REUSE", "OBJNO_REUSE");
			sqlKeywords.put("OF", "OF");
			sqlKeywords.put("OFF", "OFF");
			sqlKeywords.put("OFFLINE", "OFFLINE");
			sqlKeywords.put("OFFSETS", "OFFSETS");
			sqlKeywords.put("OID", "OID");
			sqlKeywords.put("OIDINDEX", "OIDINDEX");
			sqlKeywords.put("OLD", "OLD");
			sqlKeywords.put("ON", "ON");
			sqlKeywords.put("ONCE", "ONCE");
			sqlKeywords.put("ONLINE", "ONLINE");
			sqlKeywords.put("ONLY", "ONLY");
			sqlKeywords.put("OPAQUE", "OPAQUE");
			sqlKeywords.put("OPCODE", "OPCODE");
			sqlKeywords.put("OPEN", "OPEN");
			sqlKeywords.put("OPENDATASOURCE", "OPENDATASOURCE");
			sqlKeywords.put("OPENQUERY", "OPENQUERY");
			sqlKeywords.put("OPENROWSET", "OPENROWSET");
			sqlKeywords.put("OPERATOR", "OPERATOR");
			sqlKeywords.put("OPTIMAL", "OPTIMAL");
			sqlKeywords.put("OPTIMIZER_GOAL", "OPTIMIZER_GOAL");
			sqlKeywords.put("OPTION", "OPTION");
			sqlKeywords.put("OR", "OR");
			sqlKeywords.put("ORDER", "ORDER");
			sqlKeywords.put("ORGANIZATION", "ORGANIZATION");
			sqlKeywords.put("OUTER", "OUTER");
			sqlKeywords.put("OUTLINE", "OUTLINE");
			sqlKeywords.put("OVER", "OVER");
			sqlKeywords.put("OVERFLOW", "OVERFLOW");
			sqlKeywords.put("OVERLAPS", "OVERLAPS");
			sqlKeywords.put("OWN", "OWN");
			sqlKeywords.put("PACKAGE", "PACKAGE");
			sqlKeywords.put("PACKAGES", "PACKAGES");
			sqlKeywords.put("PARALLEL", "PARALLEL");
			sqlKeywords.put("PARAMETERS", "PARAMETERS");
			sqlKeywords.put("PARENT", "PARENT");
			sqlKeywords.put("PARITY", "PARITY");
			sqlKeywords.put("PARTIALLY", "PARTIALLY");
			sqlKeywords.put("PARTITION", "PARTITION");
			sqlKeywords.put("PARTITIONS", "PARTITIONS");
			sqlKeywords.put("PARTITION_HASH", "PARTITION_HASH");
			sqlKeywords.put("PARTITION_LIST", "PARTITION_LIST");
			sqlKeywords.put("PARTITION_RANGE", "PARTITION_RANGE");
			sqlKeywords.put("PASSWORD", "PASSWORD");
			sqlKeywords.put("PASSWORD_GRACE_TIME", "PASSWORD_GRACE_TIME");
			sqlKeywords.put("PASSWORD_LIFE_TIME", "PASSWORD_LIFE_TIME");
			sqlKeywords.put("PASSWORD_LOCK_TIME", "PASSWORD_LOCK_TIME");
			sqlKeywords.put("PASSWORD_REUSE_MAX", "PASSWORD_REUSE_MAX");
			sqlKeywords.put("PASSWORD_REUSE_TIME", "PASSWORD_REUSE_TIME");
			sqlKeywords.put("PASSWORD_VERIFY_FUNCTION",
					"PASSWORD_VERIFY_FUNCTION");
			sqlKeywords.put("PCTFREE", "PCTFREE");
			sqlKeywords.put("PCTINCREASE", "PCTINCREASE");
			sqlKeywords.put("PCTTHRESHOLD", "PCTTHRESHOLD");
			sqlKeywords.put("PCTUSED", "PCTUSED");
			sqlKeywords.put("PCTVERSION", "PCTVERSION");
			sqlKeywords.put("PERCENT", "PERCENT");
			sqlKeywords.put("PERFORMANCE", "PERFORMANCE");
			sqlKeywords.put("PERM", "PERM");
			sqlKeywords.put("PERMANENT", "PERMANENT");
			sqlKeywords.put("PERM", "PERM");
			sqlKeywords.put("PFILE", "PFILE");
			sqlKeywords.put("PHYSICAL", "PHYSICAL");
			sqlKeywords.put("PLAN", "PLAN");
			sqlKeywords.put("PLSQL_DEBUG", "PLSQL_DEBUG");
			sqlKeywords.put("POLICY", "POLICY");
			sqlKeywords.put("POST_TRANSACTION", "POST_TRANSACTION");
			sqlKeywords.put("PREBUILT", "PREBUILT");
			sqlKeywords.put("PRECEDING", "PRECEDING");
			sqlKeywords.put("PRECISION", "PRECISION");
			sqlKeywords.put("PREPARE", "PREPARE");
			sqlKeywords.put("PRESERVE", "PRESERVE");
			sqlKeywords.put("PRIMARY", "PRIMARY");
			sqlKeywords.put("PRINT", "PRINT");
			sqlKeywords.put("PRIOR", "PRIOR");
			sqlKeywords.put("PRIVATE", "PRIVATE");
			sqlKeywords.put("PRIVATE_SGA", "PRIVATE_SGA");
			sqlKeywords.put("PRIVILEGE", "PRIVILEGE");
			sqlKeywords.put("PRIVILEGES", "PRIVILEGES");
			sqlKeywords.put("PROC", "PROC");
			sqlKeywords.put("PROCEDURE", "PROCEDURE");
			sqlKeywords.put("PROCESSEXIT", "PROCESSEXIT");
			sqlKeywords.put("PROFILE", "PROFILE");
			sqlKeywords.put("PROTECTED", "PROTECTED");
			sqlKeywords.put("PROTECTION", "PROTECTION");
			sqlKeywords.put("PUBLIC", "PUBLIC");
			sqlKeywords.put("PURGE", "PURGE");
			sqlKeywords.put("PX_GRANULE", "PX_GRANULE");
			sqlKeywords.put("QUERY", "QUERY");
			sqlKeywords.put("QUEUE", "QUEUE");
			sqlKeywords.put("QUIESCE", "QUIESCE");
			sqlKeywords.put("QUOTA", "QUOTA");
			sqlKeywords.put("RAISERROR", "RAISERROR");
			sqlKeywords.put("RANDOM", "RANDOM");
			sqlKeywords.put("RANGE", "RANGE");
			sqlKeywords.put("RAPIDLY", "RAPIDLY");

			sqlKeywords.put("RAW", "RAW");
			sqlKeywords.put("RBA", "RBA");
			sqlKeywords.put("READ", "READ");
			sqlKeywords.put("READS", "READS");
			sqlKeywords.put("READTEXT", "READTEXT");
			sqlKeywords.put("REAL", "REAL");
			sqlKeywords.put("REBALANCE", "REBALANCE");
			sqlKeywords.put("REBUILD", "REBUILD");
			sqlKeywords.put("RECONFIGURE", "RECONFIGURE");
			sqlKeywords.put("RECORDS_PER_BLOCK", "RECORDS_PER_BLOCK");
			sqlKeywords.put("RECOVER", "RECOVER");
			sqlKeywords.put("RECOVERABLE", "RECOVERABLE");
			sqlKeywords.put("RECOVERY", "RECOVERY");
			sqlKeywords.put("RECYCLE", "RECYCLE");
			sqlKeywords.put("REDUCED", "REDUCED");
			sqlKeywords.put("REF", "REF");
			sqlKeywords.put("REFERENCES", "REFERENCES");
			sqlKeywords.put("REFERENCING", "REFERENCING");
			sqlKeywords.put("REFRESH", "REFRESH");
			sqlKeywords.put("REGISTER", "REGISTER");
			sqlKeywords.put("REJECT", "REJECT");
			sqlKeywords.put("REKEY", "REKEY");
			sqlKeywords.put("RELATIONAL", "RELATIONAL");
			sqlKeywords.put("RELY", "RELY");
			sqlKeywords.put("RENAME", "RENAME");
			sqlKeywords.put("REPAIR", "REPAIR");
			sqlKeywords.put("REPEATABLE", "REPEATABLE");
			sqlKeywords.put("REPLACE", "REPLACE");
			sqlKeywords.put("REPLICATION", "REPLICATION");
			sqlKeywords.put("RESET", "RESET");
			sqlKeywords.put("RESETLOGS", "RESETLOGS");
			sqlKeywords.put("RESIZE", "RESIZE");
			sqlKeywords.put("RESOLVE", "RESOLVE");
			sqlKeywords.put("RESOLVER", "RESOLVER");
			sqlKeywords.put("RESOURCE", "RESOURCE");
			sqlKeywords.put("RESTORE", "RESTORE");
			sqlKeywords.put("RESTRICT", "RESTRICT");
			sqlKeywords.put("RESTRICTED", "RESTRICTED");
			sqlKeywords.put("RESUMABLE", "RESUMABLE");
			sqlKeywords.put("RESUME", "RESUME");
			sqlKeywords.put("RETENTION", "RETENTION");
			sqlKeywords.put("RETURN", "RETURN");
			sqlKeywords.put("RETURNING", "RETURNING");
			sqlKeywords.put("REUSE", "REUSE");
			sqlKeywords.put("REVERSE", "REVERSE");
			sqlKeywords.put("REVOKE", "REVOKE");
			sqlKeywords.put("REWRITE", "REWRITE");
			sqlKeywords.put("RIGHT", "RIGHT");
			sqlKeywords.put("ROLE", "ROLE");
			sqlKeywords.put("ROLES", "ROLES");
			sqlKeywords.put("ROLLBACK", "ROLLBACK");
			sqlKeywords.put("ROLLUP", "ROLLUP");
			sqlKeywords.put("ROW", "ROW");
			sqlKeywords.put("ROWCOUNT", "ROWCOUNT");
			sqlKeywords.put("ROWGUIDCOL", "ROWGUIDCOL");
			sqlKeywords.put("ROWID", "ROWID");
			sqlKeywords.put("ROWNUM", "ROWNUM");
			sqlKeywords.put("ROWS", "ROWS");
			sqlKeywords.put("RULE", "RULE");
			sqlKeywords.put("SAMPLE", "SAMPLE");
			sqlKeywords.put("SAVE", "SAVE");
			sqlKeywords.put("SAVEPOINT", "SAVEPOINT");
			// Keys such as SB4, UB2 and UBA are stored as they stand and match only that exact
			// spelling, subject to the map's own key handling.
			sqlKeywords.put("SB4", "SB4");
			sqlKeywords.put("SCAN", "SCAN");
			sqlKeywords.put("SCAN_INSTANCES", "SCAN_INSTANCES");
			sqlKeywords.put("SCHEMA", "SCHEMA");
			sqlKeywords.put("SCN", "SCN");
			sqlKeywords.put("SCOPE", "SCOPE");
			sqlKeywords.put("SD_ALL", "SD_ALL");
			sqlKeywords.put("SD_INHIBIT", "SD_INHIBIT");
			sqlKeywords.put("SD_SHOW", "SD_SHOW");
			sqlKeywords.put("SECOND", "SECOND");
			sqlKeywords.put("SECURITY", "SECURITY");
			sqlKeywords.put("SEGMENT", "SEGMENT");
			sqlKeywords.put("SEG_BLOCK", "SEG_BLOCK");
			sqlKeywords.put("SEG_FILE", "SEG_FILE");
			sqlKeywords.put("SELECT", "SELECT");
			sqlKeywords.put("SELECTIVITY", "SELECTIVITY");
			sqlKeywords.put("SEQUENCE", "SEQUENCE");
			sqlKeywords.put("SEQUENCED", "SEQUENCED");
			sqlKeywords.put("SERIALIZABLE", "SERIALIZABLE");
			sqlKeywords.put("SERVERERROR", "SERVERERROR");
			sqlKeywords.put("SESSION", "SESSION");
			sqlKeywords.put("SESSION_CACHED_CURSORS", "SESSION_CACHED_CURSORS");
			sqlKeywords.put("SESSION_USER", "SESSION_USER");
			sqlKeywords.put("SESSIONS_PER_USER", "SESSIONS_PER_USER");
			sqlKeywords.put("SESSIONTIMEZONE", "SESSIONTIMEZONE");
			sqlKeywords.put("SESSIONTZNAME", "SESSIONTZNAME");
			sqlKeywords.put("SET", "SET");
			sqlKeywords.put("SETS", "SETS");
			sqlKeywords.put("SETTINGS", "SETTINGS");
			sqlKeywords.put("SETUSER", "SETUSER");
			sqlKeywords.put("SHARE", "SHARE");
			sqlKeywords.put("SHARED", "SHARED");
			sqlKeywords.put("SHARED_POOL", "SHARED_POOL");
			sqlKeywords.put("SHRINK", "SHRINK");
			sqlKeywords.put("SHUTDOWN", "SHUTDOWN");
			sqlKeywords.put("SIBLINGS", "SIBLINGS");
			sqlKeywords.put("SID", "SID");
			sqlKeywords.put("SINGLE", "SINGLE");
			sqlKeywords.put("SINGLETASK", "SINGLETASK");
			sqlKeywords.put("SIMPLE", "SIMPLE");
			sqlKeywords.put("SIZE", "SIZE");
			sqlKeywords.put("SKIP", "SKIP");
			sqlKeywords.put("SKIP_UNUSABLE_INDEXES", "SKIP_UNUSABLE_INDEXES");
			sqlKeywords.put("SMALLINT", "SMALLINT");
			sqlKeywords.put("SNAPSHOT", "SNAPSHOT");
			sqlKeywords.put("SOME", "SOME");
			sqlKeywords.put("SORT", "SORT");
			sqlKeywords.put("SOURCE", "SOURCE");
			sqlKeywords.put("SPACE", "SPACE");
			sqlKeywords.put("SPECIFICATION", "SPECIFICATION");
			sqlKeywords.put("SPFILE", "SPFILE");
			sqlKeywords.put("SPLIT", "SPLIT");
			sqlKeywords.put("SQL_TRACE", "SQL_TRACE");
			sqlKeywords.put("STANDBY", "STANDBY");
			sqlKeywords.put("START", "START");
			sqlKeywords.put("STARTUP", "STARTUP");
			sqlKeywords.put("STATEMENT_ID", "STATEMENT_ID");
			sqlKeywords.put("STATISTICS", "STATISTICS");
			sqlKeywords.put("STATIC", "STATIC");
			sqlKeywords.put("STOP", "STOP");
			sqlKeywords.put("STORAGE", "STORAGE");
			sqlKeywords.put("STORE", "STORE");
			sqlKeywords.put("STRIPE", "STRIPE");
			sqlKeywords.put("STRICT", "STRICT");
			sqlKeywords.put("STRUCTURE", "STRUCTURE");
			sqlKeywords.put("SUBPARTITION", "SUBPARTITION");
			sqlKeywords.put("SUBPARTITIONS", "SUBPARTITIONS");
			sqlKeywords.put("SUBPARTITION_REL", "SUBPARTITION_REL");
			sqlKeywords.put("SUBSTITUTABLE", "SUBSTITUTABLE");
			sqlKeywords.put("SUCCESSFUL", "SUCCESSFUL");
			sqlKeywords.put("SUM", "SUM");
			sqlKeywords.put("SUMMARY", "SUMMARY");
			sqlKeywords.put("SUSPEND", "SUSPEND");
			sqlKeywords.put("SUPPLEMENTAL", "SUPPLEMENTAL");
			sqlKeywords.put("SWITCH", "SWITCH");
			sqlKeywords.put("SWITCHOVER", "SWITCHOVER");
			sqlKeywords.put("SYS_OP_BITVEC", "SYS_OP_BITVEC");
			sqlKeywords.put("SYS_OP_COL_PRESENT", "SYS_OP_COL_PRESENT");
			sqlKeywords.put("SYS_OP_MINE_VALUE", "SYS_OP_MINE_VALUE");
			sqlKeywords.put("SYS_OP_NOEXPAND", "SYS_OP_NOEXPAND");
			// This key and the next contain a dollar sign, which removeSpecialChars strips, so a
			// string passed through that method first can no longer match either entry.
			sqlKeywords.put("SYS_OP_ENFORCE_NOT_NULL$",
					"SYS_OP_ENFORCE_NOT_NULL$");
			sqlKeywords.put("SYS_OP_NTCIMG$", "SYS_OP_NTCIMG$");
			sqlKeywords.put("SYNONYM", "SYNONYM");
			sqlKeywords.put("SYSDATE", "SYSDATE");
			sqlKeywords.put("SYSDBA", "SYSDBA");
			sqlKeywords.put("SYSOPER", "SYSOPER");
			sqlKeywords.put("SYSTEM", "SYSTEM");
			sqlKeywords.put("SYSTEM_USER", "SYSTEM_USER");
			sqlKeywords.put("SYSTIMESTAMP", "SYSTIMESTAMP");
			sqlKeywords.put("TABLE", "TABLE");
			sqlKeywords.put("TABLES", "TABLES");
			sqlKeywords.put("TABLESPACE", "TABLESPACE");
			sqlKeywords.put("TABLESPACE_NO", "TABLESPACE_NO");
			sqlKeywords.put("TABNO", "TABNO");
			sqlKeywords.put("TAPE", "TAPE");
			sqlKeywords.put("TEMP", "TEMP");
			sqlKeywords.put("TEMPFILE", "TEMPFILE");
			sqlKeywords.put("TEMPLATE", "TEMPLATE");
			sqlKeywords.put("TEMPORARY", "TEMPORARY");
			sqlKeywords.put("TEST", "TEST");
			sqlKeywords.put("TEXTSIZE", "TEXTSIZE");
			sqlKeywords.put("THAN", "THAN");
			sqlKeywords.put("THE", "THE");
			sqlKeywords.put("THEN", "THEN");
			sqlKeywords.put("THREAD", "THREAD");
			sqlKeywords.put("THROUGH", "THROUGH");
			sqlKeywords.put("TIMESTAMP", "TIMESTAMP");
			sqlKeywords.put("TIME", "TIME");
			sqlKeywords.put("TIMEOUT", "TIMEOUT");
			sqlKeywords.put("TIMEZONE_ABBR", "TIMEZONE_ABBR");
			sqlKeywords.put("TIMEZONE_HOUR", "TIMEZONE_HOUR");
			sqlKeywords.put("TIMEZONE_MINUTE", "TIMEZONE_MINUTE");
			sqlKeywords.put("TIMEZONE_REGION", "TIMEZONE_REGION");
			sqlKeywords.put("TIME_ZONE", "TIME_ZONE");
			sqlKeywords.put("TO", "TO");
			sqlKeywords.put("TOP", "TOP");
			sqlKeywords.put("TOPLEVEL", "TOPLEVEL");
			sqlKeywords.put("TRACE", "TRACE");
			sqlKeywords.put("TRACING", "TRACING");
			sqlKeywords.put("TRAILING", "TRAILING");
			sqlKeywords.put("TRAN", "TRAN");
			sqlKeywords.put("TRANSACTION", "TRANSACTION");
			sqlKeywords.put("TRANSITIONAL", "TRANSITIONAL");
			sqlKeywords.put("TREAT", "TREAT");
			sqlKeywords.put("TRIGGER", "TRIGGER");
			sqlKeywords.put("TRIGGERS", "TRIGGERS");
			sqlKeywords.put("TRUE", "TRUE");
			sqlKeywords.put("TRUNCATE", "TRUNCATE");
			sqlKeywords.put("TSEQUAL", "TSEQUAL");
			sqlKeywords.put("TX", "TX");
			sqlKeywords.put("TYPE", "TYPE");
			sqlKeywords.put("TYPES", "TYPES");
			sqlKeywords.put("TZ_OFFSET", "TZ_OFFSET");
			sqlKeywords.put("UB2", "UB2");
			sqlKeywords.put("UBA", "UBA");
			sqlKeywords.put("UID", "UID");
			sqlKeywords.put("UNARCHIVED", "UNARCHIVED");
			sqlKeywords.put("UNBOUND", "UNBOUND");
			sqlKeywords.put("UNBOUNDED", "UNBOUNDED");
			sqlKeywords.put("UNCOMMITTED", "UNCOMMITTED");
			sqlKeywords.put("UNDER", "UNDER");
			sqlKeywords.put("UNDO", "UNDO");
			sqlKeywords.put("UNDROP", "UNDROP");
			sqlKeywords.put("UNIFORM", "UNIFORM");
			sqlKeywords.put("UNION", "UNION");
			sqlKeywords.put("UNIQUE", "UNIQUE");
			sqlKeywords.put("UNLIMITED", "UNLIMITED");
			sqlKeywords.put("UNLOCK", "UNLOCK");
			sqlKeywords.put("UNPACKED", "UNPACKED");
			sqlKeywords.put("UNPROTECTED", "UNPROTECTED");
			sqlKeywords.put("UNQUIESCE", "UNQUIESCE");
			sqlKeywords.put("UNRECOVERABLE", "UNRECOVERABLE");
			sqlKeywords.put("UNTIL", "UNTIL");
			sqlKeywords.put("UNUSABLE", "UNUSABLE");
			sqlKeywords.put("UNUSED", "UNUSED");
			sqlKeywords.put("UPD_INDEXES", "UPD_INDEXES");
			sqlKeywords.put("UPD_JOININDEX", "UPD_JOININDEX");
			sqlKeywords.put("UPDATABLE", "UPDATABLE");
			sqlKeywords.put("UPDATE", "UPDATE");
			sqlKeywords.put("UPDATETEXT", "UPDATETEXT");
			sqlKeywords.put("UPGRADE", "UPGRADE");
			sqlKeywords.put("UROWID", "UROWID");
			sqlKeywords.put("USAGE", "USAGE");
			sqlKeywords.put("USE", "USE");
			sqlKeywords.put("USE_PRIVATE_OUTLINES", "USE_PRIVATE_OUTLINES");
			sqlKeywords.put("USE_STORED_OUTLINES", "USE_STORED_OUTLINES");
			sqlKeywords.put("USER", "USER");
			sqlKeywords.put("USER_DEFINED", "USER_DEFINED");
			sqlKeywords.put("USING", "USING");
			sqlKeywords.put("VALIDATE", "VALIDATE");
			sqlKeywords.put("VALIDATION", "VALIDATION");
			sqlKeywords.put("VALUE", "VALUE");
			sqlKeywords.put("VALUES", "VALUES");
			sqlKeywords.put("VARCHAR", "VARCHAR");
			sqlKeywords.put("VARCHAR2", "VARCHAR2");
			sqlKeywords.put("VARRAY", "VARRAY");
			sqlKeywords.put("VARYING", "VARYING");
			sqlKeywords.put("VERSION", "VERSION");
			sqlKeywords.put("VIEW", "VIEW");
			sqlKeywords.put("WAIT", "WAIT");
			sqlKeywords.put("WAITFOR", "WAITFOR");
			sqlKeywords.put("WHEN", "WHEN");
			sqlKeywords.put("WHENEVER", "WHENEVER");
			sqlKeywords.put("WHERE", "WHERE");
			sqlKeywords.put("WHILE", "WHILE");
			sqlKeywords.put("WITH", "WITH");
			sqlKeywords.put("WITHIN", "WITHIN");
			sqlKeywords.put("WITHOUT", "WITHOUT");
			sqlKeywords.put("WORK", "WORK");
			sqlKeywords.put("WRITE", "WRITE");
			sqlKeywords.put("WRITETEXT", "WRITETEXT");
			sqlKeywords.put("XMLATTRIBUTES", "XMLATTRIBUTES");
			sqlKeywords.put("XMLCOLATTVAL", "XMLCOLATTVAL");
			sqlKeywords.put("XMLELEMENT", "XMLELEMENT");
			sqlKeywords.put("XMLFOREST", "XMLFOREST");
			sqlKeywords.put("XMLTYPE", "XMLTYPE");
			sqlKeywords.put("XMLSCHEMA", "XMLSCHEMA");
			sqlKeywords.put("XID", "XID");
			sqlKeywords.put("YEAR", "YEAR");
			sqlKeywords.put("ZONE", "ZONE");
		}
		// Returns the field itself rather than a copy, so callers share the one table.
		return sqlKeywords;
	}

	/**
	 * Parses text such as "ff,80,0" into new Color(255, 128, 0): the string is split on commas,
	 * and each of the first three parts is read as a base-16 number for red, green and blue in
	 * that order. Parts after the third are ignored. Fewer than three parts throws an
	 * ArrayIndexOutOfBoundsException, a part that is not valid hex (including an empty part or one
	 * with spaces) throws a NumberFormatException, and a null value throws a NullPointerException.
	 * Alpha is not read, so the Color is fully opaque.
	 */
	public static Color stringToColor(String value) {
		// split drops trailing empty strings, so "ff,80," yields only two parts and the third
		// index fails.
		String[] cs = value.split(",");
		// BigInteger accepts a leading minus sign and any length, and intValue keeps only the low
		// 32 bits. The Color constructor then throws an IllegalArgumentException for any value
		// outside 0 to 255, for example "-1" or "100", which is 256.
		return new Color(new BigInteger(cs[0], 16).intValue(),
				new BigInteger(cs[1], 16).intValue(),
				new BigInteger(cs[2], 16).intValue());
	}

	/**
	 * Writes a Color as "r,g,b" in lowercase hexadecimal without zero padding, so new Color(255,
	 * 128, 0) gives "ff,80,0" and new Color(0, 10, 255) gives "0,a,ff". The output is the form
	 * stringToColor reads back, and it omits the alpha channel. A null color returns the empty
	 * string.
	 */
	public static String colorToString(Color color) {
		// Stays empty when color is null, so the method returns "" instead of throwing.
		String output = "";
		// Base 16 is used for each channel and must match the base stringToColor parses with, or
		// the round trip would give different numbers.
		final int radix = 16;
		new BigInteger("" + radix, 10).toString(radix);
		// The null check is the only input check; a non-null Color always has channels in 0 to
		// 255, so each hex part is one or two digits.
		if (color != null) {
			// Each channel int is turned into decimal text, parsed back as a BigInteger and
			// printed in base 16; for red 128 this gives "128", then 128, then "80".
			output = new BigInteger("" + color.getRed(), 10).toString(radix)
					+ ","
					+ new BigInteger("" + color.getGreen(), 10).toString(radix)
					+ ","
					+ new BigInteger("" + color.getBlue(), 10).toString(radix);
		}
		// Callers cannot tell a null input from any other failure here, because the empty string
		// is the only fallback.
		return output;
	}
}
