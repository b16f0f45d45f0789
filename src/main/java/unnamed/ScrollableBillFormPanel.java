/*
 * Decorates a bill form panel by placing its component in a borderless BillFormScrollPane and
 * presenting that scroll pane as its own component. Border style goes to both the scroll pane and
 * the wrapped panel. setVisible goes to the base class and the scroll pane, while isVisible reads
 * the scroll pane alone.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * 描述: 可滚动的单据表单面板
 */
public final class ScrollableBillFormPanel extends BillFormPanelWrapper {

	/**
	 * 滚动面板
	 */
	private BillFormScrollPane scrollPane = null;

	/**
	 * 构造方法
	 * @param panel 要包括进表单装饰类的表单面板
	 */
	public ScrollableBillFormPanel(IBillFormPanel panel) {
		super(panel);
		
		scrollPane = new BillFormScrollPane(this);
		scrollPane.setBorder(null);
		scrollPane.setViewportView(panel.toComponent());
	}
	
	public JComponent toComponent() {
		return scrollPane;
	}
	
	public void detachChildren() {
		// The panel's component leaves the viewport before the base class detaches children.
		scrollPane.setViewportView(null);
		super.detachChildren();
	}

	public Rectangle ensureVisible(IBillFormControl control) {
		Rectangle rect = wrappedPanel.ensureVisible(control);
		if (rect != null) {
			// When the wrapped panel returns a rectangle, it is replaced by the scroll pane's own
			// bounds, and that is what gets scrolled and returned. Null means nothing was
			// scrolled.
			rect = scrollPane.getBounds();
			scrollPane.scrollRectToVisible(rect);
		}
		return rect;
	}
	
	/**
	 * 设置边框风格
	 * @param color 边框颜色
	 * @param thick 边框厚度
	 */
	public void setBorderStyle(Color color, int thick) {
		scrollPane.setBorder(BorderFactory.createLineBorder(color, thick));		
		if (wrappedPanel != null)
			wrappedPanel.setBorderStyle(color, thick);
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		scrollPane.setVisible(visible);
	}
	
	/**
	 * @return true if the element is visible
	 */
	public boolean isVisible() {
		return scrollPane.isVisible();
	}
}
