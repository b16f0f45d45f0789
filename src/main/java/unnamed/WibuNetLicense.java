/*
 * Wraps the WibuKey Java API for a network dongle: finding servers, listing boxes on ports,
 * opening access and sessions, and reading a paged data block that is then decrypted in place.
 * openSession and accessApplication turn a zero handle from the API into -1. closeSession and
 * releaseSession hand their handles back to the API. The server name is kept in a static field
 * after the first successful lookup. Failed enumeration, listing, reading and decryption calls
 * throw BKError.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBACCESS;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBBOXLIST;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;

import java.util.Vector;

public final class WibuNetLicense
{
	private static String serverName;
	WibuNetLicense()
	{
	}

	/**
	 * Port names come back as one '|'-separated string. Each port is listed first with room for
	 * ten serials. If more than one box is reported, the array is resized to the exact count and
	 * the port is listed again. Every box becomes a pair of port name and serial, and the excluded
	 * box is dropped.
	 */
	public static Vector listDevices(long network)
	{
		StringBuffer portNames = new StringBuffer();

		if (WkJavaApi.WkbEnumPorts2(network, 0x100, portNames, 0) == 0)
		{
			throw new BKError("请连接网络加密狗");
		}

		Vector deviceList = new Vector();
		Vector ports = new Vector();
		Vector devices = splitTokens(portNames, "|");

		for (int i = 0; i < devices.size(); ++i)
		{
			WKBBOXLIST pBoxlist = new WKBBOXLIST();
			pBoxlist.awkbsr = new WkJavaApi.WKBSERIAL[10];
			pBoxlist.awkbsr[0] = new WkJavaApi.WKBSERIAL();

			if (WkJavaApi.WkbListPort2(network, 0x100, devices.elementAt(i).toString(), pBoxlist, 0) == 0)
			{
				throw new BKError("请连接网络加密狗");
			}

			if (pBoxlist.cBox > 0)
			{
				if (pBoxlist.cBox > 1)
				{
					short cArray = pBoxlist.cBox;
					pBoxlist.awkbsr = new WkJavaApi.WKBSERIAL[cArray];

					for (int j = 0; j < cArray; ++j)
					{
						pBoxlist.awkbsr[j] = new WkJavaApi.WKBSERIAL();
					}

					if (WkJavaApi.WkbListPort2(network, 0x100, devices.elementAt(i).toString(), pBoxlist, 0) == 0)
					{
						throw new BKError("请连接网络加密狗");
					}

					for (int j = 0; j < cArray; ++j)
					{
						WKBSERIAL serial = pBoxlist.awkbsr[j];
						ObjectPair11 port = new ObjectPair11();
						port.first = devices.get(i);
						port.second = serial;

						if (!isFilteredDevice(port))
						{
							ports.add(port);
						}
					}
				}
				else
				{
					WkJavaApi.WKBSERIAL serial = pBoxlist.awkbsr[0];
					ObjectPair11 port = new ObjectPair11();
					port.first = devices.get(i);
					port.second = serial;

					if (!isFilteredDevice(port))
					{
						ports.add(port);
					}
				}
			}
		}

		return ports;
	}

	// excludes the box whose "mask-serial" matches the fixed value
	private static boolean isFilteredDevice(ObjectPair11 port)
	{
		// The key is the mask, a hyphen, then the serial, so mask 3 with serial 42 gives "3-42".
		ObjectPair11 localPort = port;
		StringBuffer boxName = new StringBuffer();
		boxName.append(((WKBSERIAL) localPort.second).usMask);
		boxName.append("-");
		boxName.append(((WKBSERIAL) localPort.second).ulSerial);

		if ("10-10431250".equalsIgnoreCase(boxName.toString()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * An empty buffer gives an empty vector. The loop stops once i passes the last delimiter, and
	 * the tail is added after it, so "a|b|c" yields "a", "b", then "c".
	 */
	private static Vector splitTokens(StringBuffer tokens, String delim)
	{
		Vector temp = new Vector();
		String szString = tokens.toString();

		if (szString.length() > 0)
		{
			if (szString.indexOf(delim) == -1)
			{
				temp.add(szString.toString());
			}
			else
			{
				int i = 0;
				int pos = szString.indexOf(delim);

				while (szString.lastIndexOf(delim) > i)
				{
					temp.add(szString.substring(i, pos));
					i = pos + 1;
					pos = szString.indexOf(delim, i);
				}

				temp.add(szString.substring(i, szString.length()));
			}
		}

		return temp;
	}

	public static long openSession(long network)
	{
		// A zero handle becomes -1, so callers must test for -1, not zero.
		long session = WkJavaApi.WkbOpen2(network, 7L, null, 251357L, 0L, null);

		if (0L == session)
		{
			return -1L;
		}
		else
		{
			return session;
		}
	}

	public static byte[] readDecryptedData(long session, long appSession, String filterBoxSN, Object devselect)
	{
		WKBEXTMEM pExtmem = new WKBEXTMEM();
		pExtmem.fsCtrl = 1;
		pExtmem.abSignature[0] = (byte) 231;
		pExtmem.abSignature[1] = (byte) 113;
		pExtmem.abSignature[2] = (byte) 200;
		pExtmem.abSignature[3] = (byte) 25;
		pExtmem.abSignature[4] = (byte) 226;
		pExtmem.abSignature[5] = (byte) 12;
		pExtmem.abSignature[6] = (byte) 130;
		pExtmem.abSignature[7] = (byte) 47;
		pExtmem.iPage = 0;

		if (0L == WkJavaApi.WkbListBox2(session, 0L, filterBoxSN, (WKBSERIAL) devselect, pExtmem))
		{
			throw new BKError("读取网络加密狗时失败");
		}

		// the first page starts with the big-endian data length; the data follows in 32-byte pages
		int size = readBigEndianInt(pExtmem.abData);
		byte[] data0 = new byte[size];
		// c is the length of the last partial page and d the number of full pages; the increment
		// and decrement of d below cancel out. Page 0 holds only the length, so for size 70 this
		// gives d=2 and c=6: pages 1 and 2 fill 64 bytes and page 3 supplies the last 6. A size of
		// 0 reads no pages.
		int c = size % 32;
		int d = size / 32;

		if (c > 0)
		{
			d += 1;
		}

		int x = 0;

		if (c > 0)
		{
			d -= 1;
		}

		for (int i = 0; i < d; ++i)
		{
			pExtmem.iPage += 1;

			if (0L == WkJavaApi.WkbListBox2(session, 0L, filterBoxSN, (WkJavaApi.WKBSERIAL) devselect, pExtmem))
			{
				throw new BKError("读取网络加密狗时失败");
			}

			for (int j = 0; j < 32; ++j, ++x)
			{
				data0[x] = pExtmem.abData[j];
			}
		}

		if (c > 0)
		{
			pExtmem.iPage += 1;

			if (0L == WkJavaApi.WkbListBox2(session, 0L, filterBoxSN, (WKBSERIAL) devselect, pExtmem))
			{
				throw new BKError("读取网络加密狗时失败");
			}

			for (int i = 0; i < c; ++i, ++x)
			{
				data0[x] = pExtmem.abData[i];
			}
		}

		// This same-sized copy is what WkbCrypt2 decrypts in place and what the method returns.
		byte[] data = new byte[size];

		for (int i = 0; i < size; ++i)
		{
			data[i] = data0[i];
		}

		WKBAREA wkbArea = new WKBAREA();
		wkbArea.flCtrl = 0x101;
		wkbArea.flSelCtrl = 256;
		wkbArea.ulSelectCode = 1;
		wkbArea.pvCtrl = null;

		if (WkJavaApi.WkbCrypt2(appSession, 0x100, data, wkbArea, new WkJavaApi.pInt()) == 0)
		{
			throw new BKError("解密网络加狗数据时失败");
		}
		else
		{
			return data;
		}
	}

	/**
	 * Reads the first four bytes as big-endian. Masking with 0xFF stops sign extension, so bytes
	 * 0, 0, 1, 2 give 258.
	 */
	private static int readBigEndianInt(byte[] data)
	{
		int retData = 0;
		int i = 0;

		while (i < 4)
		{
			retData <<= 8;
			retData |= (int) data[i] & 0xFF;
			++i;
		}

		return retData;
	}

	public static void closeSession(long network)
	{
		WkJavaApi.WkbClose2(network);
	}

	public static String getServerName()
	{
		// If the enumeration succeeds but yields no names, null is returned, and the next call
		// enumerates again.
		if (WibuNetLicense.serverName != null)
		{
			return serverName;
		}
		else
		{
			StringBuffer buf = new StringBuffer();

			if (0 == WkJavaApi.WkbEnumServers2(0x0, buf, 0))
			{
				throw new BKError("请连接网络加密狗");
			}

			Vector names = splitTokens(buf, "|");

			if (names != null && !names.isEmpty())
			{
				WibuNetLicense.serverName = names.get(0).toString();
			}

			return serverName;
		}
	}

	public static long accessApplication(String appSymbol)
	{
		new WkJavaApi();
		WKBACCESS pWbaccess = new WKBACCESS();
		pWbaccess.flCtrl = 0x100;
		pWbaccess.flStdCtrl = 0x100;
		pWbaccess.lFirmCode = 251357;
		pWbaccess.lUserCode = 0L;
		pWbaccess.idNetUser = 65535;
		pWbaccess.pszAppName = new StringBuffer(appSymbol);
		// A zero connection is reported as -1, like openSession.
		long connection = WkJavaApi.WkbAccess2(0x102, pWbaccess);

		if (0L == connection)
		{
			return -1L;
		}
		else
		{
			return connection;
		}
	}

	public static void releaseSession(long connection)
	{
		WkJavaApi.WkbRelease2(connection);
	}
}
