/*
 * Dialog for the start and end of the designer's ID range, stored per module in a properties file
 * under the application path. Keys come from the default resolver's config URL with colons dropped
 * and slashes and backslashes turned into dots, followed by StartValue or EndValue. The
 * constructor reads both values, applies them to BillKey2ID when both are positive and shows the
 * highest ID used so far. OK checks the bounds, rewrites the file and updates BillKey2ID, while
 * cancel only closes.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillKey2ID;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.dialog.CustomDialog2;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class IdRangeSettingDialog extends CustomDialog2 {

	/**
	 * Range start, prefilled with the stored value or 0.
	 */
	private JTextField startField;

	private JTextField endField;

	public IdRangeSettingDialog(Window owner, Dialog.ModalityType modalityType) {
		super(owner, modalityType);
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new FormLayout("20px,80px,10px,100px:G,20px", "30px,30px,10px,30px,10px,30px,30px:G"));
		String description = "\u8bbe\u8ba1\u5668ID\u503c\u7533\u8bf7\u8303\u56f4\u8bbe\u7f6e:";
		// Only a fully set range, with both values above zero, is applied to BillKey2ID before
		// asking it for the highest used ID; otherwise the label shows just the heading text.
		if (readConfigInt("StartValue") > 0 && readConfigInt("EndValue") > 0) {
			BillKey2ID.setStartValue(readConfigInt("StartValue"));
			BillKey2ID.setEndValue(readConfigInt("EndValue"));
			description = description + "\u8303\u56f4\u5185\u5df2\u4f7f\u7528\u7684\u6700\u5927ID\u4e3a:"
					+ BillKey2ID.getRangeMaxID();
		}
		JLabel label = new JLabel(description);
		mainPanel.add(label, new CellConstraints(2, 2, 3, 1));
		JLabel label_1 = new JLabel("\u8d77\u59cb\u503c");
		mainPanel.add(label_1, new CellConstraints(2, 4));
		JLabel label_2 = new JLabel("\u6700\u5927\u503c");
		mainPanel.add(label_2, new CellConstraints(2, 6));
		this.startField = new JTextField();
		this.endField = new JTextField();
		this.startField.setText(String.valueOf(readConfigInt("StartValue")));
		mainPanel.add(this.startField, new CellConstraints(4, 4));
		this.endField.setText(String.valueOf(readConfigInt("EndValue")));
		mainPanel.add(this.endField, new CellConstraints(4, 6));
		this.setContentPanel(mainPanel);
		this.setTitle("\u8bbe\u8ba1\u5668ID\u503c\u7533\u8bf7\u8303\u56f4\u8bbe\u7f6e");
		this.setSize(500, 300);

		putToCenterScreen(this);
	}

	/**
	 * Returns the named setting for the current module, or 0 when the file doesn't exist or
	 * loading it fails. Example: a config URL of C:\work/mod becomes C.work.mod, so the start
	 * value is read from C.work.mod.StartValue.
	 */
	private static int readConfigInt(String configName) {
		int ret = 0;
		String apppath = DesignerUtil.getAppPath();
		String filefullpath = apppath + "/YIGODesigner.properties";
		File file = new File(filefullpath);
		if (file.exists()) {
			Properties properties = null;
			String modulePath = BillDesignSetting.getResolverByConfigName("").getConfigURL();
			modulePath = modulePath.replaceAll(":", "");
			modulePath = modulePath.replaceAll("\\\\", ".");
			modulePath = modulePath.replaceAll("/", ".");
			try {
				properties = new Properties();
				properties.load(new FileInputStream(FilePathIngoreCase.getPath(filefullpath)));
				String value = properties.getProperty(modulePath + "." + configName);

				ret = VariantConvertor.toInt(value);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Both branches leave key mapped to value, so an existing setting is overwritten.
	 */
	private static void putProperty(Properties properties, String key, String value) {
		if (properties.contains(key)) {
			properties.setProperty(key, value);
			return;
		}
		properties.put(key, value);
	}

	@Override
	public final void okButtonActionPerformed(ActionEvent event) {
		String modulePath = BillDesignSetting.getResolverByConfigName("").getConfigURL();
		modulePath = modulePath.replaceAll(":", "");
		modulePath = modulePath.replaceAll("\\\\", ".");
		modulePath = modulePath.replaceAll("/", ".");
		// Non-numeric text throws NumberFormatException here, before the file or BillKey2ID
		// changes.
		int start = Integer.parseInt(this.startField.getText());
		int end = Integer.parseInt(this.endField.getText());
		// Equal bounds are rejected too: a start of 100 and an end of 100 show the warning and
		// keep the dialog open.
		if (end <= start) {
			JOptionPaneEx.showMessageDialog(this, "\u6700\u5927\u503c\u5fc5\u987b\u8981\u5927\u4e8e\u8d77\u59cb\u503c!");
		} else {
			String apppath = DesignerUtil.getAppPath();
			String filefullpath = apppath + "/YIGODesigner.properties";
			FileInputStream fileInputStream = null;
			try {
				fileInputStream = new FileInputStream(FilePathIngoreCase.getPath(filefullpath));
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}
			Properties props;
			try {
				props = new Properties();
				// If the file is missing, the stream stays null and the properties start empty, so
				// the store below creates the file with only this module's two keys.
				if (fileInputStream != null) {
					props.load(fileInputStream);
					fileInputStream.close();
				}

				String value = VariantConvertor.toString(Integer.valueOf(start));
				putProperty(props, modulePath + ".StartValue", value);
				value = VariantConvertor.toString(Integer.valueOf(end));
				putProperty(props, modulePath + ".EndValue", value);

				FileOutputStream fileOutputStream = new FileOutputStream(FilePathIngoreCase.getPath(filefullpath));
				props.store(fileOutputStream, "History");
				fileOutputStream.close();
				// BillKey2ID is updated and the dialog closed only after the file is written; an
				// IOException keeps the dialog open and leaves BillKey2ID unchanged.
				BillKey2ID.setStartValue(VariantConvertor.toInt(start));
				BillKey2ID.setEndValue(VariantConvertor.toInt(end));
				super.okButtonActionPerformed(event);
				IdRangeSettingDialog.this.setVisible(false);
				IdRangeSettingDialog.this.dispose();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void cancelButtonActionPerformed(ActionEvent event) {
		// Edits are discarded; neither the file nor BillKey2ID is touched.
		super.cancelButtonActionPerformed(event);
		IdRangeSettingDialog.this.setVisible(false);
		IdRangeSettingDialog.this.dispose();
	}
}
