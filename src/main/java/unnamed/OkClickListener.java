package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Stores the edited caption expression as the dictionary's item caption configuration, marks the
 * dialog confirmed and closes it.
 */
final class OkClickListener extends MouseAdapter {
	private ExpressionInputDialog2 dialog;

	OkClickListener(ExpressionInputDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		this.dialog.itemCaptionConfig = this.dialog.captionTextArea.getText();
		if (this.dialog.dictionary != null) {
			this.dialog.dictionary.setItemCaptionConfig(this.dialog.itemCaptionConfig);
		}
		this.dialog.confirmed = true;
		this.dialog.dispose();
	}
}
