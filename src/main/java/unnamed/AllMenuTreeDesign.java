/*
 * A design pane for the menu tree, backed by AllMenus.xml under the configuration path. canSave
 * writes from the editor of the current mode: mode 2 writes the text value of the XML panel, and
 * mode 1 saves through MenuDesignPane. It then clears the cached menu root and reloads the run
 * panel and the shared MenuSearchPanel tree. The local modified flag is combined with the
 * superclass state, and each change asks PerspectiveManager to reopen the pane.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.XmlSaxReader;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.base.ModifyStatusCallback;

import java.io.File;

import javax.swing.ImageIcon;

public final class AllMenuTreeDesign extends AbstractDesignPane implements ModifyStatusCallback {
	  private boolean modified = false;
	  /**
	   * Resolved once at class load: the configuration path followed by System, flash and
	   * AllMenus.xml, passed through FilePathIngoreCase.
	   */
	  public static String allMenusFile = FilePathIngoreCase.getPath(new StringBuilder().append(App.getConfigPath(App.getEnv(null))).append(File.separator).append("System").append(File.separator).append("flash").append(File.separator).append("AllMenus.xml").toString());

	  public AllMenuTreeDesign()
	  {
	    super(0);
	    this.modeOrder = new int[] { 0, 1, 2 };
	  }

	  public BaseValueItem createDescPanel()
	  {
	    MenuXmlValidateTask task = new MenuXmlValidateTask(this);
	    task.setValue(readXmlFile(allMenusFile));
	    this.descPanel = task;
	    return task;
	  }

	  public boolean canSave() {
	    try {
	      // With nothing modified, nothing is written and false is returned.
	      if (!isModified()) {
	        return false;
	      }
	      if (getMode() == 2) {
	        String menusXml = this.descPanel.getValue();
	        // Mode 2 writes the panel's XML text straight to the file as UTF-8.
	        FileUtil.String2File(menusXml, allMenusFile, "UTF-8");
	        if (getDescPanel() != null) {
	          getDescPanel().refreshIfChanged();
	        }

	      }
	      else if (getMode() == 1) {
	        ((MenuDesignPane)this.designPanel.getDesignPane()).save();
	        if (getDesignPanel() != null) {
	          getDesignPanel().configChanged();
	          getDesignPanel().refreshIfChanged();
	        }
	      }

	      // Nulls the cached menu root before the run panel and the search panel's tree are
	      // refreshed.
	      BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot = null;
	      getRunPanel().configChanged();
	      getRunPanel().refreshIfChanged();
	      MenuSearchPanel menuSearchPanel = MenuSearchPanel.getInstance();
	      menuSearchPanel.menuTree.reloadMenu();
	      // setModified also asks PerspectiveManager to reopen this pane.
	      setModified(false);
	      return true;
	    } catch (Throwable ex) {
	      // Any failure, checked or not, leaves unchanged through rethrow; setModified is not
	      // reached, so the pane stays modified.
	      throw rethrow(ex);
	    }
	  }

	  public void resetState()
	  {
	    if (this.descPanel != null) {
	      this.descPanel.setValue(readXmlFile(allMenusFile));
	      // In mode 0 the run panel's menu tree is rebuilt directly from the re-read XML.
	      if (this.mode == 0) {
	        MenuSearchPanel menuPanel = (MenuSearchPanel)getRunPanel().getLayerComponent();
	        menuPanel.menuTree.loadMenuFromXml(this.descPanel.getValue());
	      }
	    }
	  }

	  public ImageIcon getIcon()
	  {
	    return MainApplet.loadIcon("AllMenuDesign");
	  }

	  public String getCaption()
	  {
	    return "菜单树";
	  }

	  public BillBlurLayer createRunPanel() {
	    MenuSearchPanel menuPanel = new MenuSearchPanel();
	    return new BillComponentAction(this, null, menuPanel);
	  }

	  public void reloadMenus() {
	    MenuSearchPanel menuPanel = (MenuSearchPanel)getRunPanel().getLayerComponent();
	    menuPanel.menuTree.reloadMenu();
	  }

	  public DesignPaneWrapper createDesignPanel()
	  {
	    MenuDesignPane designPanel = new MenuDesignPane(this);
	    return new DesignPaneRefreshAction2(this, designPanel);
	  }

	  static String readXmlFile(String fileName) {
	    XmlSaxReader t = new XmlSaxReader();
	    fileName = FilePathIngoreCase.getPath(fileName);
	    String xml = t.xml2Str(fileName);
	    return xml;
	  }

	  public void setModified(boolean value) {
	    this.modified = value;
	    PerspectiveManager.instance.openPaneLater(this);
	  }

	  public boolean isModified() {
	    if ((super.isModified()) || (this.modified))
	      return true;
	    return false;
	  }

	  public void updateModifiyStatus() {
	    PerspectiveManager.instance.openPaneLater(this);
	  }

	  // 不经包装地抛出受检异常
	  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
	    // The cast to T is erased, so the original Throwable is thrown as is; the RuntimeException
	    // return type only lets callers write throw rethrow(ex).
	    throw (T) thrown;
	  }
	}
