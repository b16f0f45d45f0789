/*
 * Node saver whose createSaveNode returns a new SwimlineNode on every call.
 */
package unnamed;

public final class RendererProvider extends AbstractNodeSaver {
   @Override
   public final MetaControl createSaveNode() {
      return new SwimlineNode();
   }
}
