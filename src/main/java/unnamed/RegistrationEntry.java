/*
 * Holds a key and a value; the registry and text constructor arguments are not stored.
 */
package unnamed;

import java.lang.ref.WeakReference;

final class RegistrationEntry {
   String key;
   String value;
   /**
    * Starts with no referent.
    */
   WeakReference cache = new WeakReference((Object)null);

   RegistrationEntry(DesignPaneRegistry registry, String key, String text, String value) {
      this.key = key;
      this.value = value;
   }
}
