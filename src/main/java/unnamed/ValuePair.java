package unnamed;

/**
 * A mutable public pair linking a link element, used as the key, to any value.
 */
public final class ValuePair {
   public AbstractLinkElement key = null;
   public Object value = null;

   public ValuePair(AbstractLinkElement key, Object value) {
      this.key = key;
      this.value = value;
   }
}
