/*
 * Wraps a BillViewer as a designer child pane. The component and caption come from the viewer's UI
 * form, and the icon is chosen by the meta key read once at construction.
 */
package unnamed;

import com.vellelia.myerp.billui.BillViewer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public final class BillViewerTab extends AbstractDesignChildPane {
	final private String key;
	public final BillViewer viewer;
		
	public BillViewerTab(BillViewer viewer) {
		this.viewer = viewer;

		this.key = viewer.getMetaKey();
	}

	@Override
	public final JComponent getComponent() {		
		return this.viewer.getBillUIForm().toHostComponent();
	}
	
	@Override
	public final ImageIcon getIcon() {
		// Only the two designer menu keys have icons, matched ignoring case. Any other key throws
		// a RuntimeException.
		if(this.key.equalsIgnoreCase("YIGODesigner_DesignAllMenu")){
			return MainApplet.loadIcon("designer_menu.gif");
		} else if(this.key.equalsIgnoreCase("YIGODesigner_RunAllMenu")){
			return MainApplet.loadIcon("designer_RunMenu.gif");
		}
		
		throw new RuntimeException("固定界面不存在图标" + this.key);
	}
	
	@Override
	public final String getCaption() {
		return this.viewer.getBillUIForm().getCaption();
	}
	
}
