/*
 * Renders the sections map as INI-style text: a [key] header, a products= line of the section's
 * values joined by ", ", the section name as ';' comment lines, and a tableKeys= line of its
 * options. Sections come out in the HashMap's iteration order, which is not fixed.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SectionTextWriter {
   /**
    * Keys must be Strings and values NamedValueList, or the casts in toText fail.
    */
   public Map sections = new HashMap();

   public final String toText() {
      StringBuilder builder = new StringBuilder(4096);

      for (String key : (Set<String>) this.sections.keySet()) {
         builder.append("[").append(key).append("]\n");
         NamedValueList section = (NamedValueList) this.sections.get(key);
         builder.append("products=");
         boolean first = true;

         for (String product : section.values) {
            if (!first) {
               builder.append(", ");
            } else {
               first = false;
            }

            builder.append(product);
         }

         builder.append("\n");
         // every line of the text is written as a ';' comment line
         String comment = section.name.replace("\n", "\n;");
         // A name ending in a newline would leave a bare ';', so that ';' is trimmed and "x\n" is
         // written as ";x" followed by a blank line.
         if (comment.endsWith(";")) {
            comment = comment.substring(0, comment.length() - 1);
         }

         builder.append(";").append(comment).append("\n");
         builder.append("tableKeys=");
         first = true;

         for (String tableKey : section.options) {
            if (!first) {
               builder.append(", ");
            } else {
               first = false;
            }

            builder.append(tableKey);
         }

         builder.append("\n");
      }

      return builder.toString();
   }
}
