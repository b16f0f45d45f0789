/*
 * Non-floating toolbar whose insert and delete buttons edit the rows of the owner's field table
 * model. Both buttons use this object as their listener, which tells them apart by event source.
 * Each change marks the owner's field spec as modified and fires its config-changed event.
 */
package unnamed;

import com.vellelia.myerp.billdesignapp.DesignerImageBroker;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.vellelia.myerp.core.App;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

/**
 * <p>Description: 行编辑工具条 </p>
 *
 */
final class RowEditToolBar extends BaseDesignToolBar implements ActionListener {
	/**
	 * 持有者
	 */
	private FieldDefinitionPanel owner;
	/**
	 * 插入按钮
	 */
	private JButton insertButton;
	/**
	 * 删除按钮
	 */
	private JButton deleteButton;
	
	/**
	 * @param owner 持有者
	 */
	public RowEditToolBar(FieldDefinitionPanel owner) {
		super("normal", false);
		this.owner = owner;
		this.setRollover(true);

		// The icon is looked up by name through DesignerImageBroker, and the caption is shown as
		// text and, passed through App.t, as the tooltip.
		insertButton = createButton("insert_row", "插行");  //Icon图像名称,<b>工具按钮中文按钮名称</b>
		deleteButton = createButton("delete_row", "删行");

		this.setFloatable(false);
	}

	/**
	 * 创建按钮
	 * @param iconName 图标名称
	 * @param caption 按钮标题
	 * @return 已加入工具条的按钮
	 */
	private JButton createButton(String iconName, String caption) {
		JButton b = new JButton();
		b.setText(caption);
		b.setToolTipText(App.t(caption));
		b.setHorizontalTextPosition(SwingConstants.RIGHT);
		b.setMargin(new Insets(0,0,0,0));

		b.setIcon(DesignerImageBroker.getImage(iconName));
		b.addActionListener(this);
		b.setOpaque(false);
		add(b);
		return b;
	}
	
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == insertButton) {
			int row = owner.table.getSelectedRow();
			if(row==-1){ //如果没有选中行，则直接在末尾添加
	  		owner.model.addRow(new Object[]{});
	  	}else{
	  		// Inserts below the selection: with row 2 selected, the new empty row lands at index
	  		// 3.
	  		owner.model.insertRow(row+1, new Object[]{});
	  	}
				//do save change
				owner.fieldSpec.modified = true;
				owner.fieldSpec.fireConfigChanged();
		} else if (e.getSource() == deleteButton) {
			int selectedRow = owner.table.getSelectedRow(); 
			if(selectedRow==-1){ 
		  	JOptionPane.showMessageDialog(null,"请选择要删除的行");
	  	} else {
	  		// Stops any running cell edit before rows are removed, so the editor is not left on a
	  		// row that is about to go.
	  		CellEditor cellEditor = owner.table.getCellEditor();
	  		if (cellEditor != null) {
	  			cellEditor.stopCellEditing();
	  		}
	  		int[] sr = owner.table.getSelectedRows();
				int len = sr.length - 1;
				// getSelectedRows is ascending, so removing from the end keeps earlier indexes
				// valid. With rows 1 and 3 selected, 3 goes first; removing 1 first would shift 3
				// to 2.
				for(int i=len; i>=0; i--) {
					owner.model.removeRow(sr[i]);
				}
				//do save change
				owner.fieldSpec.modified = true;
				owner.fieldSpec.fireConfigChanged();
	  	}
		}
	}

}
