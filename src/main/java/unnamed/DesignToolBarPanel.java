/*
 * Builds a non-floating toolbar panel for table editing in the bill designer, with five command
 * buttons whose ids run from 101 to 105, split into groups by separators. Each button takes its
 * normal and disabled icons from the design pane's callback and gets a TableMenuActionListener
 * bound to this panel.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.IDesignCallback;
import com.vellelia.myerp.common.ui.BaseDesignToolBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public final class DesignToolBarPanel extends JPanel{
	private BillDesignMainPane designPane = null;
	private BaseDesignToolBar toolBar = null;
	MetaTableListPanel owner = null;

	public DesignToolBarPanel(BillDesignMainPane designPane,MetaTableListPanel owner) {
		super();
		this.designPane = designPane;
		this.owner = owner;
		// A single growing cell lets the toolbar fill the whole panel.
		this.setLayout(new FormLayout("fill:pref:grow","fill:pref:grow"));
		toolBar = new BaseDesignToolBar("General",true);
		toolBar.setFloatable(false);
		this.add(toolBar,new CellConstraints(1,1,1,1));
		
		// The labels read add table, delete table, table property settings, delete field, and
		// regenerate list-view data source; each label also serves as its tooltip.
		addToolButton(toolBar,101,"new_tab_item","添加表","添加表");
		addToolButton(toolBar,102,"merge_tab_panel","删除表","删除表");
		addToolButton(toolBar,103,"merge_panel","表属性设置","表属性设置");
		toolBar.addSeparator();
		addToolButton(toolBar,104,"format_copy","删除字段","删除字段");
		toolBar.addSeparator();
		addToolButton(toolBar,105,"format_copy","重新生成序时簿数据源","重新生成序时簿数据源");
	}
	
    private CommandButton addToolButton(JToolBar bar, int cmd, String icon, String tip, String text) {
        IDesignCallback callback = designPane.getCallback();
        CommandButton c = null;
        // A null text gives an icon-only button, but every call here passes text.
        c = text != null ? new CommandButton(text, callback.loadImage(icon, true), cmd, tip)
                : new CommandButton(callback.loadImage(icon, true), cmd, tip);
        c.setOpaque(false);
        c.setDisabledIcon(callback.loadImage(icon, false));
        c.addActionListener(new TableMenuActionListener(this));
        bar.add(c);
        return c;
    }
}
