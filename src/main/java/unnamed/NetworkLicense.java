/*
 * Finds network license dongles through the WkJavaApi calls and reads their data.
 * listNetworkLicenses enumerates servers, lists the boxes on each one and pairs each server name
 * with a box serial in ObjectPair10, skipping one blocked serial. accessLicense, openSession and
 * readEncryptedBlob return or use handles that releaseSession and closeSession later free. Every
 * listing or read failure throws BKError, while failed access or open calls return -1.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBACCESS;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBBOXLIST;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

/**
 * 该类主要是寻找网络加密锁
 * 
 */
public final class NetworkLicense
{
	NetworkLicense()
	{

	}
	
	/**
	 * 获取网络加密锁列表
	 */
	public static Vector listNetworkLicenses(long server)
	{
		Vector licenseVect;
		// 获取网络加密狗的服务器列表，这是“|”分隔后的
		StringBuffer serverList = new StringBuffer();
		if (com.wibu.WkJavaApi.WkbEnumPorts2(server, 256L, serverList, 0) == 0)
		{
			throw new BKError("请连接网络加密狗");
		}
		licenseVect = new Vector();
		int iSlotNo;
		// 获取网络加密狗的列表
		java.util.Vector vectServerName = new java.util.Vector();
		// The server list arrives as one '|'-joined string; an empty string yields no servers, and
		// the loop then returns an empty vector.
		vectServerName = splitList(serverList, "|");

		ObjectPair10 portlist;
		for (int i = 0; i < vectServerName.size(); i++)
		{
			WKBBOXLIST bbox = new WKBBOXLIST();
			// The first probe allocates room for ten serials but fills only slot 0; it is mainly
			// used to learn cBox, and slot 0 is read directly only when exactly one box is
			// present.
			bbox.awkbsr = new WKBSERIAL[10];
			bbox.awkbsr[0] = new WKBSERIAL();
			if (com.wibu.WkJavaApi.WkbListPort2(server, 256L, vectServerName.elementAt(i)
					.toString(), bbox, 0) == 0)
			{
				throw new BKError("请连接网络加密狗");
			}
			if (bbox.cBox > 0)
			{
				// With more than one box, the array is rebuilt to exactly cBox entries and the
				// port is listed a second time so that every slot is filled.
				if (bbox.cBox > 1)
				{
					short cBoxes = bbox.cBox;
					bbox.awkbsr = new WKBSERIAL[cBoxes];
					for (iSlotNo = 0; iSlotNo < cBoxes; iSlotNo++)
					{
						bbox.awkbsr[iSlotNo] = new WKBSERIAL();
					}
					if (com.wibu.WkJavaApi.WkbListPort2(server, 256L, vectServerName
							.elementAt(i).toString(), bbox, 0) == 0)
					{
						throw new BKError("请连接网络加密狗");
					}
					for (iSlotNo = 0; iSlotNo < cBoxes; iSlotNo++)
					{
						portlist = new ObjectPair10();
						portlist.first = vectServerName.get(i);
						portlist.second = bbox.awkbsr[iSlotNo];
						// 过滤掉特定的LICENSE
						if (!isBlockedSerial(portlist))
						{
							licenseVect.add(portlist);
						}
					}
				}
				else
				{
					portlist = new ObjectPair10();
					portlist.first = vectServerName.get(i);
					portlist.second = bbox.awkbsr[0];
					// 过滤掉特定的LICENSE
					if (!isBlockedSerial(portlist))
					{
						licenseVect.add(portlist);
					}
				}
			}
		}
		return licenseVect;
	}

	// license需要屏蔽掉
	private final static String BLOCKED_SERIAL = "10-10431250";

	// 检查license是否需要屏蔽掉
	private static boolean isBlockedSerial(ObjectPair10 pair)
	{
		// The key has the form "usMask-ulSerial" and is compared case-insensitively with
		// BLOCKED_SERIAL; a match keeps the pair out of the result.
		StringBuffer sbl = new StringBuffer();
		sbl.append(((WKBSERIAL) pair.second).usMask);
		sbl.append("-");
		sbl.append(((WKBSERIAL) pair.second).ulSerial);
		if (BLOCKED_SERIAL.equalsIgnoreCase(sbl.toString()))
		{
			return true;
		}
		return false;
	}

	private static java.util.Vector splitList(StringBuffer buffer, String splitStr)
	{
		java.util.Vector vnames = new java.util.Vector();
		String str = buffer.toString();
		if (str.length() > 0)
		{
			if (str.indexOf(splitStr) == -1)
			{
				vnames.add(str.toString());
			}
			else
			{
				int start = 0;
				int end = str.indexOf(splitStr);
				// Example "a|b|c": the loop adds "a" and then "b", stops once start (4) passes the
				// last separator (3), and the tail adds "c". A trailing separator, as in "a|",
				// adds an empty last entry. The step start = end + 1 only works for a
				// one-character separator.
				while (str.lastIndexOf(splitStr) > start)
				{
					vnames.add(str.substring(start, end));
					start = end + 1;
					end = str.indexOf(splitStr, start);
				}
				vnames.add(str.substring(start, str.length()));
			}
		}
		return vnames;
	}

	// 打开加密锁会话，失败时返回-1
	public static long openSession(long lLicense)
	{
		// A returned handle of 0 is mapped to -1, so callers must test for -1 and not for 0.
		long s = com.wibu.WkJavaApi.WkbOpen2(lLicense, 7L, null,
				251357L, (long) 0, null);
		if (0 == s)
		{
			return -1;
		}
		else
		{
			return s;
		}
	}

