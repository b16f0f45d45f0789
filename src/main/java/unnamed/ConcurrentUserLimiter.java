/*
 * Enforces license limits on concurrent users and mapped sessions. Client requests arrive on a
 * server socket. For each one, handleRequest stamps the session and the DSN with the current
 * minute (yyyyMMddHHmm), then checks both counts against the limits. The two static maps and the
 * over-limit flags are shared by every caller and are pruned during each check. If the socket
 * cannot be opened, startServer passes the limits to MapLicenseChecker instead.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.license.MapLicenseSocketUtil;

import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConcurrentUserLimiter {
	private static int port = 0;

	static ExecutorService threadPool = null;

	static ServerSocket serverSocket = null;

	/**
	 * 最近会话：java.util.HashMap[sessionID]最近时间(yyyyMMddHHmm 格式的字符串)，
	 * 用于计算映射最大数
	 */
	static HashMap sessionTimes = new HashMap();

	/**
	 * 最近连接池使用 java.util.HashMap[dsn]时间(yyyyMMddHHmm)|当前用户数
	 */
	static HashMap dsnUserCounts = new HashMap();

	/** 时间窗口，用此限制某个时间段内的映射数 */
	private static int timeWindow = 3;

	/**
	 * A value of zero or below (the default is -1) turns off the mapped-session check.
	 */
	private static int maxMapCount = -1;

	/**
	 * A value of zero or below (the default is -1) turns off the user-count check.
	 */
	private static int maxUserCount = -1;

	static String overMapCountKey = "OVERMAPCOUNT";

	static String overUserCountKey = "OVERUSERCOUNT";

	private static ConcurrentUserLimiter instance = null;

	private static boolean mapOverLimit = false;

	private static boolean userOverLimit = false;

	private ConcurrentUserLimiter() {
	}

	public static ConcurrentUserLimiter getInstance() {
		if (instance == null) {
			instance = new ConcurrentUserLimiter();
		}
		return instance;
	}

	public final void recordSession(String sessionID, int userCount) {
		Date current = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		String strTime = sdf.format(current);
		// The entry is keyed by sessionID in the per-DSN map, using the same "time|count" format
		// that handleRequest writes.
		dsnUserCounts.put(sessionID, new StringBuilder()
				.append(strTime).append("|").append(userCount).
				toString());
		// The return value is ignored; the static flag it sets decides between marking and
		// clearing.
		isUserCountOverLimit();
		if (userOverLimit) {
			MapLicenseSocketUtil.getInstance().markBlocked();
		} else {
			MapLicenseSocketUtil.getInstance().clearBlocked();
		}
		isMapCountOverLimit();

		if ((mapOverLimit) && (!MapLicenseSocketUtil.getInstance().isActive()))
			MapLicenseSocketUtil.getInstance().markPending();
		else
			MapLicenseSocketUtil.getInstance().clearPending();
	}

	static boolean isMapCountOverLimit() {
		if (maxMapCount <= 0) {
			return false;
		}
		int count = 0;
		boolean overLimit = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		String strCurTime = sdf.format(new Date());
		long longCurTime = Long.parseLong(strCurTime);
		// Starting at one counts the current caller in addition to the sessions already recorded.
		count++;
		Iterator<String> sessionIt = ((Set<String>) sessionTimes.keySet())
				.iterator();
		while (sessionIt.hasNext()) {
			String sessionID = sessionIt.next();
			String strLastTime = (String) sessionTimes.get(sessionID);
			long longLastTime = Long.parseLong(strLastTime);
			// Timestamps are compared as plain numbers. With timeWindow 3, an entry stamped at
			// minute ...05 still counts at ...07 (a difference of 2) and is removed at ...08.
			// Removal goes through the iterator, so the map can shrink while it is being walked.
			if (longCurTime - longLastTime < timeWindow) {
				count++;
			} else {
				sessionIt.remove();
			}
		}
		overLimit = count > maxMapCount;
		mapOverLimit = overLimit;
		return overLimit;
	}

	static boolean isUserCountOverLimit() {
		if (maxUserCount <= 0) {
			return false;
		}
		int count = 0;
		boolean overLimit = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		String strCurTime = sdf.format(new Date());
		long longCurTime = Long.parseLong(strCurTime);
		String userCountDetails = "";
		Iterator<String> dsnIt = ((Set<String>) dsnUserCounts.keySet())
				.iterator();
		while (dsnIt.hasNext()) {
			String jdbcURL = dsnIt.next();
			String timeAndUserCount = (String) dsnUserCounts.get(jdbcURL);
			// The limit of 2 splits only at the first "|": the timestamp comes before it and the
			// user count after.
			String[] arry = timeAndUserCount.split("[|]", 2);
			long longLastTime = VariantConvertor.toLong(arry[0]);
			if (longCurTime - longLastTime < timeWindow) {
				count += VariantConvertor.toInt(arry[1]);
				userCountDetails = userCountDetails + "DSN=" + jdbcURL
						+ ",userCount=" + VariantConvertor.toInt(arry[1])
						+ "\t";
			} else {
				dsnIt.remove();
			}
		}
		overLimit = count > maxUserCount;
		userOverLimit = overLimit;
		if (overLimit)
			DebugUtil.error("当前并发数为" + count + ",超出并发用户数：\n"
					+ userCountDetails);
		return overLimit;
	}

	public final void start2(int port, int maxMapCount, int maxUserCount) {
		// Clearing the flag forces startServer to run again with the new limits.
		started = false;
		startServer(port, maxMapCount, maxUserCount);
	}

	private static boolean started = false;

	public final void startServer(int port, int maxMapCount, int maxUserCount) {
		// Only the first call takes effect. The finally block sets the flag even when the socket
		// fails or the early return runs.
		if (started) {
			return;
		}
		try {
			ConcurrentUserLimiter.port = port;
			ConcurrentUserLimiter.maxMapCount = maxMapCount;
			ConcurrentUserLimiter.maxUserCount = maxUserCount;

			try {
				if (threadPool == null) {
					// The pool is created once and reused across restarts.
					threadPool = Executors.newFixedThreadPool(10);
				}
				serverSocket = new ServerSocket(
						ConcurrentUserLimiter.port);
			} catch (Throwable e) {
				MapLicenseChecker.getInstance().configure(
						ConcurrentUserLimiter.port,
						ConcurrentUserLimiter.maxMapCount,
						ConcurrentUserLimiter.maxUserCount);
				return;
			}

			try {
				ConnectionAcceptor acceptThread = new ConnectionAcceptor(this);
				acceptThread.start();
			} catch (Throwable e) {
			}
		} finally {
			started = true;
		}
	}

	/**
	 * 处理一次请求：登记会话时间和连接池用户数，返回编码后的应答
	 */
	static String handleRequest(ConcurrentUserLimiter limiter, String request)
			throws UnsupportedEncodingException {
		// The decoded request has the form "sessionID|dsn=count|key". The limit of 3 keeps any "|"
		// inside the key as part of it.
		String decoded = MessageCodec.decode(request);
		String[] parts = decoded.split("[|]", 3);
		if (parts.length < 3) {
			throw new IllegalArgumentException("Malformed request");
		}
		String cipherKey = parts[2];
		Date current = new Date();
		String strTime = new SimpleDateFormat("yyyyMMddHHmm").format(current);
		sessionTimes.put(parts[0], strTime);
		String[] dsnAndCount = new String[2];
		// Splitting at the last "=" lets the DSN itself contain "=". For example, "url?a=b=5"
		// gives the DSN "url?a=b" and the count 5.
		int lastIndexOf = parts[1].lastIndexOf("=");
		if (lastIndexOf < 0) {
			throw new IllegalArgumentException("Malformed request");
		}
		dsnAndCount[0] = parts[1].substring(0, lastIndexOf);
		dsnAndCount[1] = parts[1].substring(lastIndexOf + 1);
		dsnUserCounts.put(dsnAndCount[0], strTime + "|"
				+ VariantConvertor.toInt(dsnAndCount[1]));
		String reply;
		// The user limit is checked first. The map check, and the update of its flag, runs only
		// when the user count is within its limit.
		if (isUserCountOverLimit()) {
			reply = MessageCipher.encrypt(overUserCountKey, cipherKey);
		} else if (isMapCountOverLimit()) {
			reply = MessageCipher.encrypt(overMapCountKey, cipherKey);
		} else {
			// When both limits pass, the session and DSN fields are sent back, encrypted with the
			// key the client supplied.
			reply = MessageCipher.encrypt(parts[0] + "|" + parts[1], cipherKey);
		}
		return MessageCodec.encode(reply);
	}
}
