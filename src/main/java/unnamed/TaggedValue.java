/*
 * A mutable holder that links a value to a graph node and an integer state, all through public
 * fields.
 */
package unnamed;

public final class TaggedValue {
   public GraphModel node = null;
   public int state = -1;
   public Object value = null;

   public TaggedValue(Object value, GraphModel node, int initialState) {
      this.node = node;
      this.state = 1;
      this.value = value;
   }
}
