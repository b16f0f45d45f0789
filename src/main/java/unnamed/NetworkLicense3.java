/*
 * Wraps WkJavaApi calls for network license hardware. getFirstServer finds and caches a server,
 * and listDevices enumerates ports and the boxes on them. login and openSession obtain handles,
 * readEncryptedData reads paged box memory and decrypts it, and closeSession and releaseSession
 * free handles. Enumeration and read failures throw BKError, while login and openSession return -1
 * instead of 0.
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

public final class NetworkLicense3 {

    /**
     * Static and shared by all callers; once set it is never refreshed.
     */
    private static String cachedServer = null;
    private static final int LI_PORTSIZE = 256;

    NetworkLicense3() {
    }

    /**
     * Returns Pair3 entries of port name and WKBSERIAL for each box on each port, skipping the
     * excluded device.
     */
    public static Vector listDevices(long handle){

        StringBuffer sb=new StringBuffer();
        // Port names come back in sb separated by '|'.
        if(0==WkJavaApi.WkbEnumPorts2(handle,LI_PORTSIZE,sb,0)){
            throw new BKError("请连接网络加密狗");
        }
        final Vector result=new Vector();
        Pair3 pair = null;
        Vector splitedResult = new Vector();
        splitedResult=NetworkLicense3.splitList(sb, "|");

        WKBBOXLIST wkbboxlist=null;
        for(int i=0;i<splitedResult.size();i++){

            wkbboxlist=new WKBBOXLIST();
            // The first listing leaves room for ten entries but fills only entry 0; cBox then
            // reports how many boxes the port has.
            wkbboxlist.awkbsr=new WKBSERIAL[10];
            wkbboxlist.awkbsr[0]=new WKBSERIAL();
            if(0==WkJavaApi.WkbListPort2(handle, LI_PORTSIZE,splitedResult.elementAt(i).toString(), wkbboxlist, 0)){
                throw new BKError("请连接网络加密狗");
            }
            if(wkbboxlist.cBox>0){
                WKBSERIAL wkbserial=null;
                if(wkbboxlist.cBox>1){
                    // more than one box on this port: list again with room for all of them
                    short cBox=wkbboxlist.cBox;
                    wkbboxlist.awkbsr=new WKBSERIAL[cBox];
                    int j = 0;
                    for(j=0;j<cBox;j++){
                        wkbboxlist.awkbsr[j]=new WKBSERIAL();
                    }
                    if(0==WkJavaApi.WkbListPort2(handle, LI_PORTSIZE,splitedResult.elementAt(i).toString(), wkbboxlist, 0)){
                        throw new BKError("请连接网络加密狗");
                    }
                    for(j=0;j<cBox;j++){
                        wkbserial=wkbboxlist.awkbsr[j];
                        pair=new Pair3();
                        pair.first=splitedResult.get(i);
                        pair.second=wkbserial;
                        if(!isExcludedDevice(pair)){
                            result.add(pair);
                        }
                    }
                }else{
                    // With a single box, entry 0 of the first listing is used without listing
                    // again.
                    wkbserial= (WKBSERIAL)wkbboxlist.awkbsr[0];
                    pair=new Pair3();
                    pair.first=splitedResult.get(i);
                    pair.second=wkbserial;
                    if(!isExcludedDevice(pair)){
                        result.add(pair);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds "usMask-ulSerial" from the serial and compares it, ignoring case, with one fixed
     * value.
     */
    private static boolean isExcludedDevice(final Pair3 pair) {
        final Pair3 pair2 = pair;
        final StringBuffer sb =(new StringBuffer());
        sb.append(((WKBSERIAL) pair2.second).usMask);
        sb.append("-");
        sb.append(((WKBSERIAL) pair2.second).ulSerial);
        if ("10-10431250".equalsIgnoreCase(sb.toString())) {
            return true;
        }
        return false;
    }

    /**
     * Splits on a one-character separator. For example, "a|b|c" gives [a, b, c], "a|" gives [a,
     * ""], a string with no separator comes back whole, and an empty one gives an empty vector.
     */
    private static Vector splitList(StringBuffer list,String splitString){
        final Vector result=new Vector();
        String orgStr=list.toString();
        if(orgStr.length()>0){
            int current=0;
            int pos=-1;
            if(orgStr.indexOf(splitString)==-1){
                result.add(orgStr.toString());
            }else{
                pos=orgStr.indexOf(splitString);
                while (orgStr.lastIndexOf(splitString)>current) {
                    result.add(orgStr.substring(current, pos));
                    current=pos+1;
                    pos=orgStr.indexOf(splitString,current);
                }
                result.add(orgStr.substring(current, orgStr.length()));
            }
        }
        return result;
    }

    public static long openSession(long handle) {
        // A zero handle from WkbOpen2 is reported as -1.
        final long ch = WkJavaApi.WkbOpen2(handle, 7, null, 0x3D5DD, 0,null);
        if (0L == ch) {
            return -1L;
        }
        return ch;
    }

    /**
     * Page 0 holds the length, and later pages hold the data, which is copied and decrypted with
     * WkbCrypt2 under the second session before being returned.
     */
    public static byte[] readEncryptedData(final long esessionid, final long sessionid, final String appname, final Object serial) {
        final WKBEXTMEM wkbextmem = new WKBEXTMEM();
        wkbextmem.fsCtrl = 1;
        wkbextmem.abSignature[0] = -25;
        wkbextmem.abSignature[1] = 113;
        wkbextmem.abSignature[2] = -56;
        wkbextmem.abSignature[3] = 25;
        wkbextmem.abSignature[4] = -30;
        wkbextmem.abSignature[5] = 12;
        wkbextmem.abSignature[6] = -126;
        wkbextmem.abSignature[7] = 47;
        wkbextmem.iPage = 0;
        if (0L == WkJavaApi.WkbListBox2(esessionid, 0L, appname, (WKBSERIAL)serial, wkbextmem)) {
            throw new BKError("读取网络加密狗时失败");
        }
        // page 0 holds the data length, the data follows in pages of 32 bytes
        final byte[] tempbyte = new byte[bytesToInt(wkbextmem.abData)];
        // For example, a length of 70 gives remain 6 and count 3: pages 1 and 2 copy 32 bytes
        // each, then page 3 copies 6. A length of 64 reads exactly two full pages.
        final int remain = tempbyte.length % 32;
        int count = 0;
        count = tempbyte.length / 32;
        if (remain > 0) {
            ++count;
        }
        int countbyte = 0;
        int temp = 0;
        if (remain > 0) {
            temp = count - 1;
        }
        else {
            temp = count;
        }
        for (int i = 0; i < temp; ++i) {
            ++wkbextmem.iPage;
            if (0L == WkJavaApi.WkbListBox2(esessionid, 0L, appname, (WKBSERIAL)serial, wkbextmem)) {
                throw new BKError("读取网络加密狗时失败");
            }
            for (int j = 0; j < 32; ++j) {
                tempbyte[countbyte] = wkbextmem.abData[j];
                ++countbyte;
            }
        }
        if (remain > 0) {
            ++wkbextmem.iPage;
            if (0L == WkJavaApi.WkbListBox2(esessionid, 0L, appname, (WKBSERIAL)serial, wkbextmem)) {
                throw new BKError("读取网络加密狗时失败");
            }
            for (int i = 0; i < remain; ++i) {
                tempbyte[countbyte] = wkbextmem.abData[i];
                ++countbyte;
            }
        }
        // WkbCrypt2 is given this copy, and the same array is returned; a zero return throws
        // BKError.
        final byte[] result = new byte[tempbyte.length];
        for (int k = 0; k < tempbyte.length; ++k) {
            result[k] = tempbyte[k];
        }
        final WKBAREA wkbarea = new WKBAREA();
        wkbarea.flCtrl = 257L;
        wkbarea.flSelCtrl = 256L;
        wkbarea.ulSelectCode = 1L;
        wkbarea.pvCtrl = null;
        if (WkJavaApi.WkbCrypt2(sessionid, 256L, result, wkbarea, new pInt()) == 0) {
            throw new BKError("解密网络加狗数据时失败");
        }
        return result;
    }

    /**
     * Reads the first four bytes big-endian; for example, 00 00 01 02 gives 258. A first byte of
     * 0x80 or above gives a negative length, and the array allocation then throws.
     */
    private static int bytesToInt(final byte[] bytes) {
        int addr = 0;
        for (int i = 0; i < 4; ++i) {
            addr = (addr << 8 & 0xFFFFFF00);
            addr |= (bytes[i] & 0xFF);
        }
        return addr;
    }

    public static void closeSession(long sessionid) {
        WkJavaApi.WkbClose2(sessionid);
    }

    public static String getFirstServer() {
        if (cachedServer != null) {
            return cachedServer;
        }
        final StringBuffer sb=new StringBuffer();
        // If enumeration yields an empty string, nothing is cached and null is returned, so the
        // next call enumerates again.
        if(0==WkJavaApi.WkbEnumServers2(0,sb,0)){
            throw new BKError("请连接网络加密狗");
        }
        Vector splitedResult=new Vector();
        splitedResult=NetworkLicense3.splitList(sb, "|");
        if(splitedResult!=null&&!splitedResult.isEmpty()){
            cachedServer=splitedResult.get(0).toString();
        }
        return cachedServer;
    }

    /**
     * Fills the access block with the application name and returns the WkbAccess2 handle, or -1
     * when that handle is 0.
     */
    public static long login(final String appname) {
        final WkJavaApi wkjavaApi = new WkJavaApi();
        final WKBACCESS wkbaccess = new WKBACCESS();
        wkbaccess.flCtrl = 256L;
        wkbaccess.flStdCtrl = 256L;
        wkbaccess.lFirmCode = 0x3D5DD;
        wkbaccess.lUserCode = 0;
        wkbaccess.idNetUser = 0xFFFF;
        wkbaccess.pszAppName = new StringBuffer(appname);
        final long sessionId = WkJavaApi.WkbAccess2(258L, wkbaccess);
        if (0L == sessionId) {
            return -1L;
        }
        return sessionId;
    }

    public static void releaseSession(long lSessionCode) {
        WkJavaApi.WkbRelease2(lSessionCode);
    }
}
