/*
 * Derives subsystem and database table names for bill metadata and removes a menu command from the
 * shared menu XML. removeMenuCommand loads the menu document through the design resource resolver
 * and deletes every menu element whose command attribute matches. Unless the root is marked
 * complete, it also deletes the matching toolbar commands from the owning subsystem's definition
 * file. Each changed document is written back through the same resolver.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.UtilXml;

import java.io.InputStream;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class MenuCleaner {
    /**
     * Only a bill whose property item 1 is marked ForUpdateDB gets the "View" suffix, so key
     * "Order" becomes "subsys_SCM_OrderView"; every other table gets "subsys_SCM_Order".
     */
    public static String getSubsysName(BillMetaTable table) {
        String key = table.Key;
        if (table.TableType != EBillTableType.ebttBill) return "subsys_SCM_" + key;
        BillMetaTablePropItem tableProp = table.getLinkedTableEx(BillDesignSetting.getResourceResolver()).getTablePropItem(1);
        if (tableProp == null) return "subsys_SCM_" + key;
        if (!tableProp.ForUpdateDB) return "subsys_SCM_" + key;
        return "subsys_SCM_" + key + "View";
    }

    /**
     * Follows the same rule as getSubsysName without the prefix, so "Order" becomes "OrderView" or
     * stays "Order".
     */
    public static String getDbTableName(BillMetaTable table) {
        String key = table.Key;
        if (table.TableType != EBillTableType.ebttBill) return key;
        BillMetaTablePropItem tableProp = table.getLinkedTableEx(BillDesignSetting.getResourceResolver()).getTablePropItem(1);
        if (tableProp == null) return key;
        if (!tableProp.ForUpdateDB) return key;
        return table.Key + "View";
    }

    // Walks up to the nearest element carrying a subsystem code; defaults to "Public"
    private static String findSubsysCode(Node node) {
        String subsysCode = null;
        // The menu's own attribute is checked first, and the walk ends at the first ancestor that
        // is not an Element, such as the document node.
        for (Node current = node; current instanceof Element; current = current.getParentNode()) {
            subsysCode = ((Element) current).getAttribute("subsyscode");
            if (subsysCode != null && subsysCode.length() > 0) break;
        }
        if (subsysCode == null || subsysCode.length() == 0) return "Public";
        return subsysCode;
    }

    public static void removeMenuCommand(final String menuCommand, String commandString) {
        try {
            String fileName = "AllMenus.xml";
            IMetaResourceResolver resResolver = BillDesignSetting.getResourceResolver();
            InputStream inputStream = resResolver.getInputStream(fileName, 1);
            Document document = UtilXml.XmlByte2Document(ByteUtil.getBytes(inputStream));
            Element rootNode = document.getDocumentElement();
            // A missing complete attribute counts as false, so toolbar commands are then removed
            // as well.
            boolean complete = XMLPropertyBag.readAttribute(rootNode, "complete", Boolean.valueOf(false));
            XPath xpath = XPathFactory.newInstance().newXPath();
            // The resolver returns menuCommand for any variable name, which binds $command without
            // building it into the expression text.
            xpath.setXPathVariableResolver(new XPathVariableResolver() {
                @Override
                public Object resolveVariable(QName variableName) {
                    return String.valueOf(menuCommand);
                }
            });
            NodeList nodes = (NodeList) xpath.evaluate("//menu[@command=$command]", document, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                String subsysCode = findSubsysCode(node);
                // The subsystem code is read before the node is detached, since its ancestors
                // cannot be reached afterward.
                node.getParentNode().removeChild(node);
                if (!complete) {
                    // Called once per removed menu, so the same subsystem file may be rewritten
                    // more than once.
                    removeToolbarCommand(subsysCode, commandString);
                }
            }
            resResolver.write(fileName, UtilXml.Document2XmlBtye(document), 1);
        }
        catch (Throwable e) {
            // Any failure is printed and swallowed; if it happens before the write, AllMenus.xml
            // stays unchanged.
            e.printStackTrace();
        }
    }

    private static void removeToolbarCommand(String moduleKey, final String command) {
        try {
            IMetaResourceResolver resResolver = BillDesignSetting.getResourceResolver();
            // A module key "Public" gives "/Public/Headline/sysdef.xml", which is read and written
            // with resource flag 2.
            String filePath = "/" + moduleKey + "/Headline/sysdef.xml";
            InputStream inputStream = resResolver.getInputStream(filePath, 2);
            Document document = UtilXml.XmlByte2Document(ByteUtil.getBytes(inputStream));
            XPath xpath = XPathFactory.newInstance().newXPath();
            xpath.setXPathVariableResolver(new XPathVariableResolver() {
                @Override
                public Object resolveVariable(QName variableName) {
                    return String.valueOf(command);
                }
            });
            NodeList commandNodes = (NodeList) xpath.evaluate("//command[@commandstring=$command]", document, XPathConstants.NODESET);
            for (int i = 0; i < commandNodes.getLength(); i++) {
                Node node = commandNodes.item(i);
                node.getParentNode().removeChild(node);
            }
            resResolver.write(filePath, UtilXml.Document2XmlBtye(document), 2);
        }
        catch (Throwable e) {
            // Failures here are printed and swallowed, so removeMenuCommand goes on with its
            // remaining menus.
            e.printStackTrace();
        }
    }
}
