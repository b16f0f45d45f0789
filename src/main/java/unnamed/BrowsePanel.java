/*
 * Input panel that puts a text-only combo editor and a narrow "..." button on one row, with
 * borders removed from the panel and from both parts. The editable flag is handed to the editor
 * when it is built, and enableEditors turns the editor and the button on or off together.
 */
package unnamed;

import com.vellelia.myerp.ui.override.JYIGOButton;
import com.vellelia.myerp.ui.override.JYIGOPanel;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;

/**
 * 带选择按钮的输入面板
 */
public final class BrowsePanel extends JYIGOPanel {

	protected TextOnlyComboBox editor = null;
	protected JYIGOButton browseButton = null;
	private boolean editable = false;

	public BrowsePanel(boolean editable) {
		this.editable = editable;

		// Two columns: the editor's column grows to fill the width and the button's column stays
		// at 20px; the single row grows from zero to fill the height.
		this.setLayout(new FormLayout("fill:pref:grow,fill:20px:none", "fill:0px:grow"));

		editor = new TextOnlyComboBox(editable);
		editor.setPreferredSize(new Dimension(25, 25));
		editor.setVisible(true);

		this.browseButton = new JYIGOButton("...", null);
		this.browseButton.setPreferredSize(new Dimension(25, 25));
		// Because the button is not focusable, keyboard focus traversal skips it and stays on the
		// editor.
		this.browseButton.setFocusable(false);

		this.add(editor, new CellConstraints(1,1,1,1));
		this.add(this.browseButton,new CellConstraints(2, 1, 1,1));

		this.setBorder(null);

		this.editor.setBorder(null);

		this.browseButton.setBorder(null);
	}

	public final void enableEditors(boolean enable) {
		this.editor.setEnabled(enable);
		this.browseButton.setEnabled(enable);
	}
}
