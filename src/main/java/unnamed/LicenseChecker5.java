/*
 * Checks a license for the current server and reports its level. A license file is looked up in
 * the server path, named after the data source and port. Its last line is read as a decimal number
 * and decrypted with ModPowCipher6 into a dash-separated license code, and the text before the
 * first dash is the license type. The constructor, isUnitLicense and verifyLicense can each load
 * the code into the shared licenseCode and licenseType fields. verifyLicense only reloads when
 * licenseCode is blank. It then matches the code against this machine, service, port, data source
 * and table keys, according to the type's first letter.
 */
package unnamed;

class LicenseChecker5 {
	/**
	 * Decrypted license text, dash-separated, with "validdate:" style options among its segments;
	 * it stays null until some path decrypts a line.
	 */
	private String licenseCode = null;
	/**
	 * Prefix of licenseCode before the first dash: for "E010-..." it is "E010". The first letter
	 * picks the check in verifyLicense and the level in parseLicenseLevel.
	 */
	private String licenseType = null;

	public final boolean isUnitLicense(com.vellelia.myerp.mid.BillMidLib.MBillContext context) {
		
		// The file is read only while no type is cached, so later calls just test the cached
		// prefix.
		if (com.vellelia.myerp.common.StringUtil.isBlankOrNull(licenseType)) {
			int serverPort = context.getServerPort();
			String dsn = context.getEnv().getDSNWithNoPrefix();
			// The copy runs before the path is built, so a data-source-level file, when present,
			// replaces the per-port file first.
			copyLicenseFile(dsn, serverPort);
			java.io.File license = new java.io.File(com.vellelia.myerp.mid.cache.SPM.getServerPath() + java.io.File.separator + "yigo_" + dsn + "_" + serverPort + EncodingUtil2.decodeBigString("206937287011"));
			if (!license.exists()) {
				return false;
			}
			String code = readLastLine(license);
			if (com.vellelia.myerp.common.StringUtil.isBlankOrNull(code)) {
				return false;
			}
			
			// The last line must be a decimal integer, or new BigInteger throws
			// NumberFormatException.
			licenseCode = EncodingUtil2.bigIntegerToString(ModPowCipher6.modPow(new java.math.BigInteger(code)));
			int pos = licenseCode.indexOf("-");
			if (pos < 0) {
				throw MachineCode2.dongleError();
			}
			licenseType = licenseCode.substring(0, pos);
			return licenseType.startsWith("U");
		} else {
			return licenseType.startsWith("U");
		}
	}

	/**
	 * Letters E, G, Y and U take characters 1 to 3 as the level, so the type must be at least four
	 * characters long or substring throws. D always yields 2, and any other letter yields 0.
	 */
	public int parseLicenseLevel(String p_licenseType) {
		String level;

		if (p_licenseType.startsWith("Y") || p_licenseType.startsWith("U")) {
			// The flag is only ever set to true here, never reset, so it stays on once any Y or U
			// type has been parsed.
			hasPremiumPlan = true;
		}

		if (p_licenseType.startsWith("E") || p_licenseType.startsWith("G") || p_licenseType.startsWith("Y") || p_licenseType.startsWith("U")) {
			level = p_licenseType.substring(1, 4);
			return EncodingUtil2.intValueOf34(level);
		} else if (p_licenseType.startsWith("D")) {
			return 2;
		}
		return 0;
	}

	boolean hasPremiumPlan = false;

	/**
	 * A positive level from verifyLicense makes this return false. If verifyLicense throws, the
	 * error is swallowed and the row count alone decides: at most 666 rows gives true.
	 */
	public boolean isWithinTableLimit(com.vellelia.myerp.mid.BillMidLib.MBillContext p_context) {
		try {
			if (verifyLicense(p_context) > 0) {
				return false;
			}
		} catch (Throwable e) {
		}
		int rowCount = countBillRows(p_context);
		if (rowCount <= 666) {
			return true;
		}
		return false;
	}

