/*
 * Reads the last line of yigo.lic in the config bill directory as a decimal number, transforms it
 * with ModPowCipher11.powMod and turns the result into dash-separated text. verifyLicense takes
 * the license level from the text before the first dash. verifyLicense2 requires the text to
 * contain a code built from the total size of the directory's filtered files, then reads the flag
 * for the context's database type. Both store a successful outcome in static fields shared by
 * every instance.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.EnumDBType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.mid.BKMSysBase.SysFileBank;

import java.io.File;
import java.math.BigInteger;

import unnamed.XmlFileFilter3;
import unnamed.ModPowCipher11;

public final class MBillOperation$ConfigCheck extends MBillOperation$MapCheck {
	/**
	 * Once set, verifyLicense2 returns true without rereading, as long as the file still exists.
	 */
	private static boolean flag;
	/**
	 * Any value below -1, including the initial -999, makes verifyLicense read the file.
	 */
	private static int level;

	public MBillOperation$ConfigCheck() {
		super(null);
	}

	@Override
	public final int parseLicenseLevel(final String s) {
		if (s.startsWith("H")) {
			final String level = s.substring(1, 4);
			return MBillOperation$IntStringConvertor.parseBase34(level);
		}
		return 0;
	}

	/**
	 * Returns false when yigo.lic is missing or the size code is absent, and throws when the
	 * license flag for the current database type is false.
	 */
	public final boolean verifyLicense2(final MBillContext context) {
		final File file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
		if (file.exists()) {
			if (MBillOperation$ConfigCheck.flag) {
				return true;
			}
			final String lastLine = this.readLastLine(file);
			// The last line must be a decimal integer; anything else makes new BigInteger throw
			// NumberFormatException.
			final BigInteger bigInteger = new BigInteger(lastLine);
			final BigInteger second = ModPowCipher11.powMod(bigInteger);
			final String checkStr = MBillOperation$IntStringConvertor.bigIntegerToString(second);
			String fileSizeStr = "";
			final File file2 = SysFileBank.getConfigBillDirectory("");
			if (file2 != null && file2.exists()) {
				final File[] listFiles = file2.listFiles(new XmlFileFilter3(this));
				long n = 0L;
				final File[] array = listFiles;
				for (int length = array.length, i = 0; i < length; ++i) {
					final File file3 = array[i];
					if (file3.isFile()) {
						n += file3.length();
					}
				}
				// The summed length of plain files accepted by XmlFileFilter3 becomes hex groups
				// and then base 34, forming the code looked for in the license text.
				fileSizeStr = MBillOperation$IntStringConvertor.toSecurityHex(VariantConvertor.toString(n));
				fileSizeStr = MBillOperation$IntStringConvertor.hexGroupsToBase34(fileSizeStr);
			}
			if (checkStr.contains(fileSizeStr)) {
				final int iDBType = context.getDBType();
				// After splitting on dashes, fields 2 to 6 hold flags for database types 0, 1, 2,
				// 3 and 5; type 2, for instance, reads split[4], and any other type leaves b false
				// and throws.
				final String[] split = checkStr.split("-");
				boolean b = false;
				switch (iDBType) {
					case 0: {
						b = VariantConvertor.toBoolean(split[2]);
						break;
					}
					case 1: {
						b = VariantConvertor.toBoolean(split[3]);
						break;
					}
					case 2: {
						b = VariantConvertor.toBoolean(split[4]);
						break;
					}
					case 3: {
						b = VariantConvertor.toBoolean(split[5]);
						break;
					}
					case 5: {
						b = VariantConvertor.toBoolean(split[6]);
						break;
					}
				}
				if (!b) {
					throw MBillOperation$LicenseUtil.createHashMismatchError(EnumDBType.parse(iDBType).toString());
				}
				// Storing true lets later calls skip the file read and size check.
				return MBillOperation$ConfigCheck.flag = true;
			}
		}
		return false;
	}

	@Override
	public final int verifyLicense(final MBillContext context) {
		// A parsed level of -1 or above is kept, so later calls return it without reading the
		// file.
		if (MBillOperation$ConfigCheck.level < -1) {
			final File file = new File(SysFileBank.getConfigBillDirectory("") + File.separator + "yigo.lic");
			if (!file.exists()) {
				throw MBillOperation$LicenseUtil.createDecodeError("not find config lic.");
			}
			final String lastLine = this.readLastLine(file);
			final BigInteger bigInteger = new BigInteger(lastLine);
			final BigInteger second = ModPowCipher11.powMod(bigInteger);
			final String checkStr = MBillOperation$IntStringConvertor.bigIntegerToString(second);
			final int index = checkStr.indexOf("-");
			// The level lies before the first dash, so text with no dash is rejected.
			if (index < 0) {
				throw MBillOperation$LicenseUtil.createDecodeError("ConfigCheck");
			}
			return MBillOperation$ConfigCheck.level = this.parseLicenseLevel(checkStr.substring(0, index));
		}
		return MBillOperation$ConfigCheck.level;
	}

	static {
		MBillOperation$ConfigCheck.flag = false;
		MBillOperation$ConfigCheck.level = -999;
	}
}
