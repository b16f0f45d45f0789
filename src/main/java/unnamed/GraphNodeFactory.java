/*
 * Shape command that creates TitleWatermark nodes; the superclass receives -1 as its last
 * constructor argument.
 */
package unnamed;

public final class GraphNodeFactory extends ShapeCommand {
   public GraphNodeFactory(GraphScrollPane2 scrollPane, String key, String caption, int x, int y, int size) {
      super(scrollPane, key, caption, x, y, -1);
   }

   public final RoundedBoxNode createShape() {
      return new TitleWatermark();
   }
}
