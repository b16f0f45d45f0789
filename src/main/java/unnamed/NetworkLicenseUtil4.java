/*
 * Wraps WkJavaApi calls to find a network license key server, list the key boxes on its ports,
 * obtain a handle, and read and decrypt a length-prefixed memory area of a box. getServerName
 * keeps the first server name in a static field, so the enumeration runs only until a name has
 * been found. readEncryptedData needs a handle from openSession or accessApp for its final decrypt
 * step, and a WKBSERIAL such as the second element of a listLicenseEntries pair. Failed
 * enumeration, read or decrypt calls throw BKError, while a failed handle request returns -1.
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
 * 网络加密狗工具类，主要用来获取网络加密狗信息
 * 
 */
public final class NetworkLicenseUtil4 {
	
	/**
	 * Shared by all callers; stays null until a server enumeration yields at least one token.
	 */
	private static String serverName = null;//加密狗服务名称
	NetworkLicenseUtil4() {
		
	}

	/**
	 * Returns ObjectPair24 entries with the port string as first and a box WKBSERIAL as second,
	 * one per box on each port, minus excluded boxes; ports reporting zero boxes add nothing, and
	 * a zero port count or a failed list call throws BKError.
	 */
	public static Vector listLicenseEntries(long ip) {
		StringBuffer buffer = new StringBuffer();
		int i = WkJavaApi.WkbEnumPorts2(ip, 256L, buffer, 0);
		if (0 == i) {
			throw new BKError("请连接网络加密狗");
		}

		Vector vector = new Vector();
		Vector vector1 = new Vector();
		Vector vector2 = splitTokens(buffer, "|");
		for (int j = 0; j < vector2.size(); j++) {
			WKBBOXLIST wkbboxlist = new WKBBOXLIST();
			// The first listing needs only slot 0 filled, which is enough to learn cBox and, for a
			// single box, its serial.
			wkbboxlist.awkbsr = new WKBSERIAL[10];
			wkbboxlist.awkbsr[0] = new WKBSERIAL();
			if (0 == WkJavaApi.WkbListPort2(ip, 256L, vector2.elementAt(j).toString(), wkbboxlist, 0)) {
				throw new BKError("请连接网络加密狗");
			}

			if (wkbboxlist.cBox > 0) {
				// With several boxes the array is rebuilt with exactly cBox filled slots and the
				// port listed again, so every serial gets filled in.
				if (wkbboxlist.cBox > 1) {
					short byte0 = wkbboxlist.cBox;
					wkbboxlist.awkbsr = new WKBSERIAL[byte0];
					for (int l = 0; l < byte0; l++) {
						wkbboxlist.awkbsr[l] = new WKBSERIAL();
					}

					if (0 == WkJavaApi.WkbListPort2(ip, 256L, vector2.elementAt(j).toString(), wkbboxlist, 0)) {
						throw new BKError("请连接网络加密狗");
					}
					for (int k = 0; k < byte0; k++) {
						ObjectPair24 pair = new ObjectPair24();
						pair.first = vector2.get(j);
						pair.second = wkbboxlist.awkbsr[k];
						if(!isExcludedEntry(pair)){
							vector.add(pair);
						}
					}

				} else {
					ObjectPair24 pair = new ObjectPair24();
					pair.first = vector2.get(j);
					pair.second = wkbboxlist.awkbsr[0];
					if(!isExcludedEntry(pair)){
						vector.add(pair);
					}
				}
			}
		}

		return vector;
	}
	
	/**
	 * 过滤dog，如不过滤返回false
	 * @param entry
	 */
	private static boolean isExcludedEntry(ObjectPair24 entry){
		// Builds the id as "usMask-ulSerial" and compares it case-insensitively with a fixed
		// one-entry list; a second that is not a WKBSERIAL throws ClassCastException.
		ObjectPair24 pair = entry;
		StringBuffer dogId = new StringBuffer();
		dogId.append(((WKBSERIAL) (pair.second)).usMask);
		dogId.append("-");
		dogId.append(((WKBSERIAL) (pair.second)).ulSerial);
		String[] exculdeArray = new String[]{"10-10431250"};
		for(String exculd: exculdeArray){
			if (exculd.equalsIgnoreCase(dogId.toString())) return true;
		}
		return false;
	}
	
