package unnamed;

import java.util.Map;

/**
 * Limits of one licence type: login and operator limits (-1 for none), the allowed database
 * types, the data source limit, the check expression and the per-product limits.
 */
public final class LicenseConfig {
	int maxLogins;
	int maxOperators;
	boolean allowDb0;
	boolean allowDb1;
	boolean allowDb2;
	boolean allowDb3;
	boolean allowDb5;
	int maxDsnCount;
	String expression;
	Map<String, Integer> productLimits;
	Map<String, Integer> productRegLimits;

	int connectTimeout;
	int readTimeout;
	boolean allowDbType0;
	boolean allowDbType1;
	boolean allowDbType2;
	boolean allowDbType3;
	boolean allowDbType5;
	int maxDataSources;
	String checkExpression;
	Map<String, Integer> paramMap;
	Map<String, Integer> headerMap;
}
