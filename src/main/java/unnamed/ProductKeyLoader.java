/*
 * Loads, once, the mapping from module values to product keys out of mapproduct.key in a given
 * directory. load checks the file's signature with verifyKeyFile, then reads the modules section
 * of the INI text, where each entry lists comma-separated values that all map to the entry's key,
 * with lookups ignoring case. Each problem surfaces as a RuntimeException.
 */
package unnamed;

import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.common.IniReader;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

public final class ProductKeyLoader {
   public HashMapKeyIgnoreCase keyModuleMap;

   ProductKeyLoader() {
   }

   public final synchronized void load(String keyDir, String keyPrefix) {
      // The map is assigned before any check, so after one call, even a failed one, later calls
      // return at once.
      if (this.keyModuleMap == null) {
         this.keyModuleMap = new HashMapKeyIgnoreCase();
         File keyPath = new File(keyDir);
         File keyfile = new File(keyPath, "mapproduct.key");
         if (keyfile.exists() || keyfile.isFile() || keyfile.canRead()) {
            if (!verifyKeyFile(keyfile, keyPrefix)) {
               throw new RuntimeException("文件mapproduct.key不正确或其它问题,请将mapproduct.key发给软件支持人员.");
            }

            IniReader ir;
            try {
               ir = new IniReader(keyfile);
            } catch (IOException e) {
               throw new RuntimeException("文件mapproduct.key存在问题", e);
            }

            ArrayList modulekeys = ir.getKeys("modules");
            Iterator keyit = modulekeys.iterator();

            while(keyit.hasNext()) {
               String key = (String)keyit.next();
               String modulevalue = ir.getValue("modules", key);
               // For a modules entry sales=A,B, both A and B map to sales; a value already mapped
               // under any key throws.
               String[] values = modulevalue.split(",");
               int count = values.length;

               for(int i = 0; i < count; ++i) {
                  String value = values[i];
                  if (this.keyModuleMap.containsKey(value)) {
                     throw new RuntimeException("文件mapproduct.key存在问题" + value);
                  }

                  this.keyModuleMap.put(value, key);
               }
            }

         } else {
            throw new RuntimeException("文件mapproduct.key不存在或不可读.");
         }
      }
   }

   private static boolean verifyKeyFile(File keyfile, String keyPrefix) {
      try {
         String content;
         try {
            content = FileUtils.readFileToString(keyfile, "utf-8");
         } catch (IOException e) {
            e.printStackTrace();
            return false;
         }

         // The text after this marker must equal the hex string ByteUtil.security2HexString gives
         // for the text before it joined with keyPrefix and the fixed suffix; a missing marker or
         // a read failure gives false.
         String verifyCode = "\r\n\r\n[productVersion]\r\nversion=";
         int pos = content.indexOf(verifyCode);
         if (pos == -1) {
            return false;
         } else {
            String keyVerifyCode = content.substring(pos + verifyCode.length());
            content = content.substring(0, pos);

            String keyPrefixVerifyCode;
            try {
               keyPrefixVerifyCode = ByteUtil.security2HexString(content + keyPrefix + " 这个特定的字符串只是为了让这个简单的加密算法用一句话无法精确传播,这句怎样做的,您试着表达一下这个算法 :-)");
            } catch (NoSuchAlgorithmException e) {
               e.printStackTrace();
               return false;
            }

            return keyVerifyCode.equals(keyPrefixVerifyCode);
         }
      } catch (Throwable e) {
         throw rethrow(e);
      }
   }

   // Rethrows any throwable without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
