/*
 * Enforces a license kept in a file under the server path, named by data source and port. Each
 * read turns the file's last line, a decimal number, into dash-separated text through
 * LicenseKeyCipher and bigIntegerToString. The first field is the license type, whose first letter
 * chooses the checks in verifyLicense and the limit in limitForType. Whichever of the constructor,
 * verifyLicense or verifyLicenseFile runs first caches the text and type per instance, and
 * backupLicenseFile copies a data-source-level file onto the per-port path before each read.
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
import java.util.List;

/**
 * 根据license来进行控制
 */
public class LicenseChecker63 {
	 
	/**
	 * With a null context the cache stays empty and verifyLicense fills it later; a non-blank line
	 * without a dash throws the license limit error.
	 */
	public LicenseChecker63(MBillContext context){
		
		if(context == null) return;
		
		int serverPort = context.getServerPort();
		String dsn = context.getEnv().getDSNWithNoPrefix();
		backupLicenseFile(dsn, serverPort);	
		
		File f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + EncryptToolsForLicense63.decodeString("206937287011"));
		if(f.exists()){
			String line = readLastLine(f);
			if(!StringUtil.isBlankOrNull(line)){
				licenseText = EncryptToolsForLicense63.bigIntegerToString(LicenseKeyCipher.encrypt(new BigInteger(line)));
				int n = licenseText.indexOf("-");
				if(n >= 0){
					licenseType = licenseText.substring(0,n);
				}
				else{
					throw HostIdentifier.licenseLimitError();
				}
			}			
		}	
	}

	/**
	 * Only the first dash-separated field containing "validdate" in any case counts. Its value
	 * after the colon is a millisecond time, and a missing or unparsable value becomes 0, meaning
	 * no expiry. For example "validDate:1000" lies before now and throws.
	 */
	private void checkValidDate(){
		String[] texts = this.licenseText.split("-");
		for(String s:texts)
			if(s.toLowerCase().contains("validdate")){
				long validdate = 0;
				try{
					String [] subTexts = s.split(":");
					validdate = VariantConvertor.toLong(subTexts[1]);
				}
				catch(Throwable e){					
				}
				if((validdate > 0) && (validdate < System.currentTimeMillis())){					
					throw HostIdentifier.dongleExpiredError();
				}
				else{
					break;
				}
			}
	}
	
	/**
	 * Returns the limit for a valid license, or 0 after writing a request file when no license
	 * line exists; every failure, checked or not, leaves through sneakyThrow.
	 */
	public int verifyLicense(MBillContext context){
		try{
			String serviceName = context.getServiceName();
			int serverPort = context.getServerPort();
			String dsn = context.getEnv().getDSNWithNoPrefix();
			backupLicenseFile(dsn, serverPort);	
			
			File fs = null;
			File f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + EncryptToolsForLicense63.decodeString("206937287011"));
			String line = "";
			if(StringUtil.isBlankOrNull(licenseText)){ // 第一次运行时															
				if(f.exists()){
					line = readLastLine(f);
				}
				if(StringUtil.isBlankOrNull(line)){
					fs = new File(SPM.getServerPath() + File.separator + EncryptToolsForLicense63.decodeString("3489552420725090659"));
					if(fs.exists()){
						line = readLastLine(fs);
					}
				}
				// With no license line in either file, writes the first MAC address and the
				// service, port and data source into the per-port file and returns 0 without
				// caching, so the next call looks again.
				if(StringUtil.isBlankOrNull(line)){
					List<?> macs = HostIdentifier.getMacAddresses();				
					String serviceNod = (String) macs.get(0);				
					StringBuffer sb = new StringBuffer();
					sb.append(EncryptToolsForLicense63.decodeString("1199044838464428400261640757505278410780779163370580683066")).append(serviceNod).append("\n");
					sb.append(EncryptToolsForLicense63.decodeString("4683438383984153288297962022328435080704609932389853498")).append(serviceName + ":" + serverPort + "-" + dsn).append("\n");
					sb.append("\n\n");	
					FileUtil.String2File(sb.toString(), f);
					return 0;
				}
				else{
					licenseText = EncryptToolsForLicense63.bigIntegerToString(LicenseKeyCipher.encrypt(new BigInteger(line)));
					int n = licenseText.indexOf("-");
					if(n >= 0){
						licenseType = licenseText.substring(0,n);	
					}
					else{
						throw HostIdentifier.licenseLimitError();
					}
				}			
			}
			line = "=s=" + this.licenseText + "--";
			if(StringUtil.isBlankOrNull(licenseType)){  
				throw HostIdentifier.errorWithCode("::" + line);
			}
			// "U" licenses need only the server name somewhere in the text, and skip the machine,
			// expiry and prefix checks below.
			if(licenseType.startsWith("U")){
				String serverName = context.getServerName();
				if(licenseText.contains(serverName)){
					return limitForType(licenseType);
				}
				else{				
					throw HostIdentifier.errorWithCode(serverName);
				}
			}
			List<?> macs = HostIdentifier.getMacAddresses();
			String serviceNod = (String) macs.get(0);
			String licensekey = "machinecode:" + serviceNod + "-others:" + HostIdentifier.getHardwareInfo();
			
			this.checkValidDate();
			
			// Each remaining type must start with a prefix that grows with the type: "D" and "Y"
			// bind type and MAC address, "E" adds service name, port and data source, and "G" also
			// adds the hash of the table key list. For example "Eabc" on port 8080 needs
			// "Eabc-<mac>-<service>-8080-<dsn>-".
			if(licenseType.startsWith("D")){
				line += licenseType + "-" + serviceNod + "-";
				if(!licenseText.startsWith(licenseType + "-" + serviceNod + "-")){
					throw HostIdentifier.errorWithCode(licensekey + "::" + line);
				}
			}
			else if(licenseType.startsWith("Y")){
				// License控制的信息需增加型“-Yigo”；以此判断是否是Yigo License, 如果不是，则认为非法。
				if(!licenseText.endsWith("-Yigo")){
					throw HostIdentifier.configMismatchError("not Y");
				}
				
				line += licenseType + "-" + serviceNod + "-";
				if(!licenseText.startsWith(licenseType + "-" + serviceNod + "-")){
					throw HostIdentifier.errorWithCode(licensekey + "::" + line);
				}
			}
			else if(licenseType.startsWith("E")){
				line += licenseType + "-" + serviceNod + "-" + serviceName + "-" + serverPort + "-" + dsn + "-";
				if(!licenseText.startsWith(licenseType + "-" + serviceNod + "-" + serviceName + "-" + serverPort + "-" + dsn + "-")){
					throw HostIdentifier.errorWithCode(licensekey + "::" + line);
				}
			}
			else if(licenseType.startsWith("G")){
				String txt = readTableKeys(f);
				String txtMd5 = EncryptToolsForLicense63.securityHash(txt);
				
				line += licenseType + "-" + serviceNod + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + txtMd5 + "-";
				if(!licenseText.startsWith(licenseType + "-" + serviceNod + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + txtMd5 + "-")){
					throw HostIdentifier.errorWithCode(licensekey + "::" + line);
				}
				
				//检查未列出的Dictionary和Bill表的个数
				checkUnlistedTables(context, txt);				
			}
			else{
				throw HostIdentifier.errorWithCode("not find.");
			}
			
			return limitForType(licenseType);
		}
		catch(Throwable e){
			throw sneakyThrow(e);
		}
	}

	/**
	 * Counts dictionary and bill tables whose key is not enclosed as ";key;" in the list, so each
	 * listed key needs a semicolon on both sides. Ten unlisted tables pass, and an eleventh throws
	 * with their keys.
	 */
	private static void checkUnlistedTables(MBillContext context,String tableKeys) throws Throwable {
		int count = 0;
		BillMetaTableCollection billTables = context.getBillMetaData().MetaTables;
		String msg = "";
		for (BillMetaTable table : billTables.values())
		{
			if (table.TableType != EBillTableType.ebttDictionary && table.TableType != EBillTableType.ebttBill)
				continue;

			if (StringUtil.instr(tableKeys, ";" + table.Key + ";") == -1)
			{
				count++;
				msg += table.Key + ",";
			}
		}
		if(count > 10){	
			throw HostIdentifier.errorWithDetail(msg);
		}
	}
	
	/**
	 * Returns false when verification yields a positive limit. A zero limit or any swallowed
	 * verification failure falls through to the row count, where more than 666 rows also gives
	 * false.
	 */
	public boolean isWithinLimit(MBillContext context){
		try{
			if(verifyLicense(context) > 0){
				return false;
			}
		}
		catch(Throwable e){			
		}
		if(countBillRows(context) > 666){
			return false;
		}			
		else{
			return true;
		}
	}
	
	/**
	 * Sums, for each bill table other than TargetDataSet and VchTemplate, the row count of its
	 * first linked table marked for database update, counting the primary column or "*" when none
	 * exists.
	 */
	private static int countBillRows(MBillContext context){
		try{
			int n = 0;
			BillMetaTableCollection billTables = context.getBillMetaData().MetaTables;		
			for (BillMetaTable table : billTables.values()) {
				EBillTableType tableType = table.TableType;
				if (tableType != EBillTableType.ebttBill)
					continue;				
				if(table.Key.equalsIgnoreCase("TargetDataSet")){
					continue;
				}
				if(table.Key.equalsIgnoreCase("VchTemplate")){
					continue;
				}
				
				BillMetaLinkedTable linkTable = table.getLinkedTable();
				// Linked tables are numbered from 1; the loop stops after the first updatable one
				// whether its query succeeds or fails, and a failed query adds nothing.
				for(int i = 1; i <= linkTable.GetTableCount(); i++){
					if(linkTable.getTablePropItem(i).ForUpdateDB){
						BillMetaField field = linkTable.getTablePropItem(i).GetPrimaryField();
						String fieldName = "*";
						if(field != null){
							fieldName = field.DBColumnName;
						}
						String sql = "select count("+fieldName+") from "+linkTable.getTableName(i);
						try{
							BKRowSet rs = context.getDBM().getResultSetNoBuildDB(sql);
							rs.bkFirst();
							n += rs.bkGetInt(1);
							break;
						}
						catch(Throwable e){
							break;  // 失败直接忽略
						}
					}
				}
				// Scanning stops once the total passes 666, the only threshold isWithinLimit
				// compares with, so the count returned can be partial.
				if(n > 666){
					break;
				}
			}
			return n;
		}
		catch(Throwable e){
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * When the data-source-level file exists, copies it to the per-port path that the other
	 * methods read; a failed copy is ignored.
	 */
	private static  void backupLicenseFile(String dsn, int serverPort){
		File f = new File(SPM.getServerPath() + File.separator + EncryptToolsForLicense63.decodeString("207993532511") + dsn + EncryptToolsForLicense63.decodeString("206937287011"));
		if(!f.exists()){
			return;
		}
		// 要保留原始的license文件
		// 原始的如果不存在，不用备份
		try {						
			FileUtil.CopyFile(SPM.getServerPath() + File.separator + EncryptToolsForLicense63.decodeString("207993532511") + dsn + EncryptToolsForLicense63.decodeString("206937287011") , 
					           SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + EncryptToolsForLicense63.decodeString("206937287011"));
		} catch (IOException e) {			
		}					
	}

	/**
	 * "Y" and "U" set the licensed flag; "E", "G", "Y" and "U" decode characters 1 to 3 in base
	 * 34, so these types need at least four characters. "D" gives 2, and any other type gives 0.
	 */
	public int limitForType(String licenseType) {
		if(licenseType.startsWith("Y") || licenseType.startsWith("U")){
			licensed = true;
		}
		if(licenseType.startsWith("E") || licenseType.startsWith("G")
				|| licenseType.startsWith("Y") || licenseType.startsWith("U")){
			String s = licenseType.substring(1, 4);
			int limit = EncryptToolsForLicense63.decodeBase34(s);
			return limit;
		}
		else if(licenseType.startsWith("D")){
			return 2;
		}
		return 0;
	}

	/**
	 * Reads the file as UTF-8 and keeps only the last line, giving an empty string when the file
	 * has no lines; I/O errors are rethrown unchecked.
	 */
	public static String readLastLine(File f){		
		try{
			BufferedReader br = null;
			try{
				br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF8"));
				String line = null;
				String txt = "";
				while ((line = br.readLine()) != null){
					txt = line;
				}
				return txt;
			}
			finally{
				if (br != null)
					br.close();
			}
		}
		catch(Throwable e){
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Reports whether the license type starts with "U", loading and caching it first if needed. A
	 * missing file or a blank last line gives false, and a line without a dash throws.
	 */
	public boolean verifyLicenseFile(MBillContext context){
		if(StringUtil.isBlankOrNull(licenseType)){
			int serverPort = context.getServerPort();
			String dsn = context.getEnv().getDSNWithNoPrefix();
			backupLicenseFile(dsn, serverPort);	
			
			File f = new File(SPM.getServerPath() + File.separator + "yigo_" + dsn + "_" + serverPort + EncryptToolsForLicense63.decodeString("206937287011"));
			if(f.exists()){
				String line = readLastLine(f);
				if(!StringUtil.isBlankOrNull(line)){
					licenseText = EncryptToolsForLicense63.bigIntegerToString(LicenseKeyCipher.encrypt(new BigInteger(line)));
					int n = licenseText.indexOf("-");
					if(n >= 0){
						licenseType = licenseText.substring(0,n);
					}
					else{
						throw HostIdentifier.licenseLimitError();
					}
					return licenseType.startsWith("U");
				}
				
			}	
		}
		else{
			return licenseType.startsWith("U");
		}
		return false;
	}
	
	boolean licensed = false;
	private String licenseType = null;
	private String licenseText = null;
	
    /**
     * Returns the rest of the first line starting with "TableKeys(TableKeys):", for example
     * ";A;B;" from "TableKeys(TableKeys):;A;B;", or an empty string when no line matches.
     */
    private static String readTableKeys(File f) throws IOException
    {
        BufferedReader br = null;
        try
        {
            String txt = "";            
            br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF8"));
            String line = null;
            while ((line = br.readLine()) != null)
            {
                if (line.startsWith("TableKeys(TableKeys):"))
                {
                    String tableKeys = StringUtil.mid(line, "TableKeys(TableKeys):".length(), line.length() - "TableKeys(TableKeys):".length());
                    return tableKeys;
                }
            }
            return txt;
        }
        finally
        {
            if (br != null)
            {
                br.close();
            }
        }
    }

	// 在不声明受检异常的情况下重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At call sites T is inferred as RuntimeException, so "throw sneakyThrow(e)" compiles, but
		// the cast is unchecked and the original throwable leaves unchanged; the method never
		// returns.
		throw (T) thrown;
	}
}
