/*
 * Reads the license configuration tied to a dog file and exposes its values to the server.
 * readDogType parses the type number from the file, loadConfig turns that number into a
 * SerializedFormState, and the public getters return single fields, or defaults when there is no
 * dog file. checkModuleLogin enforces per-module login limits through the S_ModuleLogin table, and
 * getCachedKeyBytes reads data once from the first attached dongle.
 */
package unnamed;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.KeyIngoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBCreator;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.db.MidTable;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.cache.SPM;
import com.wibu.WkJavaApi;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

public class DogLicense {
	DogLicense() {
	}

	private static SerializedFormState loadConfig() {
		int dogType = readDogType();
		SerializedFormState parseConfig = LimitRegistry.a(dogType);
		return parseConfig;
	}

	public static SerializedFormState getConfigSafe() {
		try {
			return loadConfig();
		} catch (Throwable e) {

			return null;
		}
	}

	/**
	 * Takes the path from the yigo.dog.file system property, else serverPath/dog. Returns -1 when
	 * the file is absent, and throws with a message asking for the dog file to be sent to support
	 * when it cannot be read or parsed.
	 */
	private static int readDogType() {
		String fileName = System.getProperty("yigo.dog.file");
		if (StringUtil.isBlankOrNull(fileName)) {
			fileName = SPM.getServerPath() + File.separator + "dog";
		}
		File f = new File(fileName);
		if (f.exists() || f.isFile()) {
			String content = null;
			try {
				content = FileUtils.readFileToString(f, "utf-8");
			} catch (IOException e) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			}
			String typeTag = "[Type]\r\ntype=";
			int typeIndex = content.indexOf(typeTag);
			if (typeIndex == -1) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			}
			try {
				// parseInt gets the whole rest of the file, so the number must end it; a trailing
				// line break, for example, makes parsing fail.
				return Integer.parseInt(content.substring(typeIndex + typeTag.length()));
			} catch (Throwable e) {
				throw new RuntimeException("文件dog不正确或其它问题,请将dog文件发给软件支持人员.");
			}
		}
		return -1;
	}

	private static ProductKeyLoader cache;

	/**
	 * Builds and loads the ProductKeyLoader on the first call only; a loadConfig failure
	 * propagates here rather than becoming null.
	 */
	public static ProductKeyLoader getDogCache() {
		if (cache == null) {
			cache = new ProductKeyLoader();
			SerializedFormState parseConfig = loadConfig();
			cache.load(SPM.getServerPath(), parseConfig.expression);
		}
		return cache;
	}

	/**
	 * Produces lower-cased key, comma, value pairs joined by ';', for example users,10;sales,5, in
	 * the map's iteration order.
	 */
	public static String getUserLimitsString() {
		if (isDogFilePresent()) {
			SerializedFormState parseConfig = loadConfig();

			HashMapKeyIgnoreCase limits;
			if ((limits = parseConfig.lookupMap) == null) {
				return "";
			}

			Iterator iter = limits.entrySet().iterator();
			StringBuilder sb = new StringBuilder();

			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();

				if (sb.length() > 0) {
					sb.append(";");
				}
				sb.append(((KeyIngoreCase) entry.getKey()).getKey().toLowerCase()).append(",").append(entry.getValue());
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	public static String getDogIdentifier() {
		if (isDogFilePresent()) {
			SerializedFormState parseConfig = loadConfig();

			return parseConfig.formVersion;
		}
		return "";
	}

	public static HashMapKeyIgnoreCase getDogHashMap() {
		if (isDogFilePresent()) {
			SerializedFormState parseConfig = loadConfig();
			return parseConfig.lookupMap;
		}
		return null;
	}

	/**
	 * Checks only serverPath/dog, not yigo.dog.file, and caches the answer on first use, so a file
	 * created or removed later is not seen.
	 */
	private static Boolean dogExists = null;

	public static boolean isDogFilePresent() {
		if (dogExists == null) {
			File f = new File(SPM.getServerPath() + File.separator + "dog");

			dogExists = f.exists();
		}
		return dogExists;
	}

	/**
	 * Returns without checks when there is no dog file, no usable config, no lookup flag, no
	 * module key for the lower-cased module name, or a limit of -1.
	 */
	public static void checkModuleLogin(MBillContext context, String moduleName) throws Throwable {
		if (!DogLicense.isDogFilePresent()) {
			return;
		}

		// 校验加密狗中ERP系统的限制
		SerializedFormState parseConfig = getConfigSafe();
		if (parseConfig == null || !parseConfig.hasLookup) {
			return;
		}

		ProductKeyLoader productKeyLoader = DogLicense.getDogCache();

		moduleName = moduleName.toLowerCase();

		if (productKeyLoader.keyModuleMap == null) {
			throw new RuntimeException("文件未载入");
		}
		String key = (String) productKeyLoader.keyModuleMap.get(moduleName);
		if (key == null) {
			return;
		}

		key = key.toLowerCase();

		if (parseConfig.getIntValue(key) != -1) {

			DBManager dbManager = context.getDBM();
			if (!dbManager.isExistTable("S_ModuleLogin")) {
				MidTable table = new MidTable("S_ModuleLogin");

				table.addIntField("SessionID");
				table.addVarcharField("SubSystemCode", 30);
				table.addIntField("OperatorID");
				dbManager.executeUpdate(DBCreator.CreateTableSQL(dbManager, table, 1));
			}
			// This operator's earlier row for the key is deleted before counting, so logging in
			// again is not counted twice. With a limit of 3 and three other operators listed, 3 +
			// 1 > 3 throws; with two others the check passes and a row is inserted.
			dbManager.executeUpdate(String.format("DELETE FROM S_ModuleLogin where subsystemCode=%s and OperatorID=%d",
					dbManager.SQLFormatStringValue(key), context.getEnv().getOperatorID()));

			BKRowSet rowSet = context.executeSQL("Select OperatorID From S_ModuleLogin where subsystemCode='" + key + "'");
			if (rowSet.bkSize() + 1 > parseConfig.getIntValue(key)) {
				throw HardwareLicense.dsnLimitError();
			}

			String sql = "insert into  S_ModuleLogin(SessionID,SubSystemCode,OperatorID) Values(" + context.getEnv().getSessionID()
					+ ",'" + key + "'," + context.getEnv().getOperatorID() + ")";
			context.getDBM().executeUpdate(sql);
		}
	}

	/**
	 * This method and the three getters below each return one config field. They fall back to
	 * false, -1, -1 or an empty string when the dog file is missing or the config fails to load.
	 */
	public static boolean isDogEnabled() {
		if (!isDogFilePresent()) {
			return false;
		}
		// 校验加密狗中ERP系统的限制
		SerializedFormState parseConfig = getConfigSafe();
		if (parseConfig == null) {
			return false;
		}

		return parseConfig.hasParent;
	}

	public static int getDogLevel() {
		if (!isDogFilePresent()) {
			return -1;
		}
		// 校验加密狗中ERP系统的限制
		SerializedFormState parseConfig = getConfigSafe();
		if (parseConfig == null) {
			return -1;
		}

		return parseConfig.height;
	}

	public static int getDogCount() {
		if (!isDogFilePresent()) {
			return -1;
		}
		// 校验加密狗中ERP系统的限制
		SerializedFormState parseConfig = getConfigSafe();
		if (parseConfig == null) {
			return -1;
		}

		return parseConfig.width;
	}

	public static String getDogSerial() {
		if (!isDogFilePresent()) {
			return "";
		}
		// 校验加密狗中ERP系统的限制
		SerializedFormState parseConfig = getConfigSafe();
		if (parseConfig == null) {
			return "";
		}

		return parseConfig.formKey;
	}

	public static byte[] encodeWithDogKey(String s, int a, int b) {
		int dogType = readDogType();

		return LicenseChecker18.recordMachineUsage(s, a, b, dogType);
	}

	private static byte[] cachedKey = null;

	/**
	 * Reads once from the first dongle listed, inside a class lock. Throws when no dongle is
	 * attached or when the formKey read from its data differs from the dongle id, and closes any
	 * handle it opened.
	 */
	public static byte[] getCachedKeyBytes() {
		if (cachedKey == null) {
			synchronized (DogLicense.class) {
				if (cachedKey == null) {
					byte[] bytes = null;
					String sn = "";
					Vector<Pair6> list = DongleUtil2.listDongles();
					if (list.isEmpty()) {
						throw new BKError("请连接加密狗");
					}
					Pair6 p = list.get(0);
					long hDongle;
					sn = DongleUtil2.getDongleId(p);
					if ((hDongle = DongleUtil2.openDongle()) != -1) {
						try {
							bytes = DongleUtil2.readEncryptedData(hDongle, p.first.toString(), p.second);

							SerializedFormState config = new SerializedFormState();
							config.deserialize(bytes);
							if (!sn.equalsIgnoreCase(config.formKey)) {
								throw new BKError("请连接加密狗");
							}
						} catch (NegativeArraySizeException e) {
							SerializedFormState config = new SerializedFormState();
							config.formKey = sn;
						} catch (Throwable e) {
							throw e;
						} finally {
							WkJavaApi.WkbClose2(hDongle);
						}
					}
					cachedKey = bytes;
				}
			}
		}
		return cachedKey;
	}
}
