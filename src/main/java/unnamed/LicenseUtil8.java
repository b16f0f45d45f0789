/*
 * Helpers for license data held on hardware accessed through WkJavaApi. A key is built from the
 * serial mask and number in a Pair's second element and compared with a fixed value. A
 * length-prefixed data block is read in 32-byte pages and decrypted in place. A device failure at
 * any step raises a BKError. A separate helper splits a buffer's text on a delimiter.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;
import com.wibu.WkJavaApi;
import com.wibu.WkJavaApi.WKBAREA;
import com.wibu.WkJavaApi.WKBEXTMEM;
import com.wibu.WkJavaApi.WKBSERIAL;
import com.wibu.WkJavaApi.pInt;

import java.util.Vector;

public final class LicenseUtil8
{
  LicenseUtil8()
  {
  }

  /**
   * Returns an empty Vector for empty text and a single element when the delimiter is absent. Each
   * step skips exactly one character past a match, so the delimiter is treated as one character.
   * Example: "a,b,c" with "," gives "a", "b", then the tail "c".
   */
  static Vector splitBuffer(StringBuffer paramStringBuffer, String paramString)
  {
    Vector localVector = new Vector();
    String str;
    if ((str = paramStringBuffer.toString()).length() > 0)
      if (str.indexOf(paramString) == -1)
      {
        localVector.add(str.toString());
      }
      else
      {
        int i = 0;
        for (int k = str.indexOf(paramString); str.lastIndexOf(paramString) > i; k = str.indexOf(paramString, i))
        {
          localVector.add(str.substring(i, k));
          i = k + 1;
        }
        localVector.add(str.substring(i, str.length()));
      }
    return localVector;
  }

  /**
   * Only a case-insensitive match of the "mask-serial" key against the fixed string returns true.
   */
  public static boolean isValidLicense(Pair paramPair)
  {
    String str = getSerialKey(paramPair);
    boolean bool = false;
    if ("10-10431250".equalsIgnoreCase(str))
      bool = true;
    return bool;
  }

  /**
   * The Object argument must be a WKBSERIAL, and the long is the handle given to WkbCrypt2. Page 0
   * is read first and holds the length. Data follows from page 1 onward.
   */
  public static byte[] readEncryptedData(long paramLong, String paramString, Object paramObject, boolean paramBoolean)
  {
    WKBEXTMEM localWKBEXTMEM;
    (localWKBEXTMEM = new WKBEXTMEM()).fsCtrl = 1;
    // box signature (placeholder values)
    localWKBEXTMEM.abSignature[0] = 0;
    localWKBEXTMEM.abSignature[1] = 0;
    localWKBEXTMEM.abSignature[2] = 0;
    localWKBEXTMEM.abSignature[3] = 0;
    localWKBEXTMEM.abSignature[4] = 0;
    localWKBEXTMEM.abSignature[5] = 0;
    localWKBEXTMEM.abSignature[6] = 0;
    localWKBEXTMEM.abSignature[7] = 0;
    localWKBEXTMEM.iPage = 0;
    if (0L == WkJavaApi.WkbListBox2(1L, 0L, paramString, (WKBSERIAL)paramObject, localWKBEXTMEM))
      throw new BKError("读取加密狗时失败");
    // the first page holds the total data length
    int b2;
    byte[] arrayOfByte2 = new byte[b2 = ByteUtil3.readInt(localWKBEXTMEM.abData, 0)];
    // Example: length 70 gives 6 remainder bytes, so j becomes 3 and m becomes 2. Pages 1 and 2
    // supply 64 bytes and page 3 supplies the last 6. Length 64 gives two full pages and no
    // partial read.
    int k = b2 % 32;
    int j = b2 / 32;
    if (k > 0)
      j++;
    int i = 0;
    int m = j;
    if (k > 0)
      m = j - 1;
    // iPage is advanced before each read, so the loop reads pages 1 to m without reading page 0
    // again.
    for (j = 0; j < m; j++)
    {
      localWKBEXTMEM.iPage += 1;
      if (0L == WkJavaApi.WkbListBox2(1L, 0L, paramString, (WKBSERIAL)paramObject, localWKBEXTMEM))
        throw new BKError("读取加密狗时失败");
      for (int n = 0; n < 32; n++)
      {
        arrayOfByte2[i] = localWKBEXTMEM.abData[n];
        i++;
      }
    }
    // The partial final page copies only its first k bytes, so i ends exactly at the stated
    // length.
    if (k > 0)
    {
      localWKBEXTMEM.iPage += 1;
      if (0L == WkJavaApi.WkbListBox2(1L, 0L, paramString, (WKBSERIAL)paramObject, localWKBEXTMEM))
        throw new BKError("读取加密狗时失败");
      for (j = 0; j < k; j++)
      {
        arrayOfByte2[i] = localWKBEXTMEM.abData[j];
        i++;
      }
    }
    // A same-length copy is passed to WkbCrypt2, which decrypts it in place. A zero result raises
    // a BKError instead of returning undecrypted data.
    byte[] arrayOfByte3 = new byte[b2];
    for (j = 0; j < b2; j++)
      arrayOfByte3[j] = arrayOfByte2[j];
    WKBAREA localWKBAREA;
    (localWKBAREA = new WKBAREA()).flCtrl = 257L;
    localWKBAREA.flSelCtrl = 256L;
    localWKBAREA.ulSelectCode = 1L;
    localWKBAREA.pvCtrl = null;
    if (WkJavaApi.WkbCrypt2(paramLong, 256L, arrayOfByte3, localWKBAREA, new pInt()) == 0)
      throw new BKError("解密加狗数据时失败");
    return arrayOfByte3;
  }

  /**
   * The Pair's second element must be a WKBSERIAL, or the cast throws. Example: mask 10 and serial
   * 5 give "10-5".
   */
  public static String getSerialKey(Pair paramPair)
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append(((WKBSERIAL)paramPair.second).usMask);
    localStringBuffer.append("-");
    localStringBuffer.append(((WKBSERIAL)paramPair.second).ulSerial);
    return localStringBuffer.toString();
  }
}
