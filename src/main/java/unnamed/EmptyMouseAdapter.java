package unnamed;

import java.awt.event.MouseAdapter;

/**
 * Listens for mouse events but overrides nothing, so every event is ignored. The panel argument is
 * not kept.
 */
final class EmptyMouseAdapter extends MouseAdapter {
   EmptyMouseAdapter(ScriptEditorPanel panel) {
   }
}
