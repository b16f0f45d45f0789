/*
 * Timer task that waits for the target tab's editor pane to exist and then sets the given text
 * into it.
 */
package unnamed;

import java.util.TimerTask;

final class DelayedTextSetter extends TimerTask {
    private String text;
    private SourceFileEditorTab target;

    DelayedTextSetter(SourceFileEditorTab target, String text) {
        this.target = target;
        this.text = text;
    }

    @Override
    public final void run() {
        // Waits up to 100 * 200 ms for the editor to be created.
        for (int attempt = 0; attempt < 100; ++attempt) {
            // If the pane is still null after the last attempt, the method returns without setting
            // the text.
            if (this.target.editorPane != null) {
                this.target.editorPane.setText(this.text);
                return;
            }

            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
