/*
 * Adapts the bill split pane to a BillFormPanel: child form panels are attached through their
 * components, and when the control site is not in user mode the pane outlines itself while its
 * owning panel is the active one.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.intf.IPanelListener;
import com.vellelia.myerp.billform.intf.ISplitPanelListener;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billform.panel.IPanelSplitPanel;
import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;

import java.awt.Component;
import java.awt.Graphics;

/**
 * 标题:容器分割类
 * 说明:容器分割类
 */

public final class PanelSplitPane extends JBillSplitPane implements IPanelSplitPanel {
    
    private BillFormPanel panel; //容器对象
    
	public PanelSplitPane(
		int orientation,
		BillSplitDistance firstW,
		BillSplitDistance lastW,
		Component firstComponent,
		Component lastComponent,
		ISplitPanelListener splitPanelListener) {		
		super(orientation, firstW, lastW, firstComponent, lastComponent, splitPanelListener);
        // panel stays null until setPanel runs, and paint dereferences it, so setPanel must be
        // called before the pane is first painted.
        this.panel = null;
	}
	
    /**
     * 设置所在的容器
     * @param newPanel 
     */
    public final void setPanel(final BillFormPanel newPanel) {
        this.panel = newPanel;
    }
	
	/**
	 * 重新绘制
	 */
	public final void paint(Graphics g) {
		super.paint(g);
		IControlSite site = this.panel.getControlSite();
		if (!site.isUserMode()) {
			IPanelListener panelListener = this.panel.getPanelListener();
			if (panelListener.getActivePanel() == this.panel) {
				int width = this.getWidth();
				int height = this.getHeight();
				// Drawn after super.paint so the outline covers the children; width - 1 and height
				// - 1 keep the last row and column inside the pane.
				ResizeHandles.drawSelectedRect(g, 0, 0, width - 1, height - 1);
			}
		}
	}
	
    /**
     * 转换为组件对象
     * @return 组件对象
     */
    public final Component toComponent() {
        return this;
    }
    
    public final void setFirstComponent(IBillFormPanel panel) {
        // A null panel clears the slot instead of calling toComponent on null; setSecondComponent
        // follows the same rule.
        if (panel != null) {
            super.setFirstComponent(panel.toComponent());
        }
        else {
            super.setFirstComponent(null);
        }
    }
    
    public final void setSecondComponent(IBillFormPanel panel) {
    	if (panel != null) {
    		super.setSecondComponent(panel.toComponent());	    		
    	}
    	else {
			super.setSecondComponent(null);	    		
    	}
    }

	

}
