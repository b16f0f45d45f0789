/*
 * Focuses the XML text area and selects text.length() characters from start, so start 10 with text
 * menu selects 10 to 14. The validate task argument is not kept.
 */
package unnamed;

final class FocusSelectTask implements Runnable {
	private XmlCompletionTextArea target;
	private int start;
	private String text;

	FocusSelectTask(final MenuXmlValidateTask validateTask, final XmlCompletionTextArea target, final int start, final String text) {
		this.target = target;
		this.start = start;
		this.text = text;
	}

	@Override
	public final void run() {
		this.target.requestFocusInWindow();
		this.target.select(start, start + text.length());
	}
}
