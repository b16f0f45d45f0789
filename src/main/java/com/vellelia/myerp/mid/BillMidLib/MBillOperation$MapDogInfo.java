/*
 * Holds the fields of a license record and fills them from bytes written with Java object streams.
 * loadFromBytes reads the fields in one fixed order, and two flags decide whether the extra text
 * and the two property maps are present. Reading stops quietly at end of stream, so any fields
 * after that point keep their defaults. equals compares field by field and skips the optional
 * parts whose flags mark them absent. Table and field limit specs are also parsed into maps keyed
 * by upper-case name.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.HashMap;

import lombok.SneakyThrows;
import org.apache.commons.lang.ObjectUtils;

final class MBillOperation$MapDogInfo
{
	@SneakyThrows
	public final boolean loadFromBytes(final byte[] bs) {
		final ByteArrayInputStream byteStream = new ByteArrayInputStream(bs);
		final ObjectInputStream in = new ObjectInputStream(byteStream);
		try {
			vendorName = in.readUTF();
			machineCode = in.readUTF();
			customerName = in.readUTF();
			edition = in.readUTF();
			expireDate = SerializeUtil.readJavaUtilDate(in);
			serverName = in.readUTF();
			dsnName = in.readUTF();
			maxUsers = in.readInt();
			maxConnections = in.readInt();
			hasExtraInfo = in.readBoolean();

			if (hasExtraInfo) {
				extraInfo = in.readUTF();
			}

			licenseVersion = in.readInt();
			hasPropertyMaps = in.readBoolean();

			if (hasPropertyMaps) {
				ownerProperties = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
				tableProperties = SerializeUtil.readObjectHashMapIgnoreCaseI(in);
			}

			allowDesign = in.readBoolean();
			allowExport = in.readBoolean();
			allowPrint = in.readBoolean();
			allowDebug = in.readBoolean();
			serverAddress = in.readUTF();
			maxSessions = in.readInt();
			listenPort = in.readInt();

			// A stored port of 0 is replaced by 38888.
			if (listenPort == 0) {
				listenPort = 38888;
			}

			threadCount = in.readInt();

			// A thread count of zero or less becomes 2.
			if (threadCount <= 0) {
				threadCount = 2;
			}

			keyCode = in.readUTF();
			extraCode = in.readUTF();
			clientLimit = in.readInt();
			allowSystemMonitor = in.readBoolean();
			tableLimitSpec = in.readUTF();
			tableLimits = parseIntMap(tableLimitSpec);
			fieldLimitSpec = in.readUTF();
			fieldLimits = parseIntMap(fieldLimitSpec);
			strictMode = in.readBoolean();
			// One int and one boolean are read and discarded to consume the end of the record.
			in.readInt();
			in.readBoolean();
		} catch (final EOFException e) {
			return true;
		} catch (final IOException e) {
			throw e;
		} finally {
			in.close();
		}
		return true;
	}

	/**
	 * "a:1;B:2" gives {A=1, B=2}, and a blank spec gives null. An entry without ":" throws
	 * ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
	 */
	private static HashMap parseIntMap(final String spec) {
		if (StringUtil.isBlankOrNull(spec)) {
			return null;
		}
		final HashMap r = new HashMap();
		for (final String s : spec.split(";")) {
			final String[] ss = s.split(":");
			r.put(ss[0].toUpperCase(), VariantConvertor.toInt(ss[1]));
		}
		return r;
	}

	@Override
	final public boolean equals(final Object o) {
		if (o == null || !(o instanceof MBillOperation$MapDogInfo)) {
			return false;
		}
		final MBillOperation$MapDogInfo info = (MBillOperation$MapDogInfo) o;
		if (!vendorName.equals(info.vendorName)) {
			return false;
		}
		if (!machineCode.equals(info.machineCode)) {
			return false;
		}
		if (!customerName.equals(info.customerName)) {
			return false;
		}
		if (!edition.equals(info.edition)) {
			return false;
		}
		if (!expireDate.equals(info.expireDate)) {
			return false;
		}
		if (!serverName.equals(info.serverName)) {
			return false;
		}
		if (!dsnName.equals(info.dsnName)) {
			return false;
		}
		if (maxUsers != info.maxUsers) {
			return false;
		}
		if (maxConnections != info.maxConnections) {
			return false;
		}
		if (hasExtraInfo != info.hasExtraInfo) {
			return false;
		}
		if (hasExtraInfo) {
			// 只有在存在值的情况下，才会进行比较
			if (!extraInfo.equals(info.extraInfo)) {
				return false;
			}
		}
		if (licenseVersion != info.licenseVersion) {
			return false;
		}
		if (hasPropertyMaps != info.hasPropertyMaps) {
			return false;
		}

		if (hasPropertyMaps) {
			if (!ObjectUtils.equals(ownerProperties, info.ownerProperties)) {
				return false;
			}
			if (!ObjectUtils.equals(tableProperties, info.tableProperties)) {
				return false;
			}
		}

		if (allowDesign != info.allowDesign) {
			return false;
		}
		if (allowExport != info.allowExport) {
			return false;
		}
		if (allowPrint != info.allowPrint) {
			return false;
		}
		if (allowDebug != info.allowDebug) {
			return false;
		}
		if (!serverAddress.equals(info.serverAddress)) {
			return false;
		}
		if (maxSessions != info.maxSessions) {
			return false;
		}
		if (listenPort != info.listenPort) {
			return false;
		}
		if (threadCount != info.threadCount) {
			return false;
		}
		if (!keyCode.equals(info.keyCode)) {
			return false;
		}
		if (!extraCode.equals(info.extraCode)) {
			return false;
		}
		if (clientLimit != info.clientLimit) {
			return false;
		}
		if (allowSystemMonitor != info.allowSystemMonitor) {
			return false;
		}
		// Compares the raw spec strings rather than the parsed maps.
		if (!tableLimitSpec.equals(info.tableLimitSpec)) {
			return false;
		}
		if (!fieldLimitSpec.equals(info.fieldLimitSpec)) {
			return false;
		}
		if (strictMode != info.strictMode) {
			return false;
		}
		return true;
	}

	String vendorName;

	private String machineCode;
	private String customerName;
	private String edition;
	private Date expireDate;

	private String serverName;
	private String dsnName;
	int maxUsers;

	int maxConnections;
	private boolean hasExtraInfo;

	private String extraInfo;
	private int licenseVersion;
	private boolean hasPropertyMaps;

	private HashMapKeyIgnoreCase ownerProperties;
	private HashMapKeyIgnoreCase tableProperties;

	boolean allowDesign;
	boolean allowExport;
	boolean allowPrint;
	boolean allowDebug;
	boolean allowSystemMonitor;
	private String serverAddress;
	int maxSessions;
	private int listenPort;
	private int threadCount;
	String keyCode;
	/**
	 * This and the defaults below remain when end of stream cuts reading short.
	 */
	String extraCode = "";
	private int clientLimit = 0;

	private boolean strictMode = false;
	/**
	 * Stays null when tableLimitSpec is blank; the same holds for fieldLimits.
	 */
	HashMap tableLimits = null;
	private String tableLimitSpec = "";
	HashMap fieldLimits = null;
	private String fieldLimitSpec = "";
}
