/*
 * Builds the main window as a horizontal split pane. The left panel holds a title image canvas
 * above the menu tree, and the right panel stacks a title canvas, the menu bar and the workspace.
 * The split pane is added at the centre of the desktop content pane. Settings come from
 * MDILayoutProfile keys, so setProfile, setTarget and setDesktop must be called before
 * preCreateLayout and createLayout, which dereference those fields. revalidate and the left-menu
 * methods act on the stored split pane, so createLayout must run before them.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.billform.ImageCanvas;
import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;
import com.vellelia.myerp.core.ImageLoader;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

public class TitledMDIMainLayout implements IMDIMainLayout {
	private MDIDesktopPane _desktop = null;
	private IMDIMainLayoutTarget _target = null;
	private MDILayoutProfile _profile = null;
	@Override
	public void setProfile(MDILayoutProfile profile){
		_profile = profile;
	}
	public TitledMDIMainLayout() {

	}

	@Override
	public void setDesktop(MDIDesktopPane desktop) {
		this._desktop = desktop;
	}

	@Override
	public void setTarget(IMDIMainLayoutTarget target) {
		this._target = target;
	}

	private JBillSplitPane splitPane = null;
	/**
	 * Kept in a field so that setLeftMenuVisible can restore the configured divider width after
	 * folding the menu away.
	 */
	private int splitLineWidth = 10;

	@Override
	public void preCreateLayout() {
		// Only when skinning is on does the profile's MainMenuForeColor set the global UIManager
		// "Menu.foreground".
		if(BillFormSkin.useSkin){
			String mainMenuForeColor = _profile.getProfile("MainMenuForeColor");
			if (mainMenuForeColor != null && !mainMenuForeColor.isEmpty()) {
				UIManager.put("Menu.foreground", Color.decode(mainMenuForeColor));
			}
		}
		
	}

	@Override
	public void createLayout() {


		int leftMenuPaneWidth = 200 ;
		String strLeftMenuPaneWidth = _profile.getProfile("LeftMenuPaneWidth");
		if (strLeftMenuPaneWidth != null && !strLeftMenuPaneWidth.isEmpty()) {
			leftMenuPaneWidth = Integer.parseInt(strLeftMenuPaneWidth);
		}
		// The left width defaults to 200 unless LeftMenuPaneWidth is set, and it is passed to the
		// first distance. A non-integer value throws NumberFormatException, as it does for
		// splitLineWidth.
		BillSplitDistance distFirst = new BillSplitDistance(true, leftMenuPaneWidth, 1.0);
		BillSplitDistance distSecond = new BillSplitDistance(false, -1, 1.0);
		
		splitLineWidth = 10 ;
		String ssplitLineWidth = _profile.getProfile("splitLineWidth");
		if (ssplitLineWidth != null && !ssplitLineWidth.isEmpty()) {
			splitLineWidth = Integer.parseInt(ssplitLineWidth);
		}
		
		
		String fileImageMenuTreeBackground = _profile.getProfile("MenuTreeBackgroundImage");		
		String fileImageMenuTreeImage = _profile.getProfile("MenuTreeImage");
		String fileImageMainTitleBackground = _profile.getProfile("MainTitleBackgroundImage");		
		String filesImageMainTitle = _profile.getProfile("MainTitle");
		// showDefaultLogo, MainTitleBackgroundImage and MainTitle are later used without a null
		// check, so these keys must resolve to non-null strings or createLayout throws
		// NullPointerException.
		String showDefaultLogo = _profile.getProfile("ShowDefaultLogo");
		String mainMenuBackColor = _profile.getProfile("MainMenuBackColor");
		String mainSplitPaneBackColor = _profile.getProfile("MainSplitPaneBackColor");
		
		ImageCanvas menuTreeTitleCanvas = new ImageCanvas();
		if (fileImageMenuTreeBackground != null && !fileImageMenuTreeBackground.isEmpty()) {
			BufferedImage imageMenuTreeBackground = ImageLoader.getConfigImage(fileImageMenuTreeBackground);	
			menuTreeTitleCanvas.setTextureImage(imageMenuTreeBackground);
		}	
		
		String[] vFiles = null;
		String file = null;
		String[] vs = null;
		BufferedImage image = null;
		int length = 0;
		
		// The format is "image|p|q", with entries separated by ";". The part before the first "|"
		// names the image, and the next two parts go to addEmbossedImage. For example,
		// "a.png|p|q;b.png|r|s" adds two embossed images. An entry with fewer than three parts
		// throws ArrayIndexOutOfBoundsException.
		if(fileImageMenuTreeImage != null && !fileImageMenuTreeImage.isEmpty()){
			//分割多个文件名称
			vFiles = fileImageMenuTreeImage.split(";");  
			length = vFiles.length;
			for (int i=0; i<length; i++) { 
				file = vFiles[i];
				//按 | 分割
				vs = file.split("\\|");
				//0-图片名称
                image = ImageLoader.getConfigImage(vs[0]);
				menuTreeTitleCanvas.addEmbossedImage(image, vs[1], vs[2]);
			}
		}

		JPanel panelLeft = new JPanel();
		JPanel panelRight = new JPanel();		
		Component menuTree = _target.getMenuTree();

		// One growing column. Row 1 takes the title canvas's preferred height, and row 2 grows to
		// hold the menu tree.
		FormLayout layoutLeft = new FormLayout("fill:0px:grow", "fill:pref:none,fill:0px:grow");
		panelLeft.setLayout(layoutLeft);
		panelLeft.add(menuTreeTitleCanvas, new CellConstraints(1, 1, 1, 1));
		if(menuTree != null){
			panelLeft.add(menuTree, new CellConstraints(1, 2, 1, 1));
		}		


		Component workspace = _target.getWorkspace();
		MainMenuBar menuBar = _target.getMainMenuBar();		
		if (menuBar != null && menuBar.getMenuBar() !=null) {
			// The logo is shown only when ShowDefaultLogo equals "True", ignoring case.
			menuBar.getMenuBar().setShowDefaultLogo(showDefaultLogo.equalsIgnoreCase("True"));
			if (BillFormSkin.useSkin) {
				if (mainMenuBackColor != null && !mainMenuBackColor.isEmpty()) {
					// Both the wrapper and its inner menu bar get the colour.
					menuBar.setBackground(Color.decode(mainMenuBackColor));
					menuBar.getMenuBar().setBackground(Color.decode(mainMenuBackColor));
				}
			}
		}
		
			
		// Three rows: the title canvas and the menu bar at preferred height, then the workspace,
		// which takes the remaining space.
		FormLayout layoutRight = new FormLayout("fill:0px:grow", "fill:pref:none,fill:pref:none,fill:0px:grow");
		panelRight.setLayout(layoutRight);
		
		ImageCanvas imageMainTitleCanvas = new ImageCanvas();
		BufferedImage imageTextureMainTitle = ImageLoader.getConfigImage(fileImageMainTitleBackground);
		imageMainTitleCanvas.setTextureImage(imageTextureMainTitle);
		//分割多个文件名称
		vFiles = filesImageMainTitle.split(";");  
		// "".split(";") returns one empty element, so an empty MainTitle is forced to zero
		// entries. Without this, the loop would read vs[1] of "" and throw.
		length = filesImageMainTitle.isEmpty() ? 0 : vFiles.length;
		for (int i=0; i<length; i++) { 
			file = vFiles[i];
			//按 | 分割
			vs = file.split("\\|");
			//0-图片名称
            image = ImageLoader.getConfigImage(vs[0]);
            imageMainTitleCanvas.addEmbossedImage(image, vs[1], vs[2]);
		}
		panelRight.add(imageMainTitleCanvas, new CellConstraints(1, 1, 1, 1));
		
		if (menuBar != null) {
			panelRight.add(menuBar, new CellConstraints(1, 2, 1, 1));
		}
		if (workspace != null) {
			panelRight.add(workspace, new CellConstraints(1, 3, 1, 1));
		}

		// The splitLineWidth read above sets the divider span, and the fold buttons are given
		// fixed names.
		splitPane = new JBillSplitPane(JSplitPane.HORIZONTAL_SPLIT, distFirst, distSecond, panelLeft, panelRight);
		splitPane.setResizable(true);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSpan(splitLineWidth);
		splitPane.setLeftButtonName("main_fold_left");
		splitPane.setRightButtonName("main_fold_right");
		if (BillFormSkin.useSkin) {
			if (mainSplitPaneBackColor != null && !mainSplitPaneBackColor.isEmpty()) {
				splitPane.setBackground(Color.decode(mainSplitPaneBackColor));
			}
		}		
		// The split pane is placed at BorderLayout.CENTER of the desktop's content pane.
		this._desktop.getContentPane().add(splitPane, BorderLayout.CENTER);
		
	}

	@Override
	public void revalidate() {
		this.splitPane.revalidate();
		this.splitPane.repaint();
		this._desktop.repaint();
	}
	@Override
	public void setLeftMenuVisible(boolean visible,boolean setDividerSpan) {
		if (visible) {
			// Showing the menu restores the configured splitLineWidth and unfolds the left pane.
			this.splitPane.setDividerSpan(this.splitLineWidth);
			this.splitPane.resetFold();
		}else{
			if(setDividerSpan){
				this.splitPane.setDividerSpan(0);
			}
			this.splitPane.foldFirst();
		}
	}
	@Override
	public void setLeftMenuDisable(boolean disable) {
		// The disable flag is not read: every call folds the left pane, keeps the divider span,
		// and then hides the divider.
		this.setLeftMenuVisible(false,false);
		this.splitPane.setDividerVisible(false);
	}
	
}
