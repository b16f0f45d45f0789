/*
 * Runnable that writes text into its ComboTextField, sets the ignore-focus flag, then clears the
 * programmatic-change flag, which DocumentChangeListener2 sets on document changes.
 */
package unnamed;

final class DeferredTextUpdate implements Runnable {
	private String text;
	private ComboTextField owner;

	DeferredTextUpdate(ComboTextField owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	public final void run() {
		ComboTextField.setTextInternal(this.owner, this.text);
		ComboTextField.setIgnoreFocus(this.owner, true);
		this.owner.setProgrammaticChange(false);
	}
}
