/*
 * Property-table cell editor and renderer for image properties, where the cell holds a file name.
 * The browse button opens a file chooser, shows the chosen file's name, reads its bytes into
 * memory and saves them through the design setting's resource resolver under that name. Rendering
 * and editing use separate panels, so a rendered cell does not share the editing text field. The
 * editor value is whatever text the path field holds.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billform.prop.BasicImplement;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.billform.prop.PropertyTableModel;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.core.App;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;

public final class ImageCellEditor extends BasicImplement implements ActionListener
{
	private PropertyCellPanel browsePanel = new PropertyCellPanel();
	private JTextField pathField = browsePanel.textField;
	private PropertyCellPanel rendererPanel = new PropertyCellPanel();
	
	public ImageCellEditor()
	{
		super();
		this.browsePanel.button.addActionListener(this);
	}

	public final Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
				int column)
	{
		this.rendererPanel.textField.setText((String)value);
		
		return this.rendererPanel;	
	}
	
	public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		this.pathField.setText((String)value);
		PropertyTableModel model;
		// Editability is read from model column 1 whatever column is being edited, and it is
		// applied to the whole browse panel.
		boolean editable=(model=(PropertyTableModel)table.getModel()).isValueEditable(row,1);
		this.browsePanel.setEditable(editable);
		// When the table's internal editable check is on, the text field's editability follows the
		// model's hidden flag for the row instead.
		if (((PropertyTable)table).isUseInternalEditableCheck()) {
			boolean hidden = model.isValueHidden(row, 1);
			this.browsePanel.textField.setEditable(hidden);
		}
		return this.browsePanel;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		JFileChooser fchooser;
		(fchooser=App.getStaticFileChooser(".jpg|.gif","JPG|GIF")).setFileSelectionMode(JFileChooser.FILES_ONLY);
		
		fchooser.setDialogTitle("选择JPG文件");
		fchooser.setDialogType(JFileChooser.OPEN_DIALOG);
		
		IMetaResourceResolver metaResourceResolver = BillDesignSetting.getResourceResolver();
		
		int opt=fchooser.showOpenDialog(null);
		// 0 is JFileChooser.APPROVE_OPTION; cancelling leaves the field and the stored images
		// unchanged.
		if (opt==0)
		{
			File file=fchooser.getSelectedFile();
			// Only the bare file name is kept, without the directory. It is set before reading, so
			// the field changes even if the copy fails.
			this.pathField.setText(file.getName());
			ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try {
				FileInputStream finputbuf = new FileInputStream(file);
				int n;
				// The loop ends when read returns -1 at end of stream, and also on a 0-byte read.
				for (n = finputbuf.read(buf); n > 0; n=finputbuf.read(buf)) {
					bytesOut.write(buf, 0, n);
				}
				finputbuf.close();
				byte[] bytes = bytesOut.toByteArray();
				bytesOut.close();
				// Any failure while reading or saving is only printed to the error stream, and
				// nothing is shown to the user.
				metaResourceResolver.saveImage(file.getName(), bytes);
			}
			catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}
			catch (IOException e2) {
				e2.printStackTrace();
			}
			catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
	}
	
	public final Object getCellEditorValue()
	{
		return this.pathField.getText();
	}
}
