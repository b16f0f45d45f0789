/*
 * Holds the default bill font read from BillFont.ini and pushes a chosen font onto the shared bill
 * renderers and the Swing defaults. The single INSTANCE is built when the class loads. initReader
 * prefers a local copy under App's temp path and otherwise downloads the server copy when it
 * exists; the constructor then turns the DefaultFont section into a Font. writePropertyFile saves
 * a font to that same temp path, so the saved copy is the one read on the next load.
 * setAllControlDefaultFont applies a font at runtime without saving it.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.billform.tool.RendererAutoSearchComboBox;
import com.vellelia.myerp.billform.tool.RendererButton;
import com.vellelia.myerp.billform.tool.RendererCheckBox;
import com.vellelia.myerp.billform.tool.RendererCheckListComboBox;
import com.vellelia.myerp.billform.tool.RendererComboBox;
import com.vellelia.myerp.billform.tool.RendererDate;
import com.vellelia.myerp.billform.tool.RendererDicLabel;
import com.vellelia.myerp.billform.tool.RendererDict;
import com.vellelia.myerp.billform.tool.RendererHyperLink;
import com.vellelia.myerp.billform.tool.RendererLabel;
import com.vellelia.myerp.billform.tool.RendererMultiColumnLabel;
import com.vellelia.myerp.billform.tool.RendererMultiLabel;
import com.vellelia.myerp.billform.tool.RendererPasswordField;
import com.vellelia.myerp.billform.tool.RendererPicture;
import com.vellelia.myerp.billform.tool.RendererPictureButton;
import com.vellelia.myerp.billform.tool.RendererProgressBar;
import com.vellelia.myerp.billform.tool.RendererRadioButton;
import com.vellelia.myerp.billform.tool.RendererSeparator;
import com.vellelia.myerp.billform.tool.RendererTextField;
import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.FileDownload;

import java.awt.Font;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.UIManager;

/**
 * 设置字体工具类（字体参数从配置文件中获取，采用单例模式）
 * 
 */
public class BillFontPropertyTools {
	/**
	 * Null when neither file could be read. getValue dereferences it, so it may only be called
	 * once reader is set, as the constructor checks.
	 */
	private IniReader reader = null;

	private final String CONFIG_FILE_NAME = "BillFont.ini";

	private final String CONFIG_PROP_NAME = "Name";

	private final String CONFIG_PROP_SIZE = "Size";

	private final String CONFIG_PROP_BOLD = "Bold";

	private final String CONFIG_PROP_ITALIC = "Italic";

	private final String CONFIG_SECTION = "DefaultFont";

	/**
	 * Used as a server-relative path when downloading and appended to the temp directory for the
	 * local copy, giving <tmp>/Module/SCM/BillFont.ini.
	 */
	private final String FilePath = File.separator + "Module" + File.separator + "SCM" + File.separator
			+ CONFIG_FILE_NAME;

	/**
	 * Stays null if no configuration was found, in which case getDefaultFont returns null.
	 */
	private Font _font = null;

	private BillFontPropertyTools() {
		initReader();
		if (reader != null) {
			String name = getValue(CONFIG_SECTION, CONFIG_PROP_NAME);
			int size = VariantConvertor.toInt(getValue(CONFIG_SECTION, CONFIG_PROP_SIZE));
			boolean isBold = VariantConvertor.toBoolean(getValue(CONFIG_SECTION, CONFIG_PROP_BOLD));
			boolean isItalic = VariantConvertor.toBoolean(getValue(CONFIG_SECTION, CONFIG_PROP_ITALIC));
			// Style bits are OR-ed together: bold alone gives 1, italic alone gives 2, and both
			// give 3 (BOLD | ITALIC).
			int style = Font.PLAIN;
			if (isBold) {
				style |= Font.BOLD;
			}
			if (isItalic) {
				style |= Font.ITALIC;
			}

			_font = new Font(name, style, size);
		}
	}

	private String getValue(String section, String name) {
		return reader.getValue(section, name);
	}

