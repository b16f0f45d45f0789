/*
 * Display item whose text is the prefix followed by the label in parentheses, so prefix A and
 * label B show as A(B).
 */
package unnamed;

final class PrefixedLabel {
   public String label = "";
   private String prefix = "";

   public PrefixedLabel(ParticipatorDialog owner, String label, String prefix) {
      this.label = label;
      this.prefix = prefix;
   }

   public final String toString() {
      return this.prefix + "(" + this.label + ")";
   }
}
