/*
 * Reads and identifies a hardware dongle through the com.wibu WkJavaApi. getDongleId formats the
 * serial held in a ValuePair2 as "mask-serial", and isDongleMatch compares that text with one
 * fixed ID. decryptDongleData reads a length-prefixed block from the dongle's extended memory page
 * by page, then decrypts it in place with WkbCrypt2. splitBuffer cuts text on a separator into a
 * Vector.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class DongleLicenseUtil {
	DongleLicenseUtil() {
	}

	public static boolean isDongleMatch(ValuePair2 value) {
		String s = getDongleId(value);
		// The comparison ignores case and checks against a single fixed mask-serial string.
		if ("10-10431250".equalsIgnoreCase(s)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Empty text gives an empty vector, and text without the separator gives one element. Trace
	 * for "a,b,c" with ",": the first pass adds "a" and sets start to 2, the second adds "b" and
	 * sets start to 4, the loop then stops, and the tail "c" is added.
	 */
	static Vector<String> splitBuffer(StringBuffer buffer, String sep) {
		Vector<String> vector = new Vector<String>();
		String text = buffer.toString();
		if (text.length() > 0)
			if (text.indexOf(sep) == -1) {
				vector.add(text.toString());
			} else {
				int start = 0;

				int i = text.indexOf(sep);
				while (text.lastIndexOf(sep) > start) {
					String k = text.substring(start, i);
					vector.add(k);
					start = i + 1;
					i = text.indexOf(sep, start);
				}

				String s = text.substring(start, text.length());
				vector.add(s);
			}
		return vector;
	}

	public static byte[] decryptDongleData(long pd, String devListPtr, Object serial, boolean bldMsg) {
		// Page 0 is read first. Its first four bytes, read big-endian, give the byte length of the
		// data held on pages 1 onwards.
		WkJavaApi.WKBEXTMEM pvCtrl = new WkJavaApi.WKBEXTMEM();
		pvCtrl.fsCtrl = (short) 1;
		pvCtrl.abSignature[0] = (byte) 0xe7;
		pvCtrl.abSignature[1] = (byte) 0x71;
		pvCtrl.abSignature[2] = (byte) 0xc8;
		pvCtrl.abSignature[3] = (byte) 0x19;
		pvCtrl.abSignature[4] = (byte) 0xe2;
		pvCtrl.abSignature[5] = (byte) 0x0c;
		pvCtrl.abSignature[6] = (byte) 0x82;
		pvCtrl.abSignature[7] = (byte) 0x2f;
		pvCtrl.iPage = 0;

		long ll = WkJavaApi.WkbListBox2(1, 0, devListPtr, (WKBSERIAL) serial, pvCtrl);
		// A zero return from the API call is treated as failure and raised as BKError.
		if (0 == ll) {
			throw new BKError("读取加密狗时失败");
		} else {
			int len = ByteUtil11.readBigEndianInt(pvCtrl.abData, 0);

			byte[] data = new byte[len];

			// Example: a len of 70 gives pages 3, fullPage 2 and rem 6. That is two full 32-byte
			// pages followed by one partial page of 6 bytes.
			int rem = len % 32;
			int pages = len / 32;
			if (rem > 0) {
				pages++;
			}

			int index = 0;

			int fullPage = pages;
			if (rem > 0) {
				fullPage = pages - 1;
			}

			for (int ip = 0; ip < fullPage; ip++) {
				// iPage is advanced before each call, so the first data page read is page 1.
				pvCtrl.iPage++;
				ll = WkJavaApi.WkbListBox2(1, 0, devListPtr, (WKBSERIAL) serial, pvCtrl);
				if (0 == ll) {
					throw new BKError("读取加密狗时失败");
				}

				for (int i = 0; i < 32; i++) {
					data[index] = pvCtrl.abData[i];
					index++;
				}

			}

			if (rem > 0) {
				pvCtrl.iPage++;
				ll = WkJavaApi.WkbListBox2(1, 0, devListPtr, (WKBSERIAL) serial, pvCtrl);
				if (0 == ll) {
					throw new BKError("读取加密狗时失败");
				}

				for (int i = 0; i < rem; i++) {
					data[index] = pvCtrl.abData[i];
					index++;
				}

			}

			byte[] buffer = new byte[len];
			for (int i = 0; i < len; i++) {
				buffer[i] = data[i];
			}

			WkJavaApi.WKBAREA pvControl = new WkJavaApi.WKBAREA();
			pvControl.flCtrl = 257L;
			pvControl.flSelCtrl = 256L;
			pvControl.ulSelectCode = 1L;
			pvControl.pvCtrl = null;
			pInt pMsg = new pInt();

			// WkbCrypt2 works on buffer in place, and the decrypted bytes are returned in that
			// same array.
			long l = WkJavaApi.WkbCrypt2(pd, 256L, buffer, pvControl, pMsg);
			if (0 == l) {
				throw new BKError("解密加狗数据时失败");
			} else {
				return buffer;
			}
		}
	}

	public static String getDongleId(ValuePair2 devInfo) {
		StringBuffer sb = new StringBuffer();
		// devInfo.second must be a WKBSERIAL. The result has the form "usMask-ulSerial", which is
		// what isDongleMatch compares against.
		sb.append(((WKBSERIAL) devInfo.second).usMask);
		sb.append("-");
		sb.append(((WKBSERIAL) devInfo.second).ulSerial);
		return sb.toString();
	}
}
