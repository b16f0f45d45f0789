/*
 * Lets the user pick an image file and shows its name in backgroundImageField. It then reads the
 * whole file into memory in 4096-byte chunks and hands the name and bytes to saveImage on the
 * resolver returned by BillDesignSetting.getResolverByConfigName.
 */
package unnamed;

import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFileChooser;

final class ImageUploadListener implements ActionListener{
	
	private BillFormPropPanel panel;
	
	ImageUploadListener(BillFormPropPanel panel){
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		JFileChooser fileChooser = App.getStaticFileChooser(".jpg|.gif", "JPG|GIF");
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setDialogTitle("选择JPG文件");
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		// 打开文件选择框选择媒体.
		if(fileChooser.showOpenDialog(this.panel) == JFileChooser.APPROVE_OPTION){
			File selectedFile = fileChooser.getSelectedFile();
			String fileName = selectedFile.getName();
			// The name is set before reading, so the field shows it even if reading or saving
			// fails afterwards.
			this.panel.backgroundImageField.setText(fileName);
			// 读取文件数据并准备上传.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len;
			byte[] bts = new byte[4096];
			try {
				InputStream dataInputStream = new FileInputStream(selectedFile);
				len = dataInputStream.read(bts);
				// read returns -1 at end of file, so the loop stops once len is no longer
				// positive.
				while(len>0){
					bos.write(bts, 0, len);
					len = dataInputStream.read(bts);
				}
				dataInputStream.close();
				byte[] imageBytes = bos.toByteArray();
				bos.close();
				IMetaResourceResolver resolver = BillDesignSetting.getResolverByConfigName("");
				resolver.saveImage(selectedFile.getName(),imageBytes);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Throwable ex) {
				// Every failure, from opening the file to saving, is only printed; no message
				// reaches the user.
				ex.printStackTrace();
			}
		}
	}

}
