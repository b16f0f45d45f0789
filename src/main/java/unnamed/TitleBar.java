package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.core.App;

import java.awt.Graphics;

import javax.swing.JMenuBar;

/**
 * 
 * 【LOGO】模板设计器顶部菜单条对象
 * 
 */
public final class TitleBar extends JMenuBar {

	// 模板设计器对象
	private BillDesignMainPane pane;	

	/**
	 * 
	 * 构造函数
	 * 
	 * @param pane 模板设计器对象
	 */
	public TitleBar(BillDesignMainPane pane){
		super();
		this.pane = pane;   
	}

	/**
	 * 
	 * 【重写】面板显示
	 * 
	 * @param g 图形类
	 */
	@Override
	public final void paint(Graphics g) {
		if (! App.canPaint()){
			return;
		}
		this.paintComponent(g);
		this.paintChildren(g);
	}

	/**
	 * 
	 * 【重写】面板的具体显示代码
	 * 
	 * @param g 图形类
	 */
	@Override
	public final void paintComponent(Graphics g) {		
		super.paintComponent(g); 
		int dx = this.getWidth();
		if (BillDesignMainPane.getLogoIcon(this.pane) != null) {
			dx -= BillDesignMainPane.getLogoIcon(this.pane).getIconWidth();
			BillDesignMainPane.getLogoIcon(this.pane)
					.paintIcon(this, g, dx, 0);
		}
	}
}
