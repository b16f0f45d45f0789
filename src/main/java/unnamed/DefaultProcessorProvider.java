/*
 * Node saver whose save node is always a new SwimlineNode.
 */
package unnamed;

public final class DefaultProcessorProvider extends AbstractNodeSaver {
   public final MetaControl createSaveNode() {
      return new SwimlineNode();
   }
}
