package unnamed;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * 改变直线设置的对话框
 */
public final class LineStyleDialog extends JDialog implements ActionListener, MouseListener
{
	private PlanDiagramPanel line;
	
	private JButton			   okButton;
	private JButton			   cancelButton;
	private JComboBox		   lineTypeBox;
	private JComboBox		   capBox;
	private JComboBox		   joinBox;
	private JSpinner           widthSpinner;
	private JSpinner           miterSpinner;
	private JSpinner           dashSpinner;
	private JSpinner           offsetSpinner;
	private JPanel			   basicPanel;
	private JPanel			   specialPanel;
	private JPanel			   buttonPanel;
	private JToolBar		   toolBar;
	private JPanel			   colorPanel;
		
	public LineStyleDialog (Window wnd, PlanDiagramPanel line)
	{
		super(wnd);
		okButton 				= new JButton("确认(O)");
		cancelButton 			= new JButton("取消(C)");
		toolBar 				= new JToolBar();
		this.line				= line;
		// A non-floating toolbar holds every panel, so it cannot be dragged out of the dialog.
		toolBar.setFloatable(false);

		this.setTitle("直线设置");
		add(toolBar);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the 200px width, and the top sits 155px above the screen middle. On 1920x1080
		// the dialog lands at (860, 385).
		this.setBounds(screenSize.width / 2 - 100, screenSize.height / 2 - 155, 200, 260);
		this.setAlwaysOnTop(true);
		
		toolBar.setLayout(new BorderLayout());
		basicPanel 				= new JPanel();
		specialPanel 			= new JPanel();
		buttonPanel 			= new JPanel();
		
		toolBar.add(basicPanel, BorderLayout.NORTH);

		//三个部分
		
		/*---------------------- basicPanel ----------------------------*/
		basicPanel.setLayout(new BorderLayout());
		
		JPanel basicWestPanel = new JPanel();
		JPanel basicCenterPanel = new JPanel();
		
		basicPanel.add(basicWestPanel, BorderLayout.WEST);
		basicPanel.add(basicCenterPanel, BorderLayout.CENTER);	
		basicPanel.setBorder(new TitledBorder("基本设置"));		
		
		// Labels and controls pair up by add order across these two six-row grids, so add them in
		// matching order.
		basicWestPanel.setLayout(new GridLayout(6,1,5,5));		
		basicCenterPanel.setLayout(new GridLayout(6,1,5,5));	
		
		/* -> 基本设置 */		
		//直线类型
		basicWestPanel.add(new JLabel("  类型  "));
		// Index 0 means solid and 1 dashed. actionPerformed and the panel switching depend on this
		// order.
		lineTypeBox = new JComboBox(new String[]{"实线", "虚线"});
		lineTypeBox.addActionListener(this);
		basicCenterPanel.add(lineTypeBox);
		
		//宽度
		basicWestPanel.add(new JLabel("  宽度  "));
		SpinnerNumberModel widthSpinnerModel = new SpinnerNumberModel(2.0, 1.0, 100.0, 0.1f);
		widthSpinner = new JSpinner(widthSpinnerModel);
		basicCenterPanel.add(widthSpinner);
		
		//颜色
		basicWestPanel.add(new JLabel("  颜色  "));
		colorPanel = new JPanel();
		colorPanel.setBackground(Color.black);
		colorPanel.addMouseListener(this);
		basicCenterPanel.add(colorPanel);
		
		//端点
		basicWestPanel.add(new JLabel("端点装饰"));
		// The item order matches BasicStroke CAP_BUTT, CAP_ROUND, CAP_SQUARE (0, 1, 2), because
		// the selected index is passed as the cap constant.
		capBox = new JComboBox(new String[]{"CAP_BUTT", "CAP_ROUND", "CAP_SQUARE"});
		basicCenterPanel.add(capBox);
		
		//交汇处
		basicWestPanel.add(new JLabel("交汇处装饰"));
		// The same rule applies to joins: JOIN_MITER, JOIN_ROUND and JOIN_BEVEL are 0, 1 and 2.
		joinBox = new JComboBox(new String[]{"JOIN_MITER ", "JOIN_ROUND", "JOIN_BEVEL"});
		basicCenterPanel.add(joinBox);

		//剪裁限制
		basicWestPanel.add(new JLabel("剪裁限制"));
		// BasicStroke rejects a miter limit below 1, and the minimum of 1.0 prevents that.
		SpinnerNumberModel miterModel = new SpinnerNumberModel(2.0, 1.0, 100.0, 0.1f);
		miterSpinner = new JSpinner(miterModel);
		basicCenterPanel.add(miterSpinner);	
		
		/*---------------------- specialPanel-----------------------*/
		specialPanel.setLayout(new BorderLayout());
		// This panel is built now but shown only while the dashed type is selected.
		specialPanel.setBorder(new TitledBorder("特殊设置"));		
		JPanel specialWestPanel = new JPanel();
		JPanel specialCenterPanel = new JPanel();
		specialPanel.add(specialWestPanel, BorderLayout.WEST);
		specialPanel.add(specialCenterPanel, BorderLayout.CENTER);	
		
		specialWestPanel.setLayout(new GridLayout(2,1,5,5));	
		specialCenterPanel.setLayout(new GridLayout(2,1,5,5));					
		
		/* -> 特殊设置 */
		//虚线数组
		specialWestPanel.add(new JLabel(" 虚线数组 "));
		// A single dash value makes dash and gap equal in length. The minimum of 1.0 keeps it and
		// the offset within what BasicStroke accepts.
		SpinnerNumberModel dashSpinnerModel = new SpinnerNumberModel(2.0, 1.0, 100.0, 0.1f);
		dashSpinner = new JSpinner(dashSpinnerModel);
		specialCenterPanel.add(dashSpinner);
		
		//偏移量
		specialWestPanel.add(new JLabel(" 偏移量 "));
		SpinnerNumberModel offsetSpinnerModel = new SpinnerNumberModel(2.0, 1.0, 100.0, 0.1f);
		offsetSpinner = new JSpinner(offsetSpinnerModel);
		specialCenterPanel.add(offsetSpinner);
		
		/*-------------- 按钮设置-------------------*/
		toolBar.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.setBorder(new TitledBorder(""));
		
		JPanel buttonSubPanel = new JPanel();
		buttonPanel.add(buttonSubPanel, BorderLayout.EAST);
		buttonSubPanel.setLayout(new GridLayout(1,2,5,5));
		buttonSubPanel.add(okButton);
		okButton.setMnemonic(KeyEvent.VK_O);
		okButton.addActionListener(this);
		buttonSubPanel.add(cancelButton);
		cancelButton.setMnemonic(KeyEvent.VK_C);
		cancelButton.addActionListener(this);
	
	}
	
