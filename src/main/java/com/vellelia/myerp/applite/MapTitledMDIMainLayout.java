/*
 * Arranges the main MDI window from string settings in an MDILayoutProfile. A top panel stacks a
 * title image canvas over the main menu bar. Below it, a horizontal split pane holds the menu tree
 * under its own title canvas on the left and the workspace on the right. The profile, desktop and
 * target setters must be called first: preCreateLayout applies a menu colour to UIManager, and
 * createLayout pulls the target's components and builds everything into the desktop's content
 * pane. revalidate and the fold methods act on the split pane that createLayout stores, so
 * createLayout must have run before them.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.billform.ImageCanvas;
import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.ImageLoader;
import com.vellelia.myerp.workflow.uiclient.oldui.WorkFlowClientForm;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

public class MapTitledMDIMainLayout implements IMDIMainLayout
{
	/** MDI桌面 */
	private MDIDesktopPane _desktop = null;

	/** 目标对象 */
	private IMDIMainLayoutTarget _target = null;

	/** 布局配置 */
	private MDILayoutProfile _profile = null;
	
	private IBillViewerMgr _viewerMgr = null;
	
	/** 构造函数,记录单据浏览器管理类 */
	public MapTitledMDIMainLayout(IBillViewerMgr viewerMgr)
	{
		_viewerMgr = viewerMgr;
	}

	@Override
	public void setProfile(MDILayoutProfile profile)
	{
		this._profile = profile;
	}

	@Override
	public void setDesktop(MDIDesktopPane desktop)
	{
		this._desktop = desktop;
	}

	@Override
	public void setTarget(IMDIMainLayoutTarget target)
	{
		this._target = target;
	}

	/* 分割面板 */
	private JBillSplitPane splitPane = null;
	/**
	 * Configured divider width, kept so setLeftMenuVisible can restore it after hiding has set it
	 * to 0.
	 */
	private int splitLineWidth = 10;

	@Override
	public void preCreateLayout()
	{
		// This writes a UIManager default, which Swing components read when their UI is installed,
		// so it has to run before the menus are created.
		if (BillFormSkin.useSkin) {
			String mainMenuForeColor = _profile.getProfile("MainMenuForeColor");
			if (mainMenuForeColor != null && !mainMenuForeColor.isEmpty()) {
				// 改变菜单前景色
				UIManager.put("Menu.foreground", Color.decode(mainMenuForeColor));
			}
		}
	}

	private WorkFlowClientForm _workflowClient = null;

	@Override
	public void createLayout()
	{
		// 设置左侧窗口的默认宽度
		int leftMenuPaneWidth = 200;
		String strLeftMenuPaneWidth = _profile.getProfile("LeftMenuPaneWidth");
		if (strLeftMenuPaneWidth != null && !strLeftMenuPaneWidth.isEmpty()) {
			// Integer.parseInt throws NumberFormatException on a non-numeric setting; an absent or
			// empty setting keeps 200 pixels.
			leftMenuPaneWidth = Integer.parseInt(strLeftMenuPaneWidth);
		}
		// 左侧窗口按配置宽度
		BillSplitDistance distFirst = new BillSplitDistance(true, leftMenuPaneWidth, 1.0);
		// 设置右侧窗口最小宽度为0
		BillSplitDistance distSecond = new BillSplitDistance(false, -1, 1.0);

		// Reset before reading, so a later createLayout without the setting goes back to the 10px
		// default.
		splitLineWidth = 10;
		String ssplitLineWidth = _profile.getProfile("splitLineWidth");
		if (ssplitLineWidth != null && !ssplitLineWidth.isEmpty()) {
			splitLineWidth = Integer.parseInt(ssplitLineWidth);
		}
		// 读取配置，获取图片路径及颜色
		String fileImageMenuTreeBackground = _profile.getProfile("MenuTreeBackgroundImage");
		String fileImageMenuTreeImage = _profile.getProfile("MenuTreeImage");
		String fileImageMainTitleBackground = _profile.getProfile("MainTitleBackgroundImage");
		String filesImageMainTitle = _profile.getProfile("MainTitle");
		String showDefaultLogo = _profile.getProfile("ShowDefaultLogo");
		String mainMenuBackColor = _profile.getProfile("MainMenuBackColor");
		String mainSplitPaneBackColor = _profile.getProfile("MainSplitPaneBackColor");
		// 创建树主面板的标题图片
		ImageCanvas menuTreeTitleCanvas = new ImageCanvas();
		if (fileImageMenuTreeBackground != null && !fileImageMenuTreeBackground.isEmpty()) {
			BufferedImage imageMenuTreeBackground = ImageLoader.getConfigImage(fileImageMenuTreeBackground);
			menuTreeTitleCanvas.setTextureImage(imageMenuTreeBackground);
		}
		String vFiles[] = null;
		String file = null, f[] = null;
		BufferedImage image = null;
		int i = 0, length = 0;
		if (fileImageMenuTreeImage != null && !fileImageMenuTreeImage.isEmpty()) {
			// Entries are separated by ';', and each is split on '|' (escaped, because split takes
			// a regex) into a file name and two further fields passed to addEmbossedImage. For
			// "a.png|p|q;b.png|r|s", two images are added. An entry with fewer than three parts
			// throws ArrayIndexOutOfBoundsException.
			vFiles = fileImageMenuTreeImage.split(";");
			length = vFiles.length;
			for (i = 0; i < length; i++) {
				file = vFiles[i];
				f = file.split("\\|");
				image = ImageLoader.getConfigImage(f[0]);
				menuTreeTitleCanvas.addEmbossedImage(image, f[1], f[2]);
			}
		}
		JPanel panelLeft = new JPanel();
		JPanel panelTop = new JPanel();
		Component menuTree = _target.getMenuTree();

		// The title canvas keeps its preferred height and the tree takes all remaining height; the
		// 0px growing column lets the panel shrink below its content's width.
		FormLayout layoutLeft = new FormLayout("fill:0px:grow", "fill:pref:none,fill:0px:grow");
		panelLeft.setLayout(layoutLeft);
		panelLeft.add(menuTreeTitleCanvas, new CellConstraints(1, 1, 1, 1));
		panelLeft.add(menuTree, new CellConstraints(1, 2, 1, 1));

		Component workspace = _target.getWorkspace();
		// 设置是否显示默认LOGO
		MainMenuBar menuBar = _target.getMainMenuBar();
		// Only a case-insensitive "true" shows the logo; a missing setting hides it.
		menuBar.getMenuBar().setShowDefaultLogo("True".equalsIgnoreCase(showDefaultLogo));
		// Color.decode accepts forms such as "#3366CC" and throws NumberFormatException on
		// anything else; both the outer bar and its inner menu bar get the colour.
		if (BillFormSkin.useSkin && mainMenuBackColor != null && !mainMenuBackColor.isEmpty()) {
			// 改变菜单面板颜色
			menuBar.setBackground(Color.decode(mainMenuBackColor));
			menuBar.getMenuBar().setBackground(Color.decode(mainMenuBackColor));
		}

		FormLayout layoutRight = new FormLayout("fill:0px:grow", "fill:pref:none,fill:pref:none");
		panelTop.setLayout(layoutRight);
		// 创建最上方主标题图片画布
		ImageCanvas imageMainTitleCanvas = new ImageCanvas();

		if (!StringUtil.isBlankOrNull(fileImageMainTitleBackground)) {
			BufferedImage imageTextureMainTitle = ImageLoader.getConfigImage(fileImageMainTitleBackground);
			imageMainTitleCanvas.setTextureImage(imageTextureMainTitle);
		}
		if (filesImageMainTitle != null && !filesImageMainTitle.isEmpty()) {
			vFiles = filesImageMainTitle.split(";");
			length = vFiles.length;
			for (i = 0; i < length; i++) {
				file = vFiles[i];
				f = file.split("\\|");
				image = ImageLoader.getConfigImage(f[0]);
				imageMainTitleCanvas.addEmbossedImage(image, f[1], f[2]);
			}
		}

		panelTop.add(imageMainTitleCanvas, new CellConstraints(1, 1, 1, 1));
		panelTop.add(menuBar, new CellConstraints(1, 2, 1, 1));

		splitPane = new JBillSplitPane(JSplitPane.HORIZONTAL_SPLIT, distFirst, distSecond, panelLeft, workspace);
		splitPane.setResizable(true);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSpan(splitLineWidth);
		splitPane.setLeftButtonName("main_fold_left");
		splitPane.setRightButtonName("main_fold_right");

		if (BillFormSkin.useSkin && mainSplitPaneBackColor != null && !mainSplitPaneBackColor.isEmpty()) {
			// 改变左侧拉动条颜色
			splitPane.setBackground(Color.decode(mainSplitPaneBackColor));
		}
		// Placed with BorderLayout constraints: the split pane fills the centre, and the title and
		// menu strip sit above it.
		_desktop.getContentPane().add(splitPane, BorderLayout.CENTER);
		_desktop.getContentPane().add(panelTop, BorderLayout.NORTH);

	}

	@Override
	public void revalidate()
	{
		splitPane.revalidate();
		splitPane.repaint();
		_desktop.repaint();
	}

	@Override
	public void setLeftMenuVisible(boolean visible, boolean setDividerSpan)
	{
		if (visible) {
			// Showing the menu restores the configured divider span and unfolds the left pane.
			splitPane.setDividerSpan(splitLineWidth);
			splitPane.resetFold();
		} else {
			// With setDividerSpan the divider shrinks to nothing, so the folded menu leaves no
			// visible strip; otherwise the configured span stays.
			if (setDividerSpan) {
				// 把分割条宽度设为0
				splitPane.setDividerSpan(0);
			}
			splitPane.foldFirst();
		}
	}

	@Override
	public void setLeftMenuDisable(boolean disable)
	{
		// Folds the menu while keeping the divider span, then hides the divider as well.
		setLeftMenuVisible(false, false);
		splitPane.setDividerVisible(false);
	}
}
