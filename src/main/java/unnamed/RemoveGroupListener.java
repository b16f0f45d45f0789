/*
 * Removes the Group element whose Name equals groupName from the owner's template document and
 * writes the document back to configPath through the resource resolver. It then removes tool pane
 * index from the tool group, hides the popup menu and repaints.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.UtilXml;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class RemoveGroupListener implements ActionListener{
	
	private BillMetaContext owner;
	private int index = -1;
	private String groupName = null;
	
	public RemoveGroupListener(BillMetaContext owner,int index, String name ) {
		this.owner = owner;
		this.index = index;
		this.groupName = name;
	}
	
	public void actionPerformed(ActionEvent e) {
		
		XPath xPath = XPathFactory.newInstance().newXPath();
		// 组名作为变量传入,不拼接到表达式中
		xPath.setXPathVariableResolver(variable -> groupName);
		String ex = "/Groups/Group[@Name=$name]";
		try {
			NodeList nodes = (NodeList) xPath.evaluate(ex, owner.templateDocument, XPathConstants.NODESET);
			
			// With no match, the method returns before any UI change. An exception from the lookup
			// or the write is only printed, and the pane is still removed.
			if(nodes.getLength()<= 0) {
				return;
			}
			
			//移除Group
			Node node = nodes.item(0).getParentNode();
			node.removeChild(nodes.item(0));						
			
			IMetaResourceResolver resolver = BillDesignSetting.getResourceResolver();							
			resolver.write(owner.configPath, UtilXml.Document2XmlBtye(owner.templateDocument), 0);	
						
		} catch(Throwable error) {
			error.printStackTrace();
		}
		
		owner.toolGroup.removeToolPaneAt(index);
    	owner.popupMenu.setVisible(false);
    	owner.toolGroup.repaint();
	}
}