	//按钮事件
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// Applies only to the first selected shape, which must exist and be a LineShape2. Spinner
		// values are parsed from their text.
		if (e.getSource() == okButton) 
		{
			//实线
			if(lineTypeBox.getSelectedIndex() == 0)
				((LineShape2)line.selectedShapes.get(0)).stroke = 
					new BasicStroke(Float.parseFloat(widthSpinner.getValue().toString()), capBox.getSelectedIndex(), joinBox.getSelectedIndex(), Float.parseFloat(miterSpinner.getValue().toString()));
			
			//虚线
			else if(lineTypeBox.getSelectedIndex() == 1)
				((LineShape2)line.selectedShapes.get(0)).stroke = 
				new BasicStroke(Float.parseFloat(widthSpinner.getValue().toString()), capBox.getSelectedIndex(), joinBox.getSelectedIndex(), Float.parseFloat(miterSpinner.getValue().toString()),new float[]{Float.parseFloat(dashSpinner.getValue().toString())}, Float.parseFloat(offsetSpinner.getValue().toString()));
			
			((LineShape2)line.selectedShapes.get(0)).borderColor = colorPanel.getBackground();
			
			line.repaint();
			// The dialog is hidden, not disposed.
			setVisible(false);
		}
		else if (e.getSource() == cancelButton) 
		{
			setVisible(false);
		}
		else if(e.getSource() == lineTypeBox)
		{
			// Switching type resizes the dialog to 260 or 340 pixels high to fit the dash settings
			// panel.
			if(lineTypeBox.getSelectedIndex() == 0)
			{
				this.setSize(200,260);
				toolBar.remove(specialPanel);
			}
			else if(lineTypeBox.getSelectedIndex() == 1)
			{
				this.setSize(200,340);
				toolBar.add(specialPanel, BorderLayout.CENTER);	
			}
		}
	}
	
	//颜色面板事件
	@Override
	public final void mouseClicked(MouseEvent e)
	{
		if (e.getSource() == colorPanel)
		{
			Color clr = JColorChooser.showDialog(this, "背景颜色修改", colorPanel.getBackground());
			// showDialog returns null when the chooser is cancelled, so the old color stays.
			if (clr != null)
				colorPanel.setBackground(clr);
		}
	}
	@Override
	public final void mousePressed(MouseEvent e){}
	@Override
	public final void mouseReleased(MouseEvent e){}
	@Override
	public final void mouseEntered(MouseEvent e){}
	@Override
	public final void mouseExited(MouseEvent e){}
}
