/*
 * Hosts a BillMenuTree for a bill's menu design inside a scroll pane that fills one growing grid
 * cell. The constructor builds the tree from the listener, metadata and resolver, then points the
 * given MenuItemEditPanel's designer field at that same tree so both sides work on one instance.
 * refresh asks the tree to rebuild and puts its component back into the viewport.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.IDesignOptListener;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class BillDesignPanel3 extends JPanel {
	private BillMenuTree formPanel = null;

	/**
	 * Static, so each new panel replaces the resolver seen by every instance of this class.
	 */
	private static IMetaResourceResolver resolver = null;

	private JScrollPane scrollPane = null;

	private BillMetaData metaData = null;
	
	private IDesignOptListener optListener = null;

	public BillDesignPanel3(IDesignOptListener optListener, BillMetaData metaData, IMetaResourceResolver associatedResolver, MenuItemEditPanel menuTreeDesigner) {
		super();
		
		this.optListener = optListener;
		
		BillDesignPanel3.resolver = associatedResolver;

		this.metaData = metaData;

		this.setLayout(new FormLayout("fill:pref:grow", "fill:0px:grow"));

		
		this.formPanel = new BillMenuTree(this.optListener, this.metaData, BillDesignPanel3.resolver, menuTreeDesigner);
		
		// The edit panel must get the tree before any edits happen, since it reaches the tree only
		// through this field.
		menuTreeDesigner.designer = this.formPanel;
		
		this.scrollPane = new JScrollPane(this.formPanel.getMenuTree());
		this.add(this.scrollPane, new CellConstraints(1, 1, 1, 1));

	}
	
	public final BillMenuTree getFormPanel(){
		return this.formPanel;
	}

	public final void refresh() {
		this.formPanel.refresh();
		// The viewport view is set again so the scroll pane shows whatever component getMenuTree
		// returns after the refresh.
		this.scrollPane.setViewportView(this.formPanel.getMenuTree());
	}
}
