/*
 * Opens a file chooser over the field selection dialog and puts the chosen file's path into the
 * path field.
 */
package unnamed;

import com.vellelia.myerp.billui.common.JFieldSelectDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * 文件选择器事件
 */
public final class FileChooserListener implements ActionListener {

	private JFieldSelectDialog dialog;

	public FileChooserListener(JFieldSelectDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		JTextField pathField = dialog.pathField;
		String path = null;
		JFileChooser chooser = new JFileChooser();
		int ret = chooser.showOpenDialog(dialog);
		if (ret == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			path = file.getPath();
		}
		// If the chooser is cancelled, path is still null, so the field is cleared rather than
		// left unchanged.
		pathField.setText(path);
	}
}
