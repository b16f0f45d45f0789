/*
 * Reads a license code from a file named by DSN and port under the server path, turns it into text
 * through RsaKeyEncoder, and keeps the text and its type prefix. verifyLicense matches the text's
 * leading segments against the machine key, service, port, DSN and, for one type, a hash of listed
 * table keys. It then returns a number taken from the type prefix. When no code is found, it
 * writes a request file holding the machine key and service details and returns 0. passesChecks
 * combines that result with a count of bill records.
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

import lombok.SneakyThrows;

public class LicenseChecker53 {
	/**
	 * Set to true by parseLicenseType when the code starts with Y or U, and never cleared.
	 */
	boolean yigoLicense = false;
	String licenseType = null;//类型前缀：E,G,D,U,Y
	/**
	 * Decoded license text in the form type-segment-segment...; once set, verifyLicense no longer
	 * reads the files.
	 */
	String licenseCode = null;
	
	/**
	 * For E, G, Y and U prefixes, characters 1 to 3 are read as base-34 through NumericCodec2, so
	 * the type must have at least four characters or substring throws; a D prefix gives 2, and
	 * anything else gives 0.
	 */
	public int parseLicenseType(String licenseCode){
		if(licenseCode.startsWith("Y")|| licenseCode.startsWith("U")){
			this.yigoLicense = true;
		}
		
		if(licenseCode.startsWith("E") || licenseCode.startsWith("G") || licenseCode.startsWith("Y")|| licenseCode.startsWith("U")){
			String s = licenseCode.substring(1,4);
			return NumericCodec2.parseBase34(s);
		}else{
			if(licenseCode.startsWith("D")){
				return 2;
			}
		}
		return 0;
	}
	
	/**
	 * A positive result from verifyLicense returns false at once. A zero result or any thrown
	 * error goes on to the record count, which passes at 666 or fewer: a count of 666 gives true
	 * and 667 gives false.
	 */
	public boolean passesChecks(MBillContext context) {
		boolean bOK = false;
		try{
			if(this.verifyLicense(context) > 0)
				return false;
		}catch(Throwable t){
			// 校验出错时继续按记录数判断
		}
			int iCount = countRecords(context);
	        if(iCount <= 666)
	        	bOK = true;
	        else
	        	bOK = false;
        
        return bOK;
	}
	
	@SneakyThrows
	private static int countRecords(MBillContext context)
    {
        int iCount = 0;

        BKRowSet rowSet;
        
        BillMetaTableCollection tables = context.getBillMetaData().MetaTables;
        for (BillMetaTable table : tables.values())
        {
            if (table.TableType == EBillTableType.ebttBill
                    && !table.Key.equalsIgnoreCase("TargetDataSet")
                    && !table.Key.equalsIgnoreCase("VchTemplate"))
            {
               
                BillMetaLinkedTable linkedTable = table.getLinkedTable();
                // Linked table indexes are 1-based and run up to GetTableCount inclusive.
                for (int i = 1; i <= linkedTable.GetTableCount(); i++)
                {
                    if (!linkedTable.getTablePropItem(i).ForUpdateDB)
                        continue;
                    
                    BillMetaField primaryField = linkedTable.getTablePropItem(i).GetPrimaryField();

                    // Counts the primary key column when there is one, otherwise count(*).
                    String count = "*";
                    if (null != primaryField)
                    {
                        count = primaryField.DBColumnName;
                    }

                    String sql = "select count(" + count + ") from "
                            + linkedTable.getTableName(i);
                    try
                    {
                    	rowSet = context.getDBM().getResultSetNoBuildDB(sql);
                    	rowSet.bkFirst();
                        iCount += rowSet.bkGetInt(1);
                        // 只统计第一个可更新的表
                        break;
                    }
                    catch (Throwable t)
                    {
                        // 如果表出错，跳过去
                        break;
                    }
                }
            }
            // Once the sum passes 666 the outcome is settled, so the rest of the tables are
            // skipped and the result is only a lower bound.
            if(iCount > 666){
            	break;
            }
        }

        return iCount;
    }
	
	/**
	 * Copies a file whose name comes from NumericCodec2 onto the per-DSN-and-port license file
	 * name. It does nothing if the source is missing, and copy errors are ignored.
	 */
	static void backupLicenseFile(String dsn, int port) {
		File fileSource = null;
		fileSource = new File(SPM.getServerPath()+File.separator+NumericCodec2.decodeNumericString("207993532511")+dsn+NumericCodec2.decodeNumericString("206937287011"));
		if(!fileSource.exists())
			return ;
		try {
			FileUtil.CopyFile(SPM.getServerPath()+File.separator+NumericCodec2.decodeNumericString("207993532511")+dsn+NumericCodec2.decodeNumericString("206937287011"), SPM.getServerPath()+File.separator+"yigo_"+dsn+"_"+port+NumericCodec2.decodeNumericString("206937287011"));
		}
		catch (IOException e) {
			// 复制失败时忽略
		}
	}
	
	public LicenseChecker53(MBillContext context){
		// A null context leaves every field at its default.
		if(context==null){
			return;
		}
		
		int port = context.getServerPort();

		String dsn = context.getEnv().getDSNWithNoPrefix();

		File file = null;
		String licFileName = SPM.getServerPath() + File.separator+ "yigo_" + dsn + "_"+port+NumericCodec2.decodeNumericString("206937287011");
		backupLicenseFile(dsn,port);

		file = new File(licFileName);

		// With no file or a blank last line, licenseCode stays null, so verifyLicense tries the
		// files again later.
		if(file.exists()){
			String code = readLastLine(file);
			if(!StringUtil.isBlankOrNull(code)){
				licenseCode =  NumericCodec2.toUtf8String(RsaKeyEncoder.encrypt(new BigInteger(code)));

				int idx = licenseCode.indexOf("-");
				if(idx < 0){
					throw MachineIdentity.licenseCheckError();
				}
				// The type is everything before the first dash: decoded text "E1AB-K-..." gives
				// type "E1AB". Text with no dash throws.
				licenseType = licenseCode.substring(0, idx);
			}

		}
	}
	
	/**
	 * Only the first segment containing "validdate" in any case is checked. Its value after the
	 * colon is read as epoch milliseconds. A missing or unparsable value becomes 0 and passes; a
	 * time already past throws, so "ValidDate:1000" throws.
	 */
	private void checkValidDate(){
		String[] vs = licenseCode.split("-");
		for(String str : vs){
			if(str.toLowerCase().contains("validdate")){
				long validDate = 0L;
				try{
					String[] valueSplit = str.split(":");
					validDate = VariantConvertor.toLong(valueSplit[1]);
				}catch(Throwable t){}
				 
				if(validDate > 0L && validDate < System.currentTimeMillis()){
					throw  MachineIdentity.dongleExpiredError();
				}
				
				break;
			}
		}
	}
	
	@SneakyThrows
	public int verifyLicense(MBillContext context) {
		String service = context.getServiceName();
		int port = context.getServerPort();

		String dsn = context.getEnv().getDSNWithNoPrefix();
		
		backupLicenseFile(dsn,port);
		File file = null;
		String licFileName = SPM.getServerPath() + File.separator+ "yigo_" + dsn + "_"+port+NumericCodec2.decodeNumericString("206937287011");
		
		file = new File(licFileName);

		if(StringUtil.isBlankOrNull(licenseCode)){
			String code = null;
			if(file.exists()){
				code = readLastLine(file);
			}
			if(StringUtil.isBlankOrNull(code)){
				File yigoLicFile = new File(SPM.getServerPath()+File.separator+NumericCodec2.decodeNumericString("3489552420725090659"));
				if(yigoLicFile.exists()){
					code = readLastLine(yigoLicFile);
				}
				
				if(StringUtil.isBlankOrNull(code)){
					// The request file holds two labelled lines, one with the first machine key
					// and one with "service:port-dsn", followed by blank lines.
					String sysKey = (String) MachineIdentity.getMachineKeys().get(0);
					
					StringBuffer sb = new StringBuffer();
					sb.append(NumericCodec2.decodeNumericString("1199044838464428400261640757505278410780779163370580683066")).append(sysKey).append("\n");
					sb.append(NumericCodec2.decodeNumericString("4683438383984153288297962022328435080704609932389853498")).append(service+":"+port+"-"+dsn).append("\n");
					sb.append("\n\n");
					String content = sb.toString();
					FileUtil.String2File(content, file);
					return 0;
				}
			}
			
			licenseCode =  NumericCodec2.toUtf8String(RsaKeyEncoder.encrypt(new BigInteger(code)));
			int idx = licenseCode.indexOf("-");
			if(idx < 0){
				throw MachineIdentity.licenseCheckError();
			}
			licenseType = licenseCode.substring(0, idx);
		}

		// Carried into error messages so the decoded text shows up in the failure.
		String tips = "=s="+licenseCode+"--"; 
		
		if(StringUtil.isBlankOrNull(licenseType)){
			throw MachineIdentity.decodeError("::"+tips);
		}
		// U codes pass when the server name appears anywhere in the text. They skip the date check
		// and the machine key check.
		if(licenseType.startsWith("U")){
			String serverName = context.getServerName();
			if(licenseCode.contains(serverName)){
				return this.parseLicenseType(licenseType);
			}else{
				throw MachineIdentity.decodeError(serverName);
			}
		}else{
			// Built only for error messages: the expected machine key plus the system key text.
			String sysKey = (String) MachineIdentity.getMachineKeys().get(0);

			StringBuffer sb = new StringBuffer();
			sb.append("machinecode:");
			sb.append(sysKey).append("-").append("others:").append(MachineIdentity.getSystemKeyText());

			// The expiry check applies to every type except U, before its prefix is compared.
			checkValidDate();

			if(licenseType.startsWith("D")){
				if(!licenseCode.startsWith(licenseType+"-"+sysKey+"-")){
					throw MachineIdentity.decodeError(sb.toString()+"::"+tips+licenseType+"-"+sysKey+"-"); 
				}
			}else if(licenseType.startsWith("Y")){
				// Y codes must also end with "-Yigo" before the machine key prefix is checked.
				if(!licenseCode.endsWith("-Yigo")){
					throw MachineIdentity.environmentMismatchError("not Y");
				}

				if(!licenseCode.startsWith(licenseType+"-"+sysKey+"-")){
					throw MachineIdentity.decodeError(sb.toString()+"::"+tips+licenseType+"-"+sysKey+"-"); 
				}
			}else if(licenseType.startsWith("E")){

				// With type E1AB, key K, service S, port 8080 and DSN db, the text must start with
				// "E1AB-K-S-8080-db-".
				if(!licenseCode.startsWith(licenseType+"-"+sysKey+"-"+service+"-"+port+"-"+dsn+"-")){
					throw MachineIdentity.decodeError(sb.toString()+"::"+tips+licenseType+"-"+sysKey+"-"+service+"-"+port+"-"+dsn+"-"); 
				}
			}else if(licenseType.startsWith("G")){
				// G codes extend the E prefix with a hash of the TableKeys line from the same
				// license file, then also pass the table limit.
				String tableKeys = readTableKeys(file);
				String tableKeysHash = NumericCodec2.hashToHex(tableKeys);
				if(!licenseCode.startsWith(licenseType+"-"+sysKey+"-"+service+"-"+port+"-"+dsn+"-"+tableKeysHash+"-")){
					throw MachineIdentity.decodeError(sb.toString()+"::"+tips+licenseType+"-"+sysKey+"-"+service+"-"+port+"-"+dsn+"-"+tableKeysHash+"-"); 
				}

				checkTableLimit(context,tableKeys);
			}else{
				throw MachineIdentity.decodeError("not find."); 
			}
		}
		
		return this.parseLicenseType(licenseType);
	}
	
	/**
	 * tableKeys is searched for ";Key;", so it needs a semicolon on both sides of each key.
	 * Dictionary and bill tables not found there are counted, and 11 or more throw with their
	 * names joined by commas, while 10 pass.
	 */
	private static void checkTableLimit(MBillContext context, String tableKeys) throws Throwable{
		int tableCount = 0;
		String tableNames = "";
		BillMetaTableCollection metaTables = context.getBillMetaData().MetaTables;
		for(Object value:metaTables.values()){
			BillMetaTable billMetaTable = (BillMetaTable)value;
	         
	        if(billMetaTable.TableType == EBillTableType.ebttDictionary
	            || billMetaTable.TableType == EBillTableType.ebttBill){
	        	int idx = StringUtil.instr(tableKeys,";" + billMetaTable.Key + ";");
	        	if(idx == -1){//不在其中
	        		tableCount += 1;
	        		tableNames += billMetaTable.Key + ",";
	        	}
	        }
		}
		
		if(tableCount > 10){
			throw MachineIdentity.detailError(tableNames);
		}
	}
	
	@SneakyThrows
	public static String readLastLine(File file){
		BufferedReader br = null;
		try{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF8"));
			String line = "";
			String nextLine = "";
			while((line = br.readLine()) != null){
				nextLine = line;
			}
			br.close();
			return nextLine;
		}finally{
			if(br != null){
				br.close();
			}
		}
		
	}
	
	/**
	 * Returns the part after the prefix on the first line that starts with it, as cut by
	 * StringUtil.mid, or an empty string if no line does.
	 */
	private static String readTableKeys(File file) throws IOException{
		BufferedReader br = null;
		try{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF8"));
			String line = "";
			while((line = br.readLine()) != null){
				if(line.startsWith("TableKeys(TableKeys):")){
					String keys = StringUtil.mid(line,"TableKeys(TableKeys):".length(),line.length()-"TableKeys(TableKeys):".length());
					return keys;
				}
			}
			
			br.close();
		}finally{
			if(br != null){
				br.close();
			}
		}
		return "";
	}
}
