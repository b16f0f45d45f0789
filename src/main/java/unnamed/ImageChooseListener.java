/*
 * Lets the user pick a JPG or GIF file for the grid pane's background. The file name is written to
 * bgImageField. The whole file is read into memory in 4096-byte chunks and stored through the
 * pane's resolver under that same name.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFileChooser;

final class ImageChooseListener implements ActionListener {
	private BillGridPropPane owner;

	ImageChooseListener(BillGridPropPane owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {

		FileInputStream bis = null;


		JFileChooser fd = App.getStaticFileChooser(".jpg|.gif", "JPG|GIF");

		fd.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fd.setDialogTitle("选择JPG文件");
		fd.setDialogType(JFileChooser.OPEN_DIALOG);

		int returnVal = fd.showOpenDialog(this.owner);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fd.getSelectedFile();
			// The name is set before reading, so it stays in the field even if reading or saving
			// fails.
			this.owner.bgImageField.setText(file.getName());

			ByteArrayOutputStream bllStream = new ByteArrayOutputStream();

			byte[] img = new byte[4096];
			try {
				bis = new FileInputStream(file);
				int l = bis.read(img);
				// The loop stops when read returns -1 at end of file.
				while (l > 0) {
					bllStream.write(img, 0, l);
					l = bis.read(img);
				}
				bis.close();
				byte[] bytes = bllStream.toByteArray();

				bllStream.close();

				// 设置源图象
				this.owner.resolver.saveImage(file.getName(), bytes);

			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			} catch (IOException e3) {
				e3.printStackTrace();
			} catch (Throwable throwable) {
				// Any other failure, including one from saveImage, is printed and the dialog stays
				// open.
				throwable.printStackTrace();
			}
		}
	}
}
