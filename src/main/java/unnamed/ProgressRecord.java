package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A serializable holder whose entries list always starts empty and non-null.
 */
public final class ProgressRecord implements Serializable {
   public ArrayList entries;
   public long elapsed;
   public int count;

   private ProgressRecord() {
      this.entries = new ArrayList();
   }

   /**
    * The byte argument is unused and only gives access to the private constructor.
    */
   public ProgressRecord(byte ignored) {
      this();
   }
}
