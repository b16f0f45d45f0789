/*
 * Saves the controls selected in the active form panel as a named template in a Groups XML
 * document. The document is then written to path, and the in-memory group map and the designer's
 * template tools are updated. The group and template are found or created by XPath, and an
 * existing template is overwritten only after the user confirms. Each saved control becomes a
 * MetaField element holding its offset from the first selected control. If writing or the later
 * updates fail, the root is restored from a copy taken before any change.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ElementContainer;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class SaveTemplateAction implements ActionListener {
	private JTextField templateField = null;

	private JTextField groupField = null;

	private BillForm form = null;

	private String path = null;

	private Document document = null;

	private JCentererDialog dialog = null;

	/**
	 * Maps each group name to a LinkedHashMap of its template names, each mapped to itself. It is
	 * updated only after a successful write.
	 */
	private LinkedHashMap groups = null;

	private BillDesignPanel2 listener = null;

	public SaveTemplateAction(String path, Document document, BillForm form, JTextField templateField, JTextField groupField, JCentererDialog dialog, LinkedHashMap groups, BillDesignPanel2 listener) {
		this.templateField = templateField;
		this.groupField = groupField;
		this.form = form;
		this.path = path;
		this.document = document;
		this.dialog = dialog;
		this.groups = groups;
		this.listener = listener;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		IBillFormPanel panel = this.form.getActivePanel();
		if (panel != null) {
			ElementContainer elementContainer = this.form.getElementContainer();
			BaseBillFormSelectionModel selectionModel = elementContainer.getSelectionModel();
			if (!selectionModel.isEmpty()) {
				Element root = this.document.getDocumentElement();
				// Deep copy taken before any edits so a failed save can put the original tree
				// back.
				Node rootBackup = root.cloneNode(true);
				String templateName = this.templateField.getText().trim();
				String groupName = this.groupField.getText().trim();
				// If either name is blank, an error message is shown and the dialog stays open.
				if (templateName.length() == 0 || groupName.length() == 0) {
					JOptionPaneEx.showMessageDialog(this.dialog, "请输入模板名称和组名", "提示信息", JOptionPane.ERROR_MESSAGE);
					return;
				} else {
					boolean isNewGroup = false;
					Node templateNode = null;
					NodeList nodeList = null;
					XPath xPath = XPathFactory.newInstance().newXPath();
					// names are bound as variables so quotes in them cannot change the query
					xPath.setXPathVariableResolver(variableName -> "group".equals(variableName.getLocalPart()) ? groupName : templateName);
					// Any variable other than group resolves to the template name, so $template in
					// the second query reads templateName.
					String express = "/Groups/Group[@Name=$group]";
					try {
						nodeList = (NodeList) xPath.evaluate(express, this.document, XPathConstants.NODESET);
					} catch (XPathExpressionException e1) {
						e1.printStackTrace();
					}
					// When no group matches, a new Group holding a new Template is appended to the
					// root. isNewGroup is then set and passed to rebuildTemplateTools.
					if (nodeList.getLength() == 0) {
						Element newGroup = this.document.createElement("Group");
						newGroup.setAttribute("Name", groupName);
						Node groupNode = root.appendChild(newGroup);
						Element templateElement = this.document.createElement("Template");
						templateElement.setAttribute("Name", templateName);
						templateNode = groupNode.appendChild(templateElement);
						isNewGroup = true;
					} else {
						Element groupNode = (Element) nodeList.item(0);
						express = "/Groups/Group[@Name=$group]/Template[@Name=$template]";
						try {
							nodeList = (NodeList) xPath.evaluate(express, this.document, XPathConstants.NODESET);
						} catch (XPathExpressionException e1) {
							e1.printStackTrace();
						}
						// If the group exists but the template does not, a Template is appended to
						// the first matching group.
						if (nodeList.getLength() == 0) {
							Element newTemplate = this.document.createElement("Template");
							newTemplate.setAttribute("Name", templateName);
							templateNode = groupNode.appendChild(newTemplate);
						} else {
							int ret = JOptionPaneEx.showConfirmDialog(this.dialog, "模板名已经存在,是否确认覆盖!", "提示信息", JOptionPane.YES_NO_OPTION);
							// Only a yes answer reuses the existing template node. Any other
							// answer returns with the dialog still open.
							if (JOptionPane.YES_OPTION == ret) {
								templateNode = nodeList.item(0);
								// Only MetaField children are removed, so the template's other
								// children survive an overwrite. next is read before removeChild
								// detaches the node.
								for (Node child = templateNode.getFirstChild(); child != null; ) {
									Node next = child.getNextSibling();
									if ("MetaField".equals(child.getNodeName())) templateNode.removeChild(child);
									child = next;
								}
							} else {
								return;
							}
						}
					}
					int index = 0;
					// Offsets are relative to the first control the iterator returns. Example: a
					// first control at left 10, top 5 and another at left 40, top 20 give offsets
					// 30 and 15, and the first gets 0 and 0.
					int[] xOffset = new int[selectionModel.getSelectedCount()];
					int[] yOffset = new int[selectionModel.getSelectedCount()];
					IBillFormControl mainElement = null;
					for (Iterator iter = selectionModel.iterator(); iter.hasNext();) {
						IBillFormControl current = (IBillFormControl) iter.next();
						if (index == 0) {
							mainElement = current;
						}
						xOffset[index] = current.getLeft() - mainElement.getLeft();
						yOffset[index] = current.getTop() - mainElement.getTop();
						++index;
					}
					int jdx = 0;
					// This second pass relies on the selection iterating in the same order, since
					// jdx indexes the offsets. jdx also advances past buddy and grid controls,
					// which get no element.
					for (Iterator iter = selectionModel.iterator(); iter.hasNext();) {
						IBillFormControl current = (IBillFormControl) iter.next();
						if (!current.isBuddyControl() && !current.isGrid()) {
							BillMetaField metaField = (BillMetaField) current.getRelationMetaField();
							Element propElement = this.document.createElement("MetaField");
							templateNode.appendChild(propElement);
							// WriteProperties fills the element with the field's properties, and
							// the offset attributes are added after it.
							metaField.WriteProperties(this.document, propElement, 0);
							propElement.setAttribute("OffsetX", "" + xOffset[jdx]);
							propElement.setAttribute("OffsetY", "" + yOffset[jdx]);
						}
						jdx++;
					}
					try {
						IMetaResourceResolver myResource = BillDesignSetting.getResolverByConfigName("");
						myResource.write(this.path, UtilXml.Document2XmlBtye(this.document), -1);
						// The group map and the template tools are updated only after the write
						// returns without an exception.
						if (this.groups.containsKey(groupName)) {
							LinkedHashMap templates = (LinkedHashMap) this.groups.get(groupName);
							templates.put(templateName, templateName);
						} else {
							LinkedHashMap templates = new LinkedHashMap();
							templates.put(templateName, templateName);
							this.groups.put(groupName, templates);
						}
						this.listener.rebuildTemplateTools(isNewGroup);
					} catch (Throwable e) {
						e.printStackTrace();
						// Restoring the root undoes the Group, Template and MetaField nodes added
						// above. The dialog stays open after the error message.
						this.document.replaceChild(rootBackup, root);
						JOptionPaneEx.showMessageDialog(this.dialog, "模板保存失败", "提示信息", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
			}
		}
		// Reached when there is no active panel, the selection is empty, or the template was
		// written.
		this.dialog.setVisible(false);
		this.dialog.dispose();
	}

}
