/*
 * Watches key releases in the formula editor. Releasing the period key after a name that is a key
 * of the script runner's internal-object map turns the owner's hint flag off and starts a new
 * delayed thread. Any other released key turns the flag on and hides the hint dialog.
 */
package unnamed;

import com.vellelia.myerp.billui.script.ScriptRunner;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * 键盘监听器, 如果检测到 DOT 键被释放, 且前缀包含初始对象, 则启用<i>显示可用点号方法面板</i>机制。
 */

final class ScriptKeyListener extends KeyAdapter {
    private FormulaEditorPanel owner = null;

    /**
     * 构造函数必须指定宿主对象。
     * 
     * @param formulaEditorPanel
     */
    ScriptKeyListener(FormulaEditorPanel formulaEditorPanel) {
        super();
        owner = formulaEditorPanel;
    }

    /**
     * 如果检测到 DOT 键被释放, 且前缀包含初始对象, 则启用<i>显示可用点号方法面板</i>机制。
     */
    @Override
    public final void keyReleased(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode() == KeyEvent.VK_PERIOD) {
            // The text before the caret is looked up as a key of the internal-object map; a period
            // after any other text does nothing.
            if (ScriptRunner.getInternalObjects().containsKey(
                    owner.getQualifierBeforeCaret())) {
                owner.hintActive = false;
                // A new thread is created and started on every such release, replacing the owner's
                // reference to any earlier one.
                owner.refreshThread = new DelayedAutoSaveThread(owner);
                owner.refreshThread.start();
            }
        } else {
            owner.hintActive = true;
            owner.hintDialog.setVisible(false);
        }
    }
}
