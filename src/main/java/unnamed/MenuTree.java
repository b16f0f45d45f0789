/*
 * A JTree that shows the application's menus. It is filled by walking the menu XML element with
 * MenuXmlHelper.buildMenuTree under a hidden root node. reloadMenu uses the menu data held in the
 * shared bill metadata and downloads AllMenus.xml only when no root element is cached.
 * loadMenuFromXml builds fresh menu data from an XML string. Both clear the root first, complete
 * the data when needed and refresh the model. A double-click listener is attached in the
 * constructor.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaAllMenuData;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.core.FileDownload;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class MenuTree extends JTree {

    DefaultMutableTreeNode rootNode;

    public MenuTree() {
        this.rootNode = new DefaultMutableTreeNode();
        // Loading runs before the model is set, so the DefaultTreeModel created next already holds
        // the menu nodes.
        this.reloadMenu();
        this.setModel(new DefaultTreeModel(this.rootNode));
        this.setRootVisible(false);
        this.setShowsRootHandles(true);
        this.addMouseListener(new TreeDoubleClickListener2(this));
    }

    public final void reloadMenu() {
        this.rootNode.removeAllChildren();

        try {
            BillMetaAllMenuData allMenuData = BillUIHelp.getBillMetaData().MetaAllMenuData;

            try {
                // The downloaded element is stored in the shared metadata, so later reloads skip
                // the download. A download or parse failure becomes a RuntimeException, which the
                // outer catch prints.
                if (BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot == null) {
                    byte[] data = FileDownload.instance.downloadFile("/System/flash/AllMenus.xml");
                    BillUIHelp.getBillMetaData().MetaAllMenuData.menuRoot = UtilXml.XmlByte2Element(data);
                }
            } catch (Throwable t) {
                throw new RuntimeException("AllMenus.xml配置错误或未找到配置。");
            }

            BillUIHelp.getBillMetaData().MetaAllMenuData.load(new DownloadFileResolver2());
            boolean complete = allMenuData.complete;
            // Incomplete menu data is passed to MenuXmlHelper.updateMenuXml before the tree is
            // built.
            if (!complete) {
                MenuXmlHelper.updateMenuXml(allMenuData);
            }

            MenuXmlHelper.buildMenuTree(allMenuData.menuRoot, this.rootNode, 0, "", "");
            ((DefaultTreeModel) this.getModel()).reload(this.rootNode);
        } catch (Throwable e) {
            // Any failure is only printed. The root keeps whatever children were added, and the
            // model is not reloaded in that case.
            e.printStackTrace();
        }
    }

    public final void loadMenuFromXml(String xml) {
        this.rootNode.removeAllChildren();

        try {
            // A new data object is used, so the shared metadata is untouched. load gets no file
            // resolver.
            BillMetaAllMenuData allMenuData = new BillMetaAllMenuData();
            allMenuData.menuRoot = UtilXml.XmlString2Document(xml).getDocumentElement();
            allMenuData.load(null);
            boolean complete = allMenuData.complete;
            if (!complete) {
                MenuXmlHelper.updateMenuXml(allMenuData);
            }

            MenuXmlHelper.buildMenuTree(allMenuData.menuRoot, this.rootNode, 0, "", "");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        ((DefaultTreeModel) this.getModel()).reload(this.rootNode);
    }
}
