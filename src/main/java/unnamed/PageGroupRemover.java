/*
 * Deletes a named page group when the action fires. It finds the first Group element under the
 * Groups root of the designer's document whose Name attribute equals groupName, and removes it.
 * The document is then serialised and written back to the designer's model path through the
 * resolver. After that, the tool pane at the stored index is removed, the popup menu is hidden and
 * the tool group repaints. The name and the index are fixed at construction.
 */
package unnamed;

import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.w3c.dom.NodeList;

/**
 * Removes a page group from the design metadata and from the page panel.
 */
final class PageGroupRemover implements ActionListener {

	private BillDesignPanel2 designer;
	private int index = -1;
	private String groupName = null;

	public PageGroupRemover(BillDesignPanel2 designer, int index, String groupName) {
		this.designer = designer;
		this.index = index;
		this.groupName = groupName;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		XPathFactory xpf = XPathFactory.newInstance();
		XPath xpath = xpf.newXPath();
		// the group name is bound as a variable so quotes in it cannot change the expression
		xpath.setXPathVariableResolver(new XPathVariableResolver() {
			@Override
			public Object resolveVariable(QName variableName) {
				// Every variable name resolves to the group name. String.valueOf turns a null
				// groupName into the text "null".
				return String.valueOf(groupName);
			}
		});
		String sqlExpression = "/Groups/Group[@Name=$groupName]";

		try {
			NodeList groups = (NodeList) xpath.evaluate(sqlExpression, this.designer.getDocument(), XPathConstants.NODESET);
			// With no matching group the method returns before touching the panel, so the pane
			// stays in place.
			if (groups.getLength() <= 0) {
				return;
			}
			groups.item(0).getParentNode().removeChild(groups.item(0)); // remove item.

			// write the XML back.
			IMetaResourceResolver resolver = BillDesignSetting.getResolverByConfigName("");
			byte[] data = UtilXml.Document2XmlBtye(this.designer.getDocument());
			resolver.write(this.designer.designModelPath, data, -1);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		this.designer.getToolGroup().removeToolPaneAt(this.index);
		this.designer.popupMenu.setVisible(false);

		this.designer.getToolGroup().repaint();
	}
}
