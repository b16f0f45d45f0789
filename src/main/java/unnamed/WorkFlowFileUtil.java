/*
 * Swing file dialogs and loaders for workflow XML files. chooseFile, openWorkFlow and its helper
 * share one lazily created JFileChooser, so the selection mode, directory and selected file set by
 * one call carry into the next. openWorkFlow remembers the last chosen path in lastDirectory and
 * decodes that file with WorkFlowUtil.decode. loadWorkFlows decodes the XML files of a directory,
 * skipping the mapping file BillMetaWorkflow.xml, which readWorkFlowMappings parses into three
 * parallel lists.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.decode.WorkFlowUtil;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.DefaultNodeUIFacade;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class WorkFlowFileUtil {

    public static String defaultDirectory = "C:\\";
    private static String lastDirectory = "C:\\";
    private static JFileChooser fileChooser;

    /**
     * With b true, shows an open dialog limited to directories and returns the chosen path only if
     * it exists; with b false, shows a save dialog in whatever selection mode the shared chooser
     * last had and returns the path without checking existence. Cancel returns null; a non-null s
     * preselects that file.
     */
    public static String chooseFile(final Component component, final boolean b, final String s) {
        if (WorkFlowFileUtil.fileChooser == null) {
            WorkFlowFileUtil.fileChooser = new JFileChooser();
        }
        WorkFlowFileUtil.fileChooser.setMultiSelectionEnabled(false);
        if (s != null) {
            WorkFlowFileUtil.fileChooser.setSelectedFile(new File(s));
        }
        if (b) {
            WorkFlowFileUtil.fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // 0 is JFileChooser.APPROVE_OPTION.
            if (WorkFlowFileUtil.fileChooser.showOpenDialog(SwingUtilities.getWindowAncestor(component)) == 0 && WorkFlowFileUtil.fileChooser.getSelectedFile().exists()) {
                return WorkFlowFileUtil.fileChooser.getSelectedFile().getAbsolutePath();
            }
        }
        else if (WorkFlowFileUtil.fileChooser.showSaveDialog(SwingUtilities.getWindowAncestor(component)) == 0) {
            return WorkFlowFileUtil.fileChooser.getSelectedFile().getAbsolutePath();
        }
        return null;
    }

    public static WorkFlow openWorkFlow(final Component parent) {
        File startFile;
        // lastDirectory holds the last chosen file path, so its parent folder is used; if that
        // gives null, the chooser keeps its current directory.
        if (!(startFile = new File(lastDirectory)).isDirectory()) {
            startFile = startFile.getParentFile();
        }
        final String chooseFile;
        // Cancel or a missing file returns null and leaves lastDirectory unchanged.
        if ((chooseFile = chooseWorkFlowFile(parent, startFile)) != null && !chooseFile.isEmpty()) {
            WorkFlowFileUtil.lastDirectory = chooseFile;
            return WorkFlowUtil.decode(new File(chooseFile), new DefaultNodeUIFacade(), true);
        }
        return null;
    }

    /**
     * Open dialog limited to files; returns the absolute path of an approved selection that
     * exists, else null.
     */
    private static String chooseWorkFlowFile(final Component component, final File startDirectory) {
        if (WorkFlowFileUtil.fileChooser == null) {
            WorkFlowFileUtil.fileChooser = new JFileChooser();
        }
        WorkFlowFileUtil.fileChooser.setMultiSelectionEnabled(false);
        WorkFlowFileUtil.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (startDirectory != null) {
            WorkFlowFileUtil.fileChooser.setCurrentDirectory(startDirectory);
        }
        if (WorkFlowFileUtil.fileChooser.showOpenDialog(SwingUtilities.getWindowAncestor(component)) == JFileChooser.APPROVE_OPTION && WorkFlowFileUtil.fileChooser.getSelectedFile() != null && WorkFlowFileUtil.fileChooser.getSelectedFile().exists()) {
            return WorkFlowFileUtil.fileChooser.getSelectedFile().getAbsolutePath();
        }
        return null;
    }

    /**
     * Includes any file whose name contains ".xml" or ".XML" anywhere, not only at the end, and
     * skips BillMetaWorkflow.xml in any case; a file that fails to decode is printed and left out,
     * so the list holds only successes, in listFiles order.
     */
    public static List loadWorkFlows(final String lastDirectory) {
        final List list = new ArrayList();
        final File file = new File(lastDirectory);
        // listFiles returns null when the path is not a readable directory, and the loop then
        // throws NullPointerException.
        final File[] files = file.listFiles();
        for (int length = files.length, i = 0; i < length; ++i) {
            final File workflowFile = files[i];
            try {
                final String name = workflowFile.getName();
                if ((name.lastIndexOf(".xml") < 0 && name.lastIndexOf(".XML") < 0) || name.equalsIgnoreCase("BillMetaWorkflow.xml")) {
                    continue;
                }
                list.add(WorkFlowUtil.decode(workflowFile, new DefaultNodeUIFacade(), true));
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Reads BillMetaWorkflow.xml in directory nodeValue and, for each child of its
     * BillMetaWorkflowMapCollection element, appends the MetaKey, WorkflowKey and StartCaption
     * attributes (empty when absent) to the three lists, so index i in each list describes one
     * mapping. Returns 0 in every case: file missing, parse failure or success.
     */
    public static int readWorkFlowMappings(final String nodeValue, final List metaKeys, final List workflowKeys, final List startCaptions) {
        final File file;
        if ((file = new File(nodeValue + File.separatorChar + "BillMetaWorkflow.xml")).exists()) {
            final DocumentBuilderFactory instance = DocumentBuilderFactory.newInstance();
            FileInputStream inputStream = null;
            try {
                // keep external entities out of the parsed mapping file
                instance.setFeature("http://xml.org/sax/features/external-general-entities", false);
                instance.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                instance.setExpandEntityReferences(false);
                final DocumentBuilder documentBuilder = instance.newDocumentBuilder();
                inputStream = new FileInputStream(file);
                final Document document;
                final Element singleChildNode = DomHelper.getSingleChildNode((document = documentBuilder.parse(inputStream)).getDocumentElement(), "BillMetaWorkflowMapCollection");
                if (singleChildNode != null) {
                    final LinkedList childNodes = DomHelper.getChildNodes(singleChildNode, null);
                    final int size = childNodes.size();
                    for (int i = 0; i < size; ++i) {
                        final Element element = (Element)childNodes.get(i);
                        final String metaKey = DomHelper.readAttribute(element, "MetaKey", "");
                        final String workflowKey = DomHelper.readAttribute(element, "WorkflowKey", "");
                        final String startCaption = DomHelper.readAttribute(element, "StartCaption", "");
                        metaKeys.add(metaKey);
                        workflowKeys.add(workflowKey);
                        startCaptions.add(startCaption);
                    }
                }
                return 0;
            }
            catch (ParserConfigurationException ex) {
                ex.printStackTrace();
                return 0;
            }
            catch (FileNotFoundException ex) {
                ex.printStackTrace();
                return 0;
            }
            catch (SAXException ex) {
                ex.printStackTrace();
                return 0;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                return 0;
            }
            finally {
                // Closes the stream whether parsing succeeded or failed; a close error is only
                // printed.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return 0;
    }
}
