/*
 * Loads a license code from a server file named after the DSN and server port, decodes it from a
 * decimal big integer with ModPowCodec3.powMod, and checks it against this machine and service.
 * The text before the first "-" is the license type: its first letter picks which fields the code
 * must start with, and for most types its next three characters give a level. The constructor and
 * checkLicenseLimit share licenseCode and licenseType; checkLicenseLimit reads the file only when
 * the constructor found no code. isLicenseValid combines that check with a row count over bill
 * tables.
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

public class LicenseChecker25 {

	/**
	 * Set to true by parseLicenseLevel for types starting with Y or U.
	 */
	boolean restricted = false;
	
	String licenseType = null;
	String licenseCode = null;
	
		
	/**
	 * For E, G, Y and U types, characters 1 to 3 are decoded by Base34Codec10.parseBase34; for
	 * "E001" it decodes "001". D gives 2, any other type gives 0. The type must not be null, and
	 * E, G, Y and U types need at least four characters, or substring throws.
	 */
	public int parseLicenseLevel(String licenseType){
		if(licenseType.startsWith("Y") || licenseType.startsWith("U")){
			this.restricted = true;
		}
		if(licenseType.startsWith("E") || licenseType.startsWith("G") || 
				licenseType.startsWith("Y") || licenseType.startsWith("U")){
			String clientLevel = licenseType.substring(1,4);
			return Base34Codec10.parseBase34(clientLevel);
		}else if(licenseType.startsWith("D")){
			return 2;
		}
		
		return 0;
	}
	
	/**
	 * A positive level from checkLicenseLimit returns false. Anything it throws is swallowed and
	 * the row count still runs. Zero falls through to the count, which returns false above 666
	 * rows.
	 */
	public boolean isLicenseValid(MBillContext context) {
		
		try{
			if(this.checkLicenseLimit(context) > 0){
				return false;
			}
		} catch(Throwable t){
		}
		
		
		int recordNumber = LicenseChecker25.countBillTableRows(context);
		if(recordNumber > 666){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Sums row counts over bill tables, skipping TargetDataSet and VchTemplate. Each table's first
	 * updatable linked table is counted by its primary column, or by * when it has none. With
	 * counts 400 and 300 the total is 700, which is returned at once.
	 */
	private static int countBillTableRows(MBillContext context){
		try{
			final BillMetaTableCollection tables = context.getBillMetaData().MetaTables;
			int cnt = 0;
			for(BillMetaTable table: tables.values()){
				if(table.TableType != EBillTableType.ebttBill){
					continue;
				}
				if(table.Key.equalsIgnoreCase("TargetDataSet")
						|| table.Key.equalsIgnoreCase("VchTemplate")){
					continue;
				}
				BillMetaLinkedTable linkedTable = table.getLinkedTable();
				// Linked tables are indexed from 1 to GetTableCount inclusive. The break below
				// stops after the first ForUpdateDB table, so each bill table adds at most one
				// count.
				for(int i=1; i<=linkedTable.GetTableCount(); i++){
					if(linkedTable.getTablePropItem(i).ForUpdateDB){
						BillMetaField field = linkedTable.getTablePropItem(i).GetPrimaryField();
						String primaryColumn = "*";
						if(field != null){
							primaryColumn = field.DBColumnName;
						}
						String countSql = "select count(" +primaryColumn +") " +
								"from " + linkedTable.getTableName(i);
						// A failing query adds nothing to the total but still ends the search for
						// this table.
						try{
							BKRowSet rowSet = context.getDBM().getResultSetNoBuildDB(countSql);
							rowSet.bkFirst();
							cnt += rowSet.bkGetInt(1);
						}catch(Throwable t){
							// a failed count query is ignored
						}
						break;
					}
				}
				// Returning once the limit is passed saves queries, because the caller only
				// compares the result with 666.
				if(cnt > 666){
					return cnt;
				}
			}
			return cnt;
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Copies the DSN-named license file to the port-specific name that the constructor and
	 * checkLicenseLimit read. Both names share the same decoded suffix. A missing source is a
	 * no-op, and copy errors are ignored.
	 */
	static void backupLicenseFile(String dsnWithNoPrefix, int serverPort){
		File licenseFileX = new File(SPM.getServerPath()
				+ File.separator + Base34Codec10.decodeBigString("207993532511") +
				dsnWithNoPrefix + Base34Codec10.decodeBigString("206937287011"));
		if(!licenseFileX.exists()){
			return;
		}
		
		try{
			FileUtil.CopyFile(SPM.getServerPath() + File.separator + Base34Codec10.decodeBigString("207993532511") +
					dsnWithNoPrefix + Base34Codec10.decodeBigString("206937287011"), 
					SPM.getServerPath() + File.separator + "yigo_" + dsnWithNoPrefix + "_" + serverPort
					+ Base34Codec10.decodeBigString("206937287011"));
		}catch(IOException e){
		}
	}
	
	/**
	 * A null context leaves licenseCode and licenseType null. Otherwise the last line of the file
	 * must be decimal digits for BigInteger, and the decoded text must contain "-". For a code
	 * "E001-…", licenseType becomes "E001".
	 */
	public LicenseChecker25(MBillContext context){
		if(context == null){
			return;
		}
		int serverPort = context.getServerPort();
		String dsnWithNoPrefix = context.getEnv().getDSNWithNoPrefix();
		backupLicenseFile(dsnWithNoPrefix, serverPort);
		String licenseFileName = SPM.getServerPath() + File.separator + "yigo_" + dsnWithNoPrefix + "_" + serverPort
				+ Base34Codec10.decodeBigString("206937287011");
		File licenseFile = new File(licenseFileName);

		if(licenseFile.exists()){
			String lastLine = LicenseChecker25.readLastLine(licenseFile);
			if(!StringUtil.isBlankOrNull(lastLine)){
				BigInteger bi = new BigInteger(lastLine);
				licenseCode = Base34Codec10.toUtf8String(ModPowCodec3.powMod(bi));
				int index = licenseCode.indexOf("-");
				if(index < 0){
					throw HardwareIdUtil3.newKeyError();
				}
				licenseType = licenseCode.substring(0, index);
			}
		}
	}
	
	/**
	 * Looks at the "-"-separated segments for the first one containing "validdate" in any case.
	 * The text after its first ":" is read as epoch milliseconds. A missing, unparsable or
	 * non-positive value means no expiry, and a time already past throws the expired error. The
	 * value cannot contain "-", since split would cut it.
	 */
	private void checkValidDate(){
		String[] lics = licenseCode.split("-");
		for(String lic: lics){
			if(lic.toLowerCase().contains("validdate")){
				long validDate = 0;
				try{
					String[] vds = lic.split(":");
					validDate = VariantConvertor.toLong(vds[1]);
				}catch(Throwable t){
				}
				if(validDate > 0){
					if(validDate < System.currentTimeMillis()){
						throw HardwareIdUtil3.newExpiredError();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Returns the level from parseLicenseLevel, or 0 after writing a request file when no license
	 * line exists yet. Every failure is rethrown unchanged through sneakyThrow.
	 */
	public int checkLicenseLimit(MBillContext context){
		try{
			String serviceName = context.getServiceName();
			int serverPort = context.getServerPort();
			String dsnWithNoPrefix = context.getEnv().getDSNWithNoPrefix();
			backupLicenseFile(dsnWithNoPrefix, serverPort);
			String licenseFileName = SPM.getServerPath() + File.separator + "yigo_" + dsnWithNoPrefix + "_" + serverPort
					+ Base34Codec10.decodeBigString("206937287011");
			File licenseFile = new File(licenseFileName);

			// Skips loading when the constructor has already decoded a code.
			if(StringUtil.isBlankOrNull(this.licenseCode)){
				String lastLine = null;
				
				if (licenseFile.exists()) {
					lastLine = LicenseChecker25.readLastLine(licenseFile);
				}
				
				// Falls back to a second, fixed-named file in the server directory when the
				// port-specific file is missing or blank.
				if(StringUtil.isBlankOrNull(lastLine)) {
					File licenseFileX = new File(SPM.getServerPath() + File.separator 
							+ Base34Codec10.decodeBigString("3489552420725090659"));
					if(licenseFileX.exists()) {
						lastLine = LicenseChecker25.readLastLine(licenseFileX);
					}
				}
				
				// The request ends with two blank lines, so readLastLine returns "" for it. Each
				// later call rewrites the request until a code line is appended after them.
				if(StringUtil.isBlankOrNull(lastLine)){
					// no license yet: write a request file with the machine data
					String macAddress = (String) HardwareIdUtil3.getMacAddresses().get(0); 
					StringBuffer sb1 = new StringBuffer();
					sb1.append(Base34Codec10.decodeBigString("1199044838464428400261640757505278410780779163370580683066"))
						.append(macAddress).append("\n");
					sb1.append(Base34Codec10.decodeBigString("4683438383984153288297962022328435080704609932389853498"))
					.append(serviceName + ":" + serverPort + "-" + dsnWithNoPrefix).append("\n");
					sb1.append("\n");
					sb1.append("\n");
					
					FileUtil.String2File(sb1.toString(), licenseFile);
					return 0;
				}
				BigInteger bi = new BigInteger(lastLine);
				licenseCode = Base34Codec10.toUtf8String(ModPowCodec3.powMod(bi));
				int index = licenseCode.indexOf("-");
				if(index < 0){
					throw HardwareIdUtil3.newKeyError();
				}
				licenseType = licenseCode.substring(0, index);
			}
			
			// keyLetter gathers the expected prefix only for the error texts below; matching uses
			// the startsWith tests.
			String keyLetter = "=s=" + licenseCode + "--";
			
			if(StringUtil.isBlankOrNull(licenseType)){
				throw HardwareIdUtil3.newDecodeError(":" + ":" + keyLetter);
			}
			
			// U types need only the server name somewhere in the code. They skip the
			// machine-address and expiry checks.
			if(licenseType.startsWith("U")){
				String userName = context.getServerName();
				if(licenseCode.contains(userName)){
					return this.parseLicenseLevel(licenseType);
				}else{
					throw HardwareIdUtil3.newDecodeError(userName);
				}
			}else{
				String macAddress = (String) HardwareIdUtil3.getMacAddresses().get(0); 
				String myKey1 = "machinecode:"+ macAddress +"-others:"+HardwareIdUtil3.getSystemIdentifier();
				// The expiry check runs for every type except U, before the type-specific prefix
				// test.
				this.checkValidDate();
				
				// D, Y, E and G each need the code to start with the type, the first MAC address
				// and then more fields, all joined and ended by "-". E adds service name, port and
				// DSN; G adds the table-keys digest as well.
				if(licenseType.startsWith("D")){
					keyLetter = keyLetter + licenseType + "-" + macAddress + "-";
					if(!licenseCode.startsWith(licenseType + "-" + macAddress + "-")){
						throw HardwareIdUtil3.newDecodeError(myKey1 + ":" + ":" + keyLetter);
					}
				}else if(licenseType.startsWith("Y")){
					// Y codes must also end with a fixed suffix before the MAC prefix is tested.
					if(!licenseCode.endsWith("-Yigo")){
						throw HardwareIdUtil3.newEnvMismatchError("not Y");
					}
					keyLetter = keyLetter +licenseType + "-" + macAddress + "-";
					if(!licenseCode.startsWith(licenseType + "-" + macAddress + "-")){
						throw HardwareIdUtil3.newDecodeError(myKey1 + ":" + ":" + keyLetter);
					}
				}else if(licenseType.startsWith("E")){
					
					
					keyLetter = keyLetter +licenseType + "-" + macAddress + "-" + serviceName + "-" 
							+ serverPort + "-" + dsnWithNoPrefix	 + "-";
					if(!licenseCode.startsWith(licenseType + "-" + macAddress + "-" + serviceName + "-" 
							+ serverPort + "-" + dsnWithNoPrefix	+ "-")){
						throw HardwareIdUtil3.newDecodeError(myKey1 + ":" + ":" + keyLetter);
					}
				}else if(licenseType.startsWith("G")){
					// The digest covers the TableKeys line of the same license file, so changing
					// that line breaks the prefix match.
					String tableKeys = readTableKeys(licenseFile);
					String tablesDigest = Base34Codec10.securityHexDigest(tableKeys);
					
					keyLetter = keyLetter +licenseType + "-" + macAddress + "-" + serviceName + "-" 
							+ serverPort + "-" + dsnWithNoPrefix	+"-"  + tablesDigest + "-";
					if(!licenseCode.startsWith(licenseType + "-" + macAddress + "-" + serviceName + "-" 
							+ serverPort + "-" + dsnWithNoPrefix   + "-" + tablesDigest + "-")){
						throw HardwareIdUtil3.newDecodeError(myKey1 + ":" + ":" + keyLetter);
					}
					// Runs only after the prefix matched, so the table list is checked against
					// keys the code already covers.
					this.checkTableKeys(context, tableKeys);
				}else{
					throw HardwareIdUtil3.newDecodeError("not find.");
				}
			}
			return this.parseLicenseLevel(licenseType);
		}catch(Throwable t){
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Counts dictionary and bill tables whose key is not found as ";Key;" in tableKeys, so the
	 * list needs ";" before and after each key. Ten missing tables pass; eleven throw the verify
	 * error naming them.
	 */
	private static void checkTableKeys(MBillContext context, String tableKeys) throws Throwable{
		int  lostTableNum = 0;
		String tableName = "";
		BillMetaTableCollection tables = context.getBillMetaData().MetaTables;
		for(BillMetaTable table : tables.values()){
			if((table.TableType == EBillTableType.ebttDictionary) ||
					(table.TableType == EBillTableType.ebttBill)
				){
				if(StringUtil.instr(tableKeys, ";" + table.Key + ";") != -1){
					continue;
				}
				lostTableNum ++;
				tableName = tableName + table.Key + ",";
			}
		}
		if(lostTableNum > 10){
			throw HardwareIdUtil3.newVerifyError(tableName);
		}
	}
	
	/**
	 * Reads the whole file as UTF-8 and keeps only the last line read, or "" for an empty file.
	 * I/O errors are rethrown unchecked.
	 */
	public static String readLastLine(File file){
		try {
			String lastLine = "";
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(
						file), "UTF8"));
				String tempString = null;
				while ((tempString = reader.readLine()) != null) {
					lastLine = tempString;
				}
			} finally {
				if (reader != null) {
					reader.close();
				}
			}
			return lastLine;
		} catch(Throwable t){
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns the text after the prefix on the first line that starts with it, or "" when no line
	 * does.
	 */
	private static String readTableKeys(File file) throws IOException{
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(
					file), "UTF8"));
			String tempString = null;
			while ((tempString = reader.readLine()) != null) {
				
				if(tempString.startsWith("TableKeys(TableKeys):")){
					return StringUtil.mid(tempString, "TableKeys(TableKeys):".length(), tempString.length() - "TableKeys(TableKeys):".length());
				}
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return "";
	}

	// rethrows any exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The return type lets callers write "throw sneakyThrow(t)", so the compiler sees every
		// path end.
		throw (T) thrown;
	}
}
