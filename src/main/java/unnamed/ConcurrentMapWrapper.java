/*
 * A raw ConcurrentHashMap subtype whose only non-private constructor takes an ignored byte.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

final class ConcurrentMapWrapper extends ConcurrentHashMap {
   private ConcurrentMapWrapper() {
   }

   ConcurrentMapWrapper(byte unused) {
      this();
   }
}
