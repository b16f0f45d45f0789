/*
 * Insert button handler that routes by the active tab. The first two tabs insert an option row by
 * sending an OptCommand through the option command queue. Later tabs insert a row in the matching
 * grid by sending a GridRowCommand through the grid controller's dispatcher. Any error is printed
 * and shown in an error box.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 插入按钮事件
 */
final class InsertItemActionListener implements ActionListener
{
    private OptConfigDesignPane toolBar;

	InsertItemActionListener(OptConfigDesignPane pane) {
		this.toolBar = pane;
	}

    //
    // 事件回调
    //
    @Override
    public final void actionPerformed(ActionEvent e) {
        try 
        {
            OptConfigPanel optModel = toolBar.optModel;
            int tabIndex = optModel.tabbedPane.getSelectedIndex();// 获取当前焦点TAB页索引

            if (tabIndex < 2)// 插入选项
            {
            	// 派发操作项插入命令
            	OptCommand c = new OptCommand(optModel.selectedGridPanel.getOpt(), 
            			optModel.selectedGridPanel.getSelectRowIndex(), optModel.selectedGridPanel.rowIndex, false, 
            			optModel);
                optModel.commandQueue.doCommand(c, optModel);
			} else
			{
				
			    BillFormGridController controller = optModel.formManager;
                // Example: tab index 3 selects grids[1]; an index beyond the grid array throws,
                // and the catch below reports it.
                int selRow = optModel.tabbedPane.getSelectedIndex() - 2;// 控制选择栏中有两个Tab，所以需-2才到表格所在位置
                
                // 派发表格行插入命令
                BillFormGrid2 grid = controller.grids[selRow];
                GridRowCommand c = new GridRowCommand(grid, selRow, grid.getSelectedRow(), false, false, controller);
                controller.dispatcher.doCommand(c, controller.cmdCallback);
            }
        } 
        catch (Throwable t) 
        {
            t.printStackTrace();
            App.showErrorBox(t);
        }
    }
}
