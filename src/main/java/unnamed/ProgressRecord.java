package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A serializable holder whose chunks list always starts empty and non-null.
 */
public final class ProgressRecord implements Serializable {
   public ArrayList chunks;
   public long lastModified;
   public int chunkSize;

   private ProgressRecord() {
      this.chunks = new ArrayList();
   }

   /**
    * The byte argument is unused and only gives access to the private constructor.
    */
   public ProgressRecord(byte ignored) {
      this();
   }
}