	/**
	 * Empty input gives an empty vector and input without the delimiter gives one token. Example
	 * "A|B|C": the loop adds "A" (i=2), then "B" (i=4), stops because lastIndexOf 3 is not above
	 * 4, and the final step adds "C".
	 */
	private static Vector splitTokens(StringBuffer stringbuffer, String delimiter) {
		Vector vector = new Vector();
		String buffer = stringbuffer.toString();
		if (buffer.length() > 0) {
			if (buffer.indexOf(delimiter) == -1)
				vector.add(buffer.toString());
			else {
				int i = 0;
				for (int j = buffer.indexOf(delimiter); buffer.lastIndexOf(delimiter) > i; j = buffer.indexOf(delimiter, i)) {
					vector.add(buffer.substring(i, j));
					i = j + 1;
				}

				vector.add(buffer.substring(i, buffer.length()));
			}
		}
		return vector;
	}
	public static long openSession(long ip){
		// WkbOpen2 signals failure with 0, which is turned into -1, so callers must test for -1.
		long accessHandle = WkJavaApi.WkbOpen2(ip, 7L, null, 251357L, 0L, null);		
		if (0L == accessHandle) {
			return -1;
		}
		return accessHandle;
	}
	/**
	 * Page 0 of the box memory supplies only the 4-byte big-endian length; the payload starts at
	 * page 1, and iPage is advanced before each further read.
	 */
	public static byte[] readEncryptedData(long ip,long accessHandle, String serverAddress, Object wkbserial){
		WKBEXTMEM wkbextmem = new WKBEXTMEM();
		wkbextmem.fsCtrl = 1;
		wkbextmem.abSignature[0] = (byte)0xe7;
		wkbextmem.abSignature[1] = (byte)0x71;
		wkbextmem.abSignature[2] = (byte)0xc8;
		wkbextmem.abSignature[3] = (byte)0x19;
		wkbextmem.abSignature[4] = (byte)0xe2;
		wkbextmem.abSignature[5] = (byte)0xc;
		wkbextmem.abSignature[6] = (byte)0x82;
		wkbextmem.abSignature[7] = (byte)0x2f;
		wkbextmem.iPage = 0;
		if (0 == WkJavaApi.WkbListBox2(ip, 0L, serverAddress, (WKBSERIAL)wkbserial,
				wkbextmem)) {
			throw new BKError("读取网络加密狗时失败");
		}
		// 第一页的前4个字节是数据长度，数据按每页32字节读取
		int i = readBigEndianInt(wkbextmem.abData);
		byte[] byteRes = new byte[i];
		// Example: length 70 gives k=6 and n=2, so pages 1 and 2 fill bytes 0–63 and page 3
		// supplies bytes 64–69; length 64 gives k=0, n=2 and no partial read. Length 0 reads no
		// payload pages.
		int k = i % 32;
		int j = i / 32;
		if(k > 0)
			j += 1;
		int n = 0;
		if(k > 0) {
			n = j - 1;
		} else {
			n = j;
		}
		for(int l = 0; l < n; l++){
			wkbextmem.iPage++;
			if (0 == WkJavaApi.WkbListBox2(ip, 0L, serverAddress, (WKBSERIAL)wkbserial,
					wkbextmem)) {
				throw new BKError("读取网络加密狗时失败");
			}
			for(int m = 0 ; m < 32 ; m++ ){
				byteRes[l * 32 + m] = wkbextmem.abData[m];
			}
		}
		if(k > 0){
			wkbextmem.iPage++;
			if (0 == WkJavaApi.WkbListBox2(ip, 0L, serverAddress, (WKBSERIAL)wkbserial,
					wkbextmem)) {
				throw new BKError("读取网络加密狗时失败");
			}
			for(int l = 0 ; l < k ; l++){
				byteRes[n * 32 + l] = wkbextmem.abData[l];
			}
		}
		// rb is the array passed to WkbCrypt2 and returned, so whatever that call writes into it
		// is the result.
		byte[] rb = new byte[i];
		for(int l = 0 ; l < rb.length ; l++){
			rb[l] = byteRes[l];
		}
		WKBAREA wkbarea = new WKBAREA();
        wkbarea.flCtrl = 257L;
        wkbarea.flSelCtrl = 256L;
        wkbarea.ulSelectCode = 1L;
        wkbarea.pvCtrl = null;
        pInt pbreakpoint = new pInt();
        // WkbCrypt2 returns nonzero on success.
        boolean flag = (WkJavaApi.WkbCrypt2(accessHandle, 256L, rb, wkbarea, pbreakpoint) != 0);
        if(!flag){
        	throw new BKError("解密网络加狗数据时失败");
        }
        return rb;
	}
	
	/**
	 * Combines b[0..3] most significant first, masking each byte to 0–255 so negative bytes do not
	 * sign-extend; {0,0,1,2} gives 258.
	 */
	private static int readBigEndianInt(byte b[]) {
		int j = 0;
		int i = 0;
		for (int k = 0; k < 4; k++) {
			j = j << 8 | b[k + i] & 0xff;
			
		}
		return j;
	}
	
	public static void closeSession(long accessHandle){
		WkJavaApi.WkbClose2(accessHandle);
	}
	
	/**
	 * A null result means no server token was found, and the next call enumerates again.
	 */
	public static String getServerName(){
		if(serverName != null) {
			return serverName;
		}
		StringBuffer buffer = new StringBuffer();
		int i = WkJavaApi.WkbEnumServers2(0L, buffer, 0);
		if (0 == i) {
			throw new BKError("请连接网络加密狗");
		}
		Vector vector = splitTokens(buffer, "|");
		if(vector != null && !vector.isEmpty()){
			serverName = vector.get(0).toString();
		}
		return serverName;
	}
	
	/**
	 * Requests access with ctx as the application name; a 0 handle from WkbAccess2 becomes -1.
	 */
	public static long accessApp(String ctx) {
		WkJavaApi wkjavaapi = new WkJavaApi();
		WKBACCESS wkbaccess = new WKBACCESS();
		wkbaccess.flCtrl = 256L;
		wkbaccess.flStdCtrl = 256L;
		wkbaccess.lFirmCode = 251357L;
		wkbaccess.lUserCode = 0x0L;
		wkbaccess.idNetUser = 65535;
		wkbaccess.pszAppName = new StringBuffer(ctx);
		long accessHandle = WkJavaApi.WkbAccess2(258L, wkbaccess);
		if (0 == accessHandle) {
			return -1;
		}
		return accessHandle;
	}
	
	public static void releaseSession(long accessHandle){
		WkJavaApi.WkbRelease2(accessHandle);
	}

}
