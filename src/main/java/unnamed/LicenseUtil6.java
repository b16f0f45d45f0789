/*
 * Reads and checks license data on a hardware key through the WkJavaApi binding. isLicenseValid
 * compares the key's serial against one fixed value; serialNumber builds that serial from a mask
 * and a serial number joined by a hyphen. readLicenseData reads a length header from page 0, then
 * the data in 32-byte pages, and passes the bytes to WkbCrypt2. split is a standalone string
 * helper.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;

import java.util.Vector;

/**
 * 加密狗检测
 */
public final class LicenseUtil6 {

	LicenseUtil6() {
	}

	/**
	 * <p>判断给出的handle对应的
	 *            <br/>加密狗里面的许可信息是否符合要求.
	 */
	public static boolean isLicenseValid(ObjectPair16 senlNObjctPaie) {
		// Case is ignored; pSerialObjPair.second must be a WKBSERIAL or serialNumber throws
		// ClassCastException.
		if ("10-10431250".equalsIgnoreCase(serialNumber(senlNObjctPaie))) {
			return true;
		} else {
			return false;
		}


	}


	/**
	 * @param in
	 *            {@link StringBuffer}
	 * @param pSpliter
	 *            {@link String}
	 * @return 分割好的{@link Vector}
	 */
	@SuppressWarnings("unchecked")
	static Vector split(StringBuffer in, String pSpliter) {
		Vector result = new Vector();
		String _in = null;
		int _beginIndex = 0;
		int _cutIndex = 0;

		_in = in.toString();

		// Empty input yields an empty Vector, and input without the splitter yields a single
		// element holding the whole text.
		if (_in.length() > 0) {
			if (_in.indexOf(pSpliter) == -1)
				result.add(_in.toString());
			else {
				_cutIndex = _in.indexOf(pSpliter);

				// Example: "a,b,c" with "," adds "a" (begin 2, cut 3), then "b" (begin 4, cut -1);
				// the loop stops because 3 is not above 4, and "c" is added after it.
				while (_in.lastIndexOf(pSpliter) > _beginIndex) {
					result.add(_in.substring(_beginIndex, _cutIndex));
					// Steps one character past the match, which equals the splitter's length only
					// for a single-character splitter.
					_beginIndex = _cutIndex + 1;
					_cutIndex = _in.indexOf(pSpliter, _beginIndex);
				}

				result.add(_in.substring(_beginIndex, _in.length()));
			}
		}

		return result;
	}


	/**
	 * 读取指定的加密狗的私钥文件数据
	 *
	 * @param hUsb
	 *            加密狗句柄
	 * @param sKeyPassword
	 *            加密狗的密码
	 * @param usbSerialNumObj
	 *            加密狗的序号标识(输入参数)
	 * @return 解密后的私钥文件内容; 失败时抛出 {@link BKError}
	 */
	public static byte[] readLicenseData(long hUsb, String sKeyPassword, Object usbSerialNumObj) {
		/**
		 * 申明读取的加密狗的固化数据的结构
		 */
		WkJavaApi.WKBEXTMEM stRead = new WkJavaApi.WKBEXTMEM();
		// The first call reads page 0, whose abData starts with the data length; the same stRead
		// is reused for every later page.
		stRead.fsCtrl = 1;
		stRead.abSignature[0] = (byte) 0x00;
		stRead.abSignature[1] = (byte) 0x00;
		stRead.abSignature[2] = (byte) 0x00;
		stRead.abSignature[3] = (byte) 0x00;
		stRead.abSignature[4] = (byte) 0x00;
		stRead.abSignature[5] = (byte) 0x00;
		stRead.abSignature[6] = (byte) 0x00;
		stRead.abSignature[7] = (byte) 0x00;
		stRead.iPage = 0;
		long resheanlder1 = WkJavaApi.WkbListBox2(1L, 0L, sKeyPassword, (WkJavaApi.WKBSERIAL) usbSerialNumObj, stRead);
		// A zero return from WkbListBox2 means failure, and every read aborts with BKError on it.
		if (resheanlder1 == 0L) {
			throw new BKError("读取加密狗时失败");
		}

		int _fileLength;
		// A zero length reads no further pages; a negative one throws NegativeArraySizeException
		// on the next line.
		_fileLength = ByteUtil9.readBigEndianInt(stRead.abData, 0);
		byte[] bret = new byte[_fileLength];
		// Example: length 70 gives 2 full pages and 6 leftover bytes, so pageCount is 3 and the
		// loop reads 2 pages before the partial one.
		int pageCount = _fileLength / 32;      //一共需要读取的页数.
		int byteLeft = _fileLength % 32;        //最后一页时需读取的字节数.
		if (byteLeft > 0)
			pageCount++;
		int _readPageCount = pageCount;
		if (byteLeft > 0)
			_readPageCount--;
		int _index = 0;
		int _byteCnt;

		// iPage is incremented before each read, so data pages start at 1 after the header page.
		for (int _pageIndex = 0; _pageIndex < _readPageCount; _pageIndex++) {
			stRead.iPage++;
			resheanlder1 = WkJavaApi.WkbListBox2(1L, 0L, sKeyPassword, (WkJavaApi.WKBSERIAL) usbSerialNumObj, stRead);
			if (resheanlder1 == 0L) {
				throw new BKError("读取加密狗时失败");
			}

			_byteCnt = 32;

			for (int _byteIndex = 0; _byteIndex < _byteCnt; _byteIndex++) {
				bret[_index] = stRead.abData[_byteIndex];
				_index++;
			}
		}

		if (byteLeft > 0) {
			stRead.iPage++;
			resheanlder1 = WkJavaApi.WkbListBox2(1L, 0L, sKeyPassword, (WkJavaApi.WKBSERIAL) usbSerialNumObj, stRead);
			if (resheanlder1 == 0L) {
				throw new BKError("读取加密狗时失败");
			}

			_byteCnt = byteLeft;

			for (int _byteIndex = 0; _byteIndex < _byteCnt; _byteIndex++) {
				bret[_index] = stRead.abData[_byteIndex];
				_index++;
			}
		}

		// ret is an element-by-element copy of bret with the same length.
		byte[] ret = new byte[_fileLength];

		for (int _tempIndex = 0; _tempIndex < _fileLength; _tempIndex++) {
			ret[_tempIndex] = bret[_tempIndex];
		}

		WkJavaApi.WKBAREA pParam = new WkJavaApi.WKBAREA();
		pParam.flCtrl = 257L;
		pParam.flSelCtrl = 256L;
		pParam.ulSelectCode = 1L;
		pParam.pvCtrl = null;

		WkJavaApi.pInt pNoB = new WkJavaApi.pInt();
		// ret is passed to WkbCrypt2 and then returned unchanged, so any decryption happens inside
		// that array; a zero result throws BKError.
		int preshandler = WkJavaApi.WkbCrypt2(hUsb, 256L, ret, pParam, pNoB);
		if (preshandler == 0) {
			throw new BKError("解密加狗数据时失败");
		}




		return ret;

	}

	/** 获得加密狗的序号标识
	 */
	public static String serialNumber(ObjectPair16 pSerialObjPair) {
		StringBuffer _temp = new StringBuffer();
		// Example: mask 1 and serial 23 produce "1-23".
		_temp.append(((WkJavaApi.WKBSERIAL) pSerialObjPair.second).usMask);
		_temp.append("-");
		_temp.append(((WkJavaApi.WKBSERIAL) pSerialObjPair.second).ulSerial);
		return _temp.toString();
	}


}
