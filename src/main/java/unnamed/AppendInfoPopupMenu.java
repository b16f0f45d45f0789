/*
 * Context menu for one append-info item in a print design pane, with three entries: delete, set,
 * and choose a file. The constructor keeps the pane, its table and the info, and passes the menu
 * itself to each entry's listener, so the listeners can reach that state through it. Each popup
 * recomputes which entries are visible.
 */
package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Component;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class AppendInfoPopupMenu extends JPopupMenu {
	PrintDesignPane designPane = null;
	PrintTable table = null;
	AppendInfo appendInfo = null;
	
	private JMenuItem deleteItem = null;
	private JMenuItem setItem = null; 
	private JMenuItem selectFileItem = null;
	
	public AppendInfoPopupMenu(PrintDesignPane designPane, AppendInfo info) {
		this.designPane = designPane;
		this.table = this.designPane.getTable();
		this.appendInfo = info;
		
		// 删除附加信息
		deleteItem = new JMenuItem("删除附加信息");
        deleteItem.addActionListener(new PrintButtonListener(this));
        
        // 设置附加信息
        setItem = new JMenuItem("设置附加信息");
        setItem.addActionListener(new PreviewButtonListener(this));
        
        // 选择文件
        selectFileItem = new JMenuItem("选择文件");
        selectFileItem.addActionListener(new ImageChooserListener(this));
        
        this.add(deleteItem);
        this.add(setItem);
        this.add(selectFileItem);
	}
	
	/**
	 * Visibility is recomputed on every show, so a change to the info's types between popups takes
	 * effect. File choice appears only for append type 2 with extended type 0.
	 */
	public void show(Component invoker, int x, int y) {
		this.deleteItem.setVisible(true);
		this.setItem.setVisible(true);
		this.selectFileItem.setVisible(this.appendInfo.getAppendtype()==2&&this.appendInfo.getAppendExType()==0); 

		super.show(invoker, x, y);

	}	
}
