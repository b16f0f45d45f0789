/*
 * Reads an encoded license line from a per-service file under the server path, turns it into
 * license text through RsaEncryptor3 and RadixCodec3, and checks that text against this machine
 * and server. The part before the first '-' is the edition, and its first letter picks both the
 * check and the limit that licenseLimit returns. The constructor, isUnlimited and verifyLicense
 * share the cached licenseText and edition; verifyLicense reloads them only when licenseText is
 * blank. When no file has content, verifyLicense instead writes a request text holding the machine
 * code.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.cache.SPM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;

public class LicenseGuard16 {
	/**
	 * Set to true by licenseLimit for Y or U editions; no code here sets it back to false.
	 */
	boolean premium = false;
	
	/**
	 * Text of licenseText before its first '-'; it stays null until a license line has been read.
	 */
	private String edition = null; //版本类型
	
	private String licenseText = null;

	/**
	 * 检测许可证版本是否以U开头
	 */
	public final boolean isUnlimited(MBillContext billCtx) {
		
		// Only a call with no cached edition reads the file, and later calls answer from the
		// cache. The method returns false when the file is missing or its last line is blank.
		if (StringUtil.isBlankOrNull(this.edition)) {
			int serverPort = billCtx.getServerPort();
			String serviceName = billCtx.getEnv().getDSNWithNoPrefix();
			//===========兼容代码开始=================================
			migrateLicenseFile(serviceName, serverPort);
			//===========兼容代码结束=================================
			File editionFile = new File(SPM.getServerPath() + File.separator + "yigo_" + serviceName + "_" + serverPort + RadixCodec3.decodeDigits("206937287011"));
			
			if (editionFile.exists()) {
				String editionContent = readLastLine(editionFile);
				if(StringUtil.isBlankOrNull(editionContent)){
					return false;
				}
				// The last line must be a decimal integer, otherwise the BigInteger constructor
				// throws NumberFormatException.
				BigInteger bigNum = new BigInteger(editionContent);
				BigInteger encryptedNum = RsaEncryptor3.encrypt(bigNum);
				this.licenseText = RadixCodec3.bigIntegerToText(encryptedNum);
				int n = this.licenseText.indexOf("-");
				
				// Decoded text with no '-' has no edition prefix and is treated as a signature
				// error.
				if(n < 0){
					throw HardwareIdUtil2.createSignatureError();
				}
				this.edition = this.licenseText.substring(0, n);
				return edition.startsWith("U");
			}
		}
		else {
			return edition.startsWith("U");
		}
		
		return false;
	}
	
	/**
	 * For Y, U, E and G editions, characters 1 to 3 hold the limit, which RadixCodec3.decodeBase
	 * decodes. For example, substring(1, 4) of "E" followed by three characters takes exactly
	 * those three. D gives 2 and any other prefix gives 0. A Y, U, E or G edition shorter than
	 * four characters throws StringIndexOutOfBoundsException.
	 */
	public int licenseLimit(String edition) {
		if(edition.startsWith("Y") || edition.startsWith("U")){
			premium = true;
		}
		if(edition.startsWith("E") || edition.startsWith("G") || edition.startsWith("Y") || edition.startsWith("U")){
			String size = edition.substring(1, 4);
			return RadixCodec3.decodeBase(size);
		}else if(edition.startsWith("D")){
			return 2;
		}else{
			return 0;
		}
	}

	/**
	 * Returns false when verifyLicense gives a positive value. A zero or negative value, or any
	 * throwable, which is swallowed here, falls through to the row count.
	 */
	public boolean isWithinLimit(MBillContext billCtx) {
		try {
			int row = verifyLicense(billCtx);
			if(row > 0){
				return false;
			}
		} catch (Throwable e) {
		}
		// countBillRows stops adding once its total passes 666, so the count is exact only up to
		// that threshold.
		int rows = countBillRows(billCtx);
		if(rows <= 666){
			return true;
		}
		return false;
	}
	
	/**
	 * Sums row counts over bill-type tables other than TargetDataSet and VchTemplate. For each
	 * table it counts only the first linked table marked ForUpdateDB, and any exception is
	 * rethrown unchecked.
	 */
	private static int countBillRows(MBillContext mtx) {
		int total = 0;
		try {
			BillMetaTableCollection mts = mtx.getBillMetaData().MetaTables;
			for (BillMetaTable mct : mts.values()) {
				if ((mct.TableType == EBillTableType.ebttBill) && !mct.Key.equalsIgnoreCase("TargetDataSet") && !mct.Key.equalsIgnoreCase("VchTemplate")) {
					BillMetaLinkedTable mlt = mct.getLinkedTable();
					// Linked tables are numbered from 1 through GetTableCount inclusive.
					for (int i = 1; i <= mlt.GetTableCount(); ++i) {
						if (mlt.getTablePropItem(i).ForUpdateDB) {
							BillMetaField mf = mlt.getTablePropItem(i).GetPrimaryField();
							String fieldName = "*";
							if (null != mf) {
								fieldName = mf.DBColumnName;
							}
							// With primary column ID and table T this builds "select count(ID)
							// from T"; without a primary field it counts "*".
							String sql = "select count(" + fieldName + ") from " + mlt.getTableName(i);
							try{
								BKRowSet brs = mtx.getDBM().getResultSetNoBuildDB(sql);
								brs.bkFirst();
								int rows = brs.bkGetInt(1);
								total += rows;
								break;
							}
							catch(Throwable t){
								// A failed query adds nothing, but it still ends the search for
								// this table, just as a successful one does.
								break;
							}
						}
					}
				}
				// Stops scanning tables once the total exceeds 666, which is all that
				// isWithinLimit compares against.
				if(total > 666) {
					break;
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		
		return total;
	}
	
	/**
	 * When a file under the older naming exists, it is copied to the service-and-port name that
	 * the other methods read. This happens on every call, and a failed copy is ignored.
	 */
	private static void migrateLicenseFile(String serviceName, int serverPort) {
		File oldLicenseFile = new File(SPM.getServerPath() + File.separator + RadixCodec3.decodeDigits("207993532511") + serviceName + RadixCodec3.decodeDigits("206937287011"));
		if(!oldLicenseFile.exists()) {
			return;
		}
		try {
			FileUtil.CopyFile(SPM.getServerPath() + File.separator + RadixCodec3.decodeDigits("207993532511") + serviceName + RadixCodec3.decodeDigits("206937287011"), 
					SPM.getServerPath() + File.separator + "yigo_" + serviceName + "_" + serverPort + RadixCodec3.decodeDigits("206937287011"));
		} catch (IOException e) {
		}
	}

	/**
	 * A null context leaves licenseText and edition null, so verifyLicense loads them later. A
	 * missing or blank file also leaves them unset, while text without '-' throws.
	 */
	public LicenseGuard16(MBillContext billCtx) {
		if(null == billCtx) {
			return;
		}
		int serverPort = billCtx.getServerPort();
		String serviceName = billCtx.getEnv().getDSNWithNoPrefix();
		//===========兼容代码开始=================================
		migrateLicenseFile(serviceName, serverPort);
		//===========兼容代码结束=================================
		File editionFile = new File(SPM.getServerPath() + File.separator + "yigo_" + serviceName + "_" + serverPort + RadixCodec3.decodeDigits("206937287011"));
		if (editionFile.exists()) {
			String editionContent = readLastLine(editionFile);
			if(StringUtil.isBlankOrNull(editionContent)){
				return;
			}
			BigInteger bigNum = new BigInteger(editionContent);
			BigInteger encryptedNum = RsaEncryptor3.encrypt(bigNum);
			this.licenseText = RadixCodec3.bigIntegerToText(encryptedNum);
			int n = this.licenseText.indexOf("-");
			if(n < 0) {
				throw HardwareIdUtil2.createSignatureError();
			}
			this.edition = this.licenseText.substring(0, n);
		}
	}
	
	/**
	 * Finds the first '-'-separated part of licenseText that contains "validdate" in any case, and
	 * reads the value after its first ':' as epoch milliseconds. A missing or unparsable value
	 * leaves 0, which passes. For example, "ValidDate:1000" is earlier than now, so it throws the
	 * expired error.
	 */
	private void checkValidDate(){
		String[] strList = this.licenseText.split("-");
		for(String str : strList){
			if(str.toLowerCase().contains("validdate")){
				long lastDate = 0L;
				try{
					String[] tmp = str.split(":");
					lastDate = VariantConvertor.toLong(tmp[1]);
				}
				catch(Throwable t){
				}
				if(lastDate > 0 && lastDate < System.currentTimeMillis()){
					throw HardwareIdUtil2.createSoftDogExpiredError();
				}
				break;
			}
		}
	}

	/**
	 * Returns licenseLimit of the edition, returns 0 after writing a request file, and throws
	 * unchecked on any mismatch.
	 */
	public int verifyLicense(MBillContext billCtx) {  //授权检查
		try {
			// serviceName comes from getServiceName, while serverName is the DSN name that is also
			// used in the file name.
			String serviceName = billCtx.getServiceName();
			int serverPort = billCtx.getServerPort();
			String serverName = billCtx.getEnv().getDSNWithNoPrefix();
			//===========兼容代码开始=================================
			migrateLicenseFile(serverName, serverPort);
			//===========兼容代码结束=================================
			File editionFile = new File(SPM.getServerPath() + File.separator + "yigo_" + serverName + "_" + serverPort + RadixCodec3.decodeDigits("206937287011"));
			String editionContent = null;
			// A licenseText already cached by the constructor or isUnlimited skips all file reads
			// here.
			if(StringUtil.isBlankOrNull(this.licenseText)){
				if(editionFile.exists()){
					editionContent = readLastLine(editionFile);
				}
				if(StringUtil.isBlankOrNull(editionContent)){
					// A second, fixed-name file is tried when the per-service file is missing or
					// blank.
					File yigoFile = new File(SPM.getServerPath() + File.separator + RadixCodec3.decodeDigits("3489552420725090659"));
					if(yigoFile.exists()){
						editionContent = readLastLine(yigoFile);
					}
					if(StringUtil.isBlankOrNull(editionContent)){
						// Neither file has content, so a request text with the first machine code
						// and "service:port-DSN" is written into the per-service file, and 0 is
						// returned.
						StringBuffer buf = new StringBuffer();
						String machineCodes = (String) HardwareIdUtil2.getMachineCodes().get(0);  //硬件码
					
						buf.append(RadixCodec3.decodeDigits("1199044838464428400261640757505278410780779163370580683066"))
						   .append(machineCodes).append("\n");
						buf.append(RadixCodec3.decodeDigits("4683438383984153288297962022328435080704609932389853498"))
						   .append(serviceName + ":" + serverPort + "-" + serverName).append("\n");
						buf.append("\n\n");
						
						String content = buf.toString();
						FileUtil.String2File(content, editionFile);
						return 0;
					}
				}
				BigInteger bigNum = new BigInteger(editionContent);
				BigInteger encryptedNum = RsaEncryptor3.encrypt(bigNum);
				this.licenseText = RadixCodec3.bigIntegerToText(encryptedNum);
				int n = this.licenseText.indexOf("-");
				if(n < 0){
					throw HardwareIdUtil2.createSignatureError();
				}
				this.edition = this.licenseText.substring(0, n);
			}
			// info collects the expected prefix so that parse errors can report it.
			String info = "=s=" + this.licenseText +  "--";
			if(StringUtil.isBlankOrNull(this.edition)) {
				throw HardwareIdUtil2.createParseError("::" + info);
			}
			// U editions only require getServerName to appear somewhere in licenseText, and they
			// skip the machine code and date checks.
			if(this.edition.startsWith("U")){ //检测serverName
				String currentServerName = billCtx.getServerName();
				if(this.licenseText.contains(currentServerName)){
					return licenseLimit(this.edition);
				}
				else{
					throw HardwareIdUtil2.createParseError(currentServerName);
				}
			}
			String machineCode = (String) HardwareIdUtil2.getMachineCodes().get(0);
			String otherInfo = "machinecode:" + machineCode + "-others:" + HardwareIdUtil2.getHardwareInfo();
			// The expiry date is checked for every edition other than U, before the prefix is
			// matched.
			this.checkValidDate();
			
			// For edition D001 on machine code M1, licenseText must start with "D001-M1-".
			if (this.edition.startsWith("D")) { //"机器码"授权
				info += this.edition + "-" + machineCode + "-";
				if (!licenseText.startsWith(this.edition + "-" + machineCode + "-")) {
					throw HardwareIdUtil2.createParseError(otherInfo.concat("::").concat(info));
				}
			} 
			//yigo专用版本
			else if (this.edition.startsWith("Y")) { //"机器码"授权
				// Y editions must also end with the fixed suffix checked here, and otherwise match
				// like D.
				if (!licenseText.endsWith("-Yigo")) {
					throw HardwareIdUtil2.createConfigMismatchError("not Y");
				}
				info += this.edition + "-" + machineCode + "-";
				if (!licenseText.startsWith(this.edition + "-" + machineCode + "-")) {
					throw HardwareIdUtil2.createParseError(otherInfo.concat("::").concat(info));
				}
			}
			else if (this.edition.startsWith("E")) {  //服务器授权
				// E editions extend the D prefix with the service name, port and DSN name, each
				// followed by '-'.
				info += this.edition + "-" + machineCode + "-" + 
					 serviceName + "-" + serverPort + "-" + serverName + "-";
				if (!licenseText.startsWith(this.edition + "-" + machineCode + "-" + 
				   serviceName + "-" + serverPort + "-" + serverName + "-")) {
					throw HardwareIdUtil2.createParseError(otherInfo.concat("::").concat(info));
				}
			} 
			else if (this.edition.startsWith("G")) { //服务器+license+10表
				//check table keys
				String tbs = readTableKeys(editionFile);
				// G editions also require the hash of the file's TableKeys line in the prefix,
				// then limit how many tables are not listed.
				String tbsHex = RadixCodec3.hashHex(tbs);
				info += this.edition + "-" + machineCode + "-" + 
						 serviceName + "-" + serverPort + "-" + serverName + "-" + tbsHex + "-";
				if (!licenseText.startsWith(this.edition + "-" + machineCode + "-" + 
						   serviceName + "-" + serverPort + "-" + serverName + "-" + tbsHex + "-")) {
					throw HardwareIdUtil2.createParseError(otherInfo.concat("::").concat(info));
				}
				checkTableCount(billCtx, tbs);
			} 
			else {
				// Any other edition letter is rejected.
				throw HardwareIdUtil2.createParseError("not find.");
			}
			return licenseLimit(this.edition);
		} catch (Throwable t) {
			// Checked throwables are rethrown unchanged through sneakyThrow without being
			// declared.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * tbs is matched as ";key;", so a value such as ";A;B;" exempts tables A and B. Dictionary and
	 * bill tables that are not listed are counted, and more than 10 throws with their keys joined
	 * by commas.
	 */
	private static void checkTableCount(MBillContext billCtx, String tbs) throws Throwable{
		int tableCount = 0;
		String invalidKeys = "";
		BillMetaTableCollection mts = billCtx.getBillMetaData().MetaTables;
		for (BillMetaTable mct : mts.values()) {
			if ((mct.TableType == EBillTableType.ebttDictionary) || (mct.TableType == EBillTableType.ebttBill)) {
				//ignore listed keys
				if(StringUtil.instr(tbs, ";" + mct.Key + ";") != -1) {
					continue;
				}
				tableCount++;
				invalidKeys += mct.Key + ",";
			}
		}
		if(tableCount > 10){
			throw HardwareIdUtil2.createDetailError(invalidKeys);
		}
	}

	/**
	 * Returns the last line of the UTF-8 file, or "" when the file has no lines. The reader is
	 * closed in finally, and I/O errors are rethrown unchecked.
	 */
	public static String readLastLine(File file) {
		try {
			BufferedReader raes = null;
			String lastLine = "";
			try {

				raes = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));

				String line;
				while ((line = raes.readLine()) != null) {
					lastLine = line;
				}
			} finally {
				if (raes != null)
					raes.close();
			}
			return lastLine;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	private static String readTableKeys(File file) throws IOException{
		BufferedReader raes = null;
		try {
			raes = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8"));
			String line;
			while ((line = raes.readLine()) != null) {
				if(line.startsWith("TableKeys(TableKeys):")) {
					// Returns the rest of the first line that starts with the prefix, or "" when
					// no line does.
					return StringUtil.mid(line, "TableKeys(TableKeys):".length(), line.length() - "TableKeys(TableKeys):".length());
				}
			}
		} finally {
			if (raes != null)
				raes.close();
		}
		
		return "";
	}

	//不声明地重新抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast throws the original throwable as it is. The RuntimeException return type
		// only lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}
}
