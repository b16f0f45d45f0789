// Stand-in for com.wibu.WkJavaApi, the Java binding of the WIBU-KEY dongle runtime (WkWin32 / libwkjava),
// which no Maven registry serves. It models a machine with no WIBU-KEY: no box, no port, no network key
// server. Every call answers with the API's failure result (0 handle, 0 return code), so the callers'
// licence and dongle checks refuse just as they do where the key is absent.
package com.wibu;

/**
 * WIBU-KEY API without a key attached: each function fails and leaves its output arguments untouched.
 */
public class WkJavaApi {

   /** Serial number of a WIBU-BOX: mask and serial, shown as "mask-serial". */
   public static class WKBSERIAL {
      public short usMask;
      public long ulSerial;
   }

   /** One page (32 bytes) of the extended memory of a box, selected by signature and page index. */
   public static class WKBEXTMEM {
      public short fsCtrl;
      public byte[] abSignature = new byte[8];
      public int iPage;
      public byte[] abData = new byte[32];
   }

   /** Selection and control data of an encryption / decryption call. */
   public static class WKBAREA {
      public long flCtrl;
      public long flSelCtrl;
      public long ulSelectCode;
      public Object pvCtrl;
   }

   /** Access parameters of a network (WkLAN) session. */
   public static class WKBACCESS {
      public long flCtrl;
      public long flStdCtrl;
      public long lFirmCode;
      public long lUserCode;
      public char idNetUser;
      public StringBuffer pszAppName;
   }

   /** The boxes found on one port: their count and serial numbers. */
   public static class WKBBOXLIST {
      public short cBox;
      public WKBSERIAL[] awkbsr;
   }

   /** An int passed by reference. */
   public static class pInt {
   }

   /** Opens a network access; 0 when no key server answers. */
   public static long WkbAccess2(long flCtrl, WKBACCESS access) {
      return 0L;
   }

   /** Opens a box on a port for the given firm / user code; 0 when no box is found. */
   public static long WkbOpen2(long handle, long flCtrl, CharSequence port, long firmCode, long userCode, CharSequence device) {
      return 0L;
   }

   public static int WkbClose2(long handle) {
      return 0;
   }

   public static int WkbRelease2(long handle) {
      return 0;
   }

   /** Lists the ports of the access, '|' separated; 0 when there is none. */
   public static int WkbEnumPorts2(long handle, long flCtrl, StringBuffer ports, int reserved) {
      return 0;
   }

   /** Lists the network key servers, '|' separated; 0 when there is none. */
   public static int WkbEnumServers2(long flCtrl, StringBuffer servers, int reserved) {
      return 0;
   }

   /** Lists the boxes on a port; 0 when the port cannot be read. */
   public static int WkbListPort2(long handle, long flCtrl, String port, WKBBOXLIST boxList, int reserved) {
      return 0;
   }

   /** Reads a page of extended memory of a box; 0 when the box is not there. */
   public static int WkbListBox2(long handle, long flCtrl, String port, WKBSERIAL serial, WKBEXTMEM extMem) {
      return 0;
   }

   /** Encrypts / decrypts the data in place with the key in the box; 0 when no box is open. */
   public static int WkbCrypt2(long handle, long flCtrl, byte[] data, WKBAREA area, pInt result) {
      return 0;
   }
}
