/*
 * Runnable that, when run, replaces the text of the panel's editorKit.jtpMain with a string
 * captured at construction.
 */
package unnamed;

/**
 * 设置正文文本的任务
 */
final class SetMainTextTask implements Runnable {

	private String text;
	private RichTextHostPanel richTextHostPanel;

	SetMainTextTask(RichTextHostPanel richTextHostPanel, String text) {
		this.richTextHostPanel = richTextHostPanel;
		this.text = text;
	}

	@Override
	public final void run() {
		this.richTextHostPanel.editorKit.jtpMain.setText(this.text);
	}
}