	// 读取License数据并解密后返回
	public static byte[] readEncryptedBlob(long binderId, long sessionId, String fileName, Object page)
	{
		long flCtrl;
		int iLen;
		int iMax;

		WKBEXTMEM bm = new WKBEXTMEM();
		bm.fsCtrl = 1;
		bm.abSignature[0] = (byte) 0x00;
		bm.abSignature[1] = (byte) 0x00;
		bm.abSignature[2] = (byte) 0x00;
		bm.abSignature[3] = (byte) 0x00;
		bm.abSignature[4] = (byte) 0x00;
		bm.abSignature[5] = (byte) 0x00;
		bm.abSignature[6] = (byte) 0x00;
		bm.abSignature[7] = (byte) 0x00;
		bm.iPage = 0;
		// Page 0 is read first; the first four bytes of its data hold the total payload length.
		flCtrl = com.wibu.WkJavaApi.WkbListBox2(binderId, 0, fileName, (WKBSERIAL) page, bm);
		if (0 == flCtrl)
		{
			throw new BKError("读取网络加密狗时失败");
		}

		// 从第一扇区读出长度
		iMax = readBigEndianInt(bm.abData);

		byte[] tempResult = new byte[iMax];
		int iResidue, iRangeCount, j = 0;
		iResidue = 0;
		// The payload is split into 32-byte pages starting at page 1. For example, iMax = 70 gives
		// 2 full pages (iLen = 2) plus a residue of 6, which is read from page 3.
		iRangeCount = iMax / 32;
		iResidue = iMax % 32;
		if (iResidue > 0)
		{
			iRangeCount++;
		}
		if (iResidue > 0)
		{
			iLen = iRangeCount - 1;
		}
		else
		{
			iLen = iRangeCount;
		}
		for (int iBlockNo = 0; iBlockNo < iLen; iBlockNo++)
		{
			bm.iPage++;
			flCtrl = com.wibu.WkJavaApi.WkbListBox2(binderId, 0, fileName, (WKBSERIAL) page, bm);
			if (0 == flCtrl)
			{
				throw new BKError("读取网络加密狗时失败");
			}
			for (int i = 0; i < 32; i++)
			{
				tempResult[j] = bm.abData[i];
				j++;
			}
		}
		if (iResidue > 0)
		{
			bm.iPage++;
			flCtrl = com.wibu.WkJavaApi.WkbListBox2(binderId, 0, fileName, (WKBSERIAL) page, bm);
			if (0 == flCtrl)
			{
				throw new BKError("读取网络加密狗时失败");
			}
			for (int i = 0; i < iResidue; i++)
			{
				tempResult[j] = bm.abData[i];
				j++;
			}
		}
		byte[] result = new byte[iMax];
		for (int i = 0; i < iMax; i++)
		{
			result[i] = tempResult[i];
		}

		// 解密License数据
		WKBAREA ba = new WKBAREA();
		ba.flCtrl = 257L;
		ba.flSelCtrl = 256L;
		ba.ulSelectCode = 1L;
		ba.pvCtrl = null;
		// The array handed to WkbCrypt2 is the same one that is returned; a result of 0 throws
		// BKError instead of returning the data.
		int deCodeValue = com.wibu.WkJavaApi.WkbCrypt2(sessionId, 256L, result, ba, new pInt());
		if(0 == deCodeValue)
		{
			throw new BKError("解密网络加狗数据时失败");
		}
		
		return result;
	}

	private static int readBigEndianInt(byte[] ss)
	{
		int ret = 0;
		for (int i = 0; i < 4; i++)
		{
			// java的byte是有符号的，转成int时需要与0xFF
			ret <<= 8;
			// Masking stops sign extension. For example, bytes 00 00 01 02 give 258.
			ret |= (ss[i] & 0xFF);
		}
		return ret;
	}

	// 关闭当前网络加密锁的会话
	public static void closeSession(long sessionID)
	{
		com.wibu.WkJavaApi.WkbClose2(sessionID);
	}

	/**
	 * Holds the first server found. It stays null when the list is empty, so later calls query the
	 * servers again until one is found.
	 */
	private static String serverName = null;

	public static String getServerName()
	{
		if (serverName != null)
		{
			return serverName;
		}
		// 获取网络加密狗的服务器列表，这是“|”分隔后的
		StringBuffer sbServerName = new StringBuffer();
		if (com.wibu.WkJavaApi.WkbEnumServers2(0, sbServerName, 0) == 0)
		{
			throw new BKError("请连接网络加密狗");
		}
		java.util.Vector vectServerName = new java.util.Vector();
		if ((vectServerName = splitList(sbServerName, "|")) != null && !vectServerName.isEmpty())
		{
			serverName = vectServerName.get(0).toString();
		}
		return serverName;
	}

	// 使用指定的网络加密狗
	public static long accessLicense(String licenseSerial)
	{
		WkJavaApi wa = new WkJavaApi();
		WKBACCESS ba = new WKBACCESS();
		ba.flCtrl = 256L;
		ba.flStdCtrl = 256L;
		ba.lFirmCode = 251357L;
		ba.lUserCode = 0;
		// The caller's serial string is passed as pszAppName; as with openSession, a 0 handle
		// becomes -1.
		ba.idNetUser = 0xFFFF;
		ba.pszAppName = new StringBuffer(licenseSerial);
		long s = wa.WkbAccess2(258L, ba);
		if (0 == s)
		{
			return -1;
		}
		else
		{
			return s;
		}
	}

	// 释放对网络加密狗的访问
	public static void releaseSession(long handle)
	{
		com.wibu.WkJavaApi.WkbRelease2(handle);
	}

}