	/**
	 * Writes the four DefaultFont keys with CRLF line ends, such as [DefaultFont], Name=Dialog,
	 * Size=12, Bold=true, Italic=false, and overwrites any earlier copy. It does not update _font
	 * and does not create missing directories; a resulting IOException is only printed.
	 */
	public void writePropertyFile(Font font) {
		String tmpPath = App.getTmpPath().getPath();
		String tmpFilePath = tmpPath + FilePath;
		FileWriter fw = null;
		try {
			fw = new FileWriter(tmpFilePath);
			String s = "[" + CONFIG_SECTION + "]" + "\r\n" + CONFIG_PROP_NAME + "=" + font.getName() + "\r\n"
					+ CONFIG_PROP_SIZE + "=" + font.getSize() + "\r\n" + CONFIG_PROP_BOLD + "=" + font.isBold() + "\r\n"
					+ CONFIG_PROP_ITALIC + "=" + font.isItalic();
			fw.write(s, 0, s.length());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the file even when the write fails.
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Font getDefaultFont() {
		return _font;
	}

	private void initReader() {
		try {
			String tmpPath = App.getTmpPath().getPath();
			String tmpFilePath = tmpPath + FilePath;
			File tmpFile = new File(tmpFilePath);
			// The local copy takes precedence over the server one. If neither exists, reader stays
			// null and no font is built. Any failure, including a failed download, is printed and
			// leaves reader unchanged.
			if (tmpFile.exists()) {
				reader = new IniReader(tmpFile);
			} else if (BKMSysBase.isExistConfigFile(FilePath, App.getGlobalEnv())) {
				byte[] content = FileDownload.instance.downloadFile(FilePath);
				reader = new IniReader(content);
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the font on each renderer's shared INSTANCE and, where one exists, its INSTANCE_CELL.
	 * Every DEFAULT_FONT is then copied from RendererButton.INSTANCE, so RendererButton must be
	 * updated first. The UIManager keys only reach components whose UI is installed after this
	 * call; components already built keep their font. Nothing is saved here; writePropertyFile
	 * must be called separately to keep the choice.
	 */
	@SuppressWarnings("deprecation")
	public void setAllControlDefaultFont(Font newFont) {
		this._font = newFont;
		RendererButton.INSTANCE.setFont(newFont);
		RendererButton.INSTANCE_CELL.setFont(newFont);
		RendererButton.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererAutoSearchComboBox.INSTANCE.setFont(newFont);
		RendererAutoSearchComboBox.INSTANCE_CELL.setFont(newFont);
		RendererAutoSearchComboBox.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererCheckBox.INSTANCE.setFont(newFont);
		RendererCheckBox.INSTANCE_CELL.setFont(newFont);
		RendererCheckBox.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererCheckListComboBox.INSTANCE.setFont(newFont);
		RendererCheckListComboBox.INSTANCE_CELL.setFont(newFont);
		RendererCheckListComboBox.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererComboBox.INSTANCE.setFont(newFont);
		RendererComboBox.INSTANCE_CELL.setFont(newFont);
		RendererComboBox.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererDate.INSTANCE.setFont(newFont);
		RendererDate.INSTANCE_CELL.setFont(newFont);
		RendererDate.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererDicLabel.INSTANCE.setFont(newFont);
		RendererDicLabel.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererDict.INSTANCE.setFont(newFont);
		RendererDict.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererHyperLink.INSTANCE.setFont(newFont);
		RendererHyperLink.INSTANCE_CELL.setFont(newFont);
		RendererHyperLink.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		UIManager.put("Button.font", newFont);
		RendererLabel.INSTANCE.setFont(newFont);
		RendererLabel.INSTANCE_CELL.setFont(newFont);
		RendererLabel.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererMultiColumnLabel.INSTANCE.setFont(newFont);
		RendererMultiColumnLabel.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererMultiLabel.INSTANCE.setFont(newFont);
		RendererMultiLabel.INSTANCE_CELL.setFont(newFont);
		RendererMultiLabel.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererPasswordField.INSTANCE.setFont(newFont);
		RendererPasswordField.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererPicture.INSTANCE.setFont(newFont);
		RendererPicture.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererPictureButton.INSTANCE.setFont(newFont);
		RendererPictureButton.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererProgressBar.INSTANCE.setFont(newFont);
		RendererProgressBar.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererRadioButton.INSTANCE.setFont(newFont);
		RendererRadioButton.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererSeparator.INSTANCE.setFont(newFont);
		RendererSeparator.DEFAULT_FONT = RendererButton.INSTANCE.getFont();
		RendererTextField.INSTANCE.setFont(newFont);
		RendererTextField.INSTANCE_CELL.setFont(newFont);
		RendererTextField.DEFAULT_FONT = RendererButton.INSTANCE.getFont();

		UIManager.put("TableHeader.font", newFont);
		UIManager.put("Table.font", newFont);
		UIManager.put("Label.font", newFont);
		UIManager.put("TextField.font", newFont);
		UIManager.put("TextArea.font", newFont);
		UIManager.put("TextPane.font", newFont);
		UIManager.put("ComboBox.font", newFont);
		UIManager.put("ComboBoxItem.font", newFont);
		UIManager.put("Tree.font", newFont);
		UIManager.put("Menu.font", newFont);
		UIManager.put("MenuItem.font", newFont);
		UIManager.put("CheckBoxMenuItem.font", newFont);
		UIManager.put("PopupMenu.font", newFont);
		UIManager.put("RadioButton.font", newFont);
	}

	/**
	 * Created during class initialization. Because the constructor reads or downloads the file,
	 * the first use of the class performs that I/O.
	 */
	public static BillFontPropertyTools INSTANCE = new BillFontPropertyTools();
}
