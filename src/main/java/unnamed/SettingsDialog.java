/*
 * Settings dialog with a search field and a category tree on the left, and a caption and a
 * settings panel on the right. Edits in the search field go to a DocumentChangeListener, and
 * filterTree rebuilds the tree from the tree's diagramNodes. On OK, each modified node panel saves
 * into the tree's shared settings document. That document is then written to DesignerSetting.xml
 * under the application path before the dialog closes, while cancel writes nothing.
 */
package unnamed;

import com.vellelia.myerp.billform.common.SearchTextField;
import com.vellelia.myerp.dialog.CustomDialog2;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public final class SettingsDialog extends CustomDialog2 {
   private JPanel contentPanel;
   SearchTextField searchField;
   DiagramTree tree;
   JLabel captionLabel;
   JPanel settingPanel;

   public SettingsDialog(Window owner, Dialog.ModalityType modalityType) {
      super(owner, modalityType);
      this.initComponents();
   }

   private void initComponents() {
      this.contentPanel = new JPanel();
      // The columns are 10-pixel margins around a left and a right pane that share spare width one
      // to three. The rows are a margin, a 30-pixel row for the search field and caption, a
      // 5-pixel gap, a growing row at least 100 high, and a margin.
      this.contentPanel.setLayout(new FormLayout("10px,0px:grow(0.25),10px,0px:grow(0.75),10px", "10px,30px,5px,fill:100px:grow,10px"));
      this.searchField = new SearchTextField();
      this.searchField.placeholder = "输入搜索关键字";
      this.searchField.getDocument().addDocumentListener(new DocumentChangeListener(this));
      this.contentPanel.add(this.searchField, new CellConstraints(2, 2));
      this.tree = new DiagramTree(this);
      JScrollPane scrollPane = new JScrollPane(this.tree);
      scrollPane.setPreferredSize(new Dimension(500, 1000));
      this.contentPanel.add(scrollPane, new CellConstraints(2, 4));
      this.captionLabel = new JLabel();
      this.contentPanel.add(this.captionLabel, new CellConstraints(4, 2));
      this.settingPanel = new JPanel();
      this.settingPanel.setLayout(new BorderLayout());
      this.contentPanel.add(this.settingPanel, new CellConstraints(4, 4));
      this.setContentPanel(this.contentPanel);
      this.setTitle("设置");
      this.setSize(800, 600);
      putToCenterScreen(this);
   }

   @Override
   public final void okButtonActionPerformed(ActionEvent event) {
      DiagramTree tree = this.tree;

      // Nodes without a panel and unchanged panels are skipped, and each changed panel writes into
      // the document root.
      for (DiagramNode node : (List<DiagramNode>)tree.diagramNodes) {
         if (node.panel != null && node.panel.isModified()) {
            node.panel.save(tree.settingsDocument.getRootElement());
         }
      }

      String appPath = DesignerUtil.getAppPath();
      File file = new File(appPath + File.separator + "DesignerSetting.xml");

      try {
         // The stream and the XML declaration both use UTF-8, so the declared encoding matches the
         // bytes.
         Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
         OutputFormat format = OutputFormat.createPrettyPrint();
         format.setEncoding("UTF-8");
         XMLWriter xmlWriter = new XMLWriter(writer, format);
         xmlWriter.write(tree.settingsDocument);
         xmlWriter.close();
         writer.close();
      } catch (IOException e) {
         // An IOException is reported to the user and the dialog stays open.
         e.printStackTrace();
         JOptionPane.showMessageDialog(this, "无法保存设置：" + e.getMessage(), "设置", JOptionPane.ERROR_MESSAGE);
         return;
      }

      // Reset runs only after a successful write, so it never follows a failed save.
      DesignerSettingLoader.reset();
      DesignerSettingLoader.reset();
      super.okButtonActionPerformed(event);
      this.setVisible(false);
      this.dispose();
   }

   @Override
   public final void cancelButtonActionPerformed(ActionEvent event) {
      // Closes without saving: no panel writes into the document and no file is written.
      super.cancelButtonActionPerformed(event);
      this.setVisible(false);
      this.dispose();
   }

   // rebuilds the tree from the nodes whose text contains the search text
   static void filterTree(SettingsDialog dialog) {
      String text = dialog.searchField.getText();
      DiagramTree tree = dialog.tree;
      // Each call clears the root and rebuilds from the full node list, so earlier filtering never
      // narrows later results.
      tree.rootNode.removeAllChildren();
      List<DiagramNode> list = new ArrayList<>();
      if (text.isEmpty()) {
         list.addAll(tree.diagramNodes);
         for (DiagramNode node : list) {
            // With no search text, each node goes back under its category node, and a node whose
            // category findNode doesn't return is left out.
            DefaultMutableTreeNode parent = tree.findNode(node.category, tree.rootNode);
            if (parent != null) {
               parent.add(new DefaultMutableTreeNode(node));
            }
         }
      } else {
         for (DiagramNode node : (List<DiagramNode>)tree.diagramNodes) {
            // Matching is a case-sensitive substring test on the title, and matches are listed
            // flat under the root without categories.
            if (node.title.contains(text)) {
               list.add(node);
            }
         }
         for (DiagramNode node : list) {
            tree.rootNode.add(new DefaultMutableTreeNode(node));
         }
      }

      // Refreshes the tree so the changed children are shown.
      tree.updateUI();
   }
}