	/**
	 * For each bill table other than TargetDataSet and VchTemplate, the first linked table marked
	 * ForUpdateDB is counted with a count query. The primary column is counted when there is one,
	 * otherwise "*". A query that fails adds nothing to the total.
	 */
	private static int countBillRows(com.vellelia.myerp.mid.BillMidLib.MBillContext p_context) {
		try {
			com.vellelia.myerp.billmeta.BillMetaTableCollection metaTables = p_context.getBillMetaData().MetaTables;

			int billRows = 0;
			for (com.vellelia.myerp.billmeta.BillMetaTable tab : metaTables.values()) {
				final com.vellelia.myerp.billmeta.BillMetaTable metaTable = tab;

				if (metaTable.TableType == com.vellelia.myerp.billmeta.EBillTableType.ebttBill) {
					if (!metaTable.Key.equalsIgnoreCase("TargetDataSet") && !metaTable.Key.equalsIgnoreCase("VchTemplate")) {
						com.vellelia.myerp.billmeta.BillMetaLinkedTable linkedTable = metaTable.getLinkedTable();
						// Linked tables are indexed from 1 to GetTableCount inclusive.
						for (int t = 1; t <= linkedTable.GetTableCount(); t++) {
							if (linkedTable.getTablePropItem(t).ForUpdateDB) {
								String pkColName = "*";
								com.vellelia.myerp.billmeta.BillMetaField field = linkedTable.getTablePropItem(t).GetPrimaryField();
								if (field != null) {
									pkColName = field.DBColumnName;
								}
								String sql = "select count(" + pkColName + ") from " + linkedTable.getTableName(t);
								try {
									com.vellelia.myerp.common.rowset.BKRowSet rdHead = p_context.getDBM().getResultSetNoBuildDB(sql);
									rdHead.bkFirst();
									billRows += rdHead.bkGetInt(1);

								} catch (Throwable e) {
								}
								// Only the first updatable linked table of each bill is counted.
								break;
							}
						}
					}
				}
				// Counting stops once the total passes 666, so the result is exact only up to that
				// limit, which is all isWithinTableLimit needs.
				if (billRows > 666) {
					break;
				}
			}

			return billRows;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Copies the data-source-named file onto the per-port name that the readers use. A missing
	 * source does nothing, and a failed copy is ignored.
	 */
	private static void copyLicenseFile(String p_dsn, int p_serverPort) {
		java.io.File source = new java.io.File(com.vellelia.myerp.mid.cache.SPM.getServerPath() + java.io.File.separator + EncodingUtil2.decodeBigString("207993532511") + p_dsn + EncodingUtil2.decodeBigString("206937287011"));
		if (!source.exists()) {
			return;
		}
		try {
			//Copy file to server path
			com.vellelia.myerp.common.io.FileUtil.CopyFile(com.vellelia.myerp.mid.cache.SPM.getServerPath() + java.io.File.separator + EncodingUtil2.decodeBigString("207993532511") + p_dsn + EncodingUtil2.decodeBigString("206937287011"), 
				com.vellelia.myerp.mid.cache.SPM.getServerPath() + java.io.File.separator + "yigo_" + p_dsn + "_" + p_serverPort + EncodingUtil2.decodeBigString("206937287011"));
		} catch (java.io.IOException e) {
		}
	}

	/**
	 * A null context leaves both fields null, and verifyLicense then loads them on demand.
	 */
	public LicenseChecker5(com.vellelia.myerp.mid.BillMidLib.MBillContext context) {
		if (context == null) {
			return;
		}
		
		int serverPort = context.getServerPort();
		String dsn = context.getEnv().getDSNWithNoPrefix();
		copyLicenseFile(dsn, serverPort);
		java.io.File license = new java.io.File(com.vellelia.myerp.mid.cache.SPM.getServerPath() + java.io.File.separator + "yigo_" + dsn + "_" + serverPort + EncodingUtil2.decodeBigString("206937287011"));
		if (!license.exists()) {
			return;
		}
		String code = readLastLine(license);
		if (com.vellelia.myerp.common.StringUtil.isBlankOrNull(code)) {
			return;
		}
		
		licenseCode = EncodingUtil2.bigIntegerToString(ModPowCipher6.modPow(new java.math.BigInteger(code)));
		int pos = licenseCode.indexOf("-");
		if (pos < 0) {
			throw MachineCode2.dongleError();
		}
		licenseType = licenseCode.substring(0, pos);
	}

	/**
	 * Only the first segment containing "validdate", in any case, is checked. Its text after ":"
	 * is taken as epoch milliseconds, so a segment "validDate:1000" is already past and throws. A
	 * value that cannot be parsed counts as 0, which means no expiry.
	 */
	private void checkValidDate() {
		String[] optionList = licenseCode.split("-");
		for (String option : optionList) {
			if (!option.toLowerCase().contains("validdate")) {
				continue;
			}
			long validDate = 0;
			try {
				validDate = com.vellelia.myerp.common.datatype.VariantConvertor.toLong(option.split(":")[1]);
			} catch (Throwable e) {
				// nothing to do
			}
			if (validDate > 0 && validDate < java.lang.System.currentTimeMillis()) {
				throw MachineCode2.softwareExpiredError();
			} else {
				break;
			}
		}
	}
	
	/**
	 * Returns the level from parseLicenseLevel. It returns 0 when no license code exists yet, and
	 * it rethrows every failure unchanged through sneakyThrow.
	 */
	public int verifyLicense(com.vellelia.myerp.mid.BillMidLib.MBillContext context) {
		try {
			String serviceName = context.getServiceName();
			int serverPort = context.getServerPort();
			String dsn = context.getEnv().getDSNWithNoPrefix();
			copyLicenseFile(dsn, serverPort);
			java.io.File license = new java.io.File(com.vellelia.myerp.mid.cache.SPM.getServerPath() + java.io.File.separator + "yigo_" + dsn + "_" + serverPort + EncodingUtil2.decodeBigString("206937287011"));
			if (com.vellelia.myerp.common.StringUtil.isBlankOrNull(licenseCode)) {
				String code = null;
				if (license.exists()) {
					code = readLastLine(license);
				}
				if (com.vellelia.myerp.common.StringUtil.isBlankOrNull(code)) {
					// A shared base file in the server path is tried when the per-port file gives
					// no code.
					java.io.File base = new java.io.File(com.vellelia.myerp.mid.cache.SPM.getServerPath() + java.io.File.separator + EncodingUtil2.decodeBigString("3489552420725090659"));
					if (base.exists()) {
						code = readLastLine(base);
					}
					if (com.vellelia.myerp.common.StringUtil.isBlankOrNull(code)) {
						// With no code anywhere, a request file holding machine and service
						// details is written over the per-port license path. Its content ends in
						// "\n\n", so its last line is empty, and later calls come back here until
						// a code line is appended.
						String cpuInfo = EncodingUtil2.decodeBigString("1199044838464428400261640757505278410780779163370580683066") + ((String)MachineCode2.getMacAddresses().get(0)) + "\n";
						String catchKey = EncodingUtil2.decodeBigString("4683438383984153288297962022328435080704609932389853498") + serviceName + ":" + serverPort + "-" + dsn + "\n";
						StringBuffer buffer = new StringBuffer();
						buffer.append(cpuInfo);
						buffer.append(catchKey);
						buffer.append("\n\n");
						com.vellelia.myerp.common.io.FileUtil.String2File(buffer.toString(), license);
						return 0;
					}
				}
				licenseCode = EncodingUtil2.bigIntegerToString(ModPowCipher6.modPow(new java.math.BigInteger(code)));
				int pos = licenseCode.indexOf("-");
				if (pos < 0) {
					throw MachineCode2.dongleError();
				}
				licenseType = licenseCode.substring(0, pos);
			}
			// Used only to build the error messages below.
			final String codeDetail = "=s=" + licenseCode + "--";
			if (com.vellelia.myerp.common.StringUtil.isBlankOrNull(licenseType)) {
				throw MachineCode2.decryptError("::" + codeDetail);
			} else {
				// U licenses only need the server name somewhere in the code. They skip the
				// machine and date checks.
				if (licenseType.startsWith("U")) {
					String uuid = context.getServerName();
					if (licenseCode.contains(uuid)) {
						return parseLicenseLevel(licenseType);
					} else {
						throw MachineCode2.decryptError(uuid);
					}
				}
				// Uses the first reported MAC address, so an empty address list throws here.
				String machineCode = (String)MachineCode2.getMacAddresses().get(0);
				String infoReal = "machinecode:" + machineCode + "-others:" + MachineCode2.getCpuInfo();
				// The date check applies to types D, Y, E and G, not U.
				checkValidDate();
				
				// D and Y must begin with type and machine code, and Y must also end in "-Yigo". E
				// adds service, port and data source. For type E010, MAC AA, service svc, port
				// 8080 and data source db, the required prefix is "E010-AA-svc-8080-db-".
				if (licenseType.startsWith("D")) {
					String codeMiss = codeDetail + licenseType + "-" + machineCode + "-";
					if (!licenseCode.startsWith(licenseType + "-" + machineCode + "-")) {
						throw MachineCode2.decryptError(infoReal + "::" + codeMiss);
					}
				} else if (licenseType.startsWith("Y")) {
					if (!licenseCode.endsWith("-Yigo")) {
						throw MachineCode2.configMismatchError("not Y");
					}

					String codeMiss = codeDetail + licenseType + "-" + machineCode + "-";
					if (!licenseCode.startsWith(licenseType + "-" + machineCode + "-")) {
						throw MachineCode2.decryptError(infoReal + "::" + codeMiss);
					}
				} else if (licenseType.startsWith("E")) {
					String codeMiss = codeDetail + licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-";
					if (!licenseCode.startsWith(licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-")) {
						throw MachineCode2.decryptError(infoReal + "::" + codeMiss);
					}
				} else if (licenseType.startsWith("G")) {
					// G also binds a hash of the TableKeys line from the license file, then checks
					// those keys against the bill metadata.
					String tableKeys = readTableKeys(license);
					String tableHash = EncodingUtil2.converGMAC(tableKeys);
					String codeMiss = codeDetail + licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + tableHash + "-";
					if (!licenseCode.startsWith(licenseType + "-" + machineCode + "-" + serviceName + "-" + serverPort + "-" + dsn + "-" + tableHash + "-")) {
						throw MachineCode2.decryptError(infoReal + "::" + codeMiss);
					}
					checkTableKeys(context, tableKeys);
				} else {
					// A type whose first letter is not U, D, Y, E or G is rejected.
					throw MachineCode2.decryptError("not find.");
				}
			}

			return parseLicenseLevel(licenseType);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Counts dictionary and bill tables whose key is not listed as ";Key;" in the table key
	 * string. Up to 10 missing keys are tolerated, and the eleventh throws with the missing keys
	 * joined by commas.
	 */
	private static void checkTableKeys(com.vellelia.myerp.mid.BillMidLib.MBillContext p_context, String p_tableKeys) {
		try {
			int needKeyCount = 0;
			String needKeyList = "";
			for (com.vellelia.myerp.billmeta.BillMetaTable metaTable : p_context.getBillMetaData().MetaTables.values()) {
				if (metaTable.TableType == com.vellelia.myerp.billmeta.EBillTableType.ebttDictionary || metaTable.TableType == com.vellelia.myerp.billmeta.EBillTableType.ebttBill) {
					if (com.vellelia.myerp.common.StringUtil.instr(p_tableKeys, ";" + metaTable.Key + ";") == -1) {
						needKeyCount++;
						needKeyList = needKeyList + metaTable.Key + ",";
					}
				}
			}
			if (needKeyCount > 10) {
				throw MachineCode2.licenseFormatError(needKeyList);
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	// 获取最后一行数据
	public static String readLastLine(java.io.File p_file) {
		// An empty file returns "". The reader is closed in finally even when reading fails.
		try {
			java.io.BufferedReader txtio = null;
			try {
				txtio = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(p_file), "UTF8"));
				String last = "";
				String line;
				while ((line = txtio.readLine()) != null) {
					last = line;
				}
				return last;

			} finally {
				if (txtio != null) {
					txtio.close();
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Uses the first line that starts with the TableKeys prefix and returns "" when there is none,
	 * which then feeds the hash and makes checkTableKeys count every table as missing.
	 */
	private static String readTableKeys(java.io.File p_file) throws java.io.IOException {
		java.io.BufferedReader txtio = null;
		try {
			txtio = new java.io.BufferedReader(new java.io.InputStreamReader(new java.io.FileInputStream(p_file), "UTF8"));
			String line;
			while ((line = txtio.readLine()) != null) {
				if (line.startsWith("TableKeys(TableKeys):")) {
					return com.vellelia.myerp.common.StringUtil.mid(line, "TableKeys(TableKeys):".length(), line.length() - "TableKeys(TableKeys):".length());
				}
			}
			return "";
		} finally {
			if (txtio != null) {
				txtio.close();
			}
		}
	}

	// Rethrows any throwable, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The RuntimeException return type lets callers write "throw sneakyThrow(e)" so the
		// compiler sees the path end. The method itself never returns normally.
		throw (T) thrown;
	}
}
