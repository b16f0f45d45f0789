package unnamed;

import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.decode.WorkFlowUtil;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.DefaultNodeUIFacade;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;

import java.io.File;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;

/**
 * Imports a workflow file (root element WorkFlow): the workflow is saved as a new version, or as
 * a new process that is then added to the resource tree.
 */
public final class WorkFlowImporter extends FileAcceptor {

	@Override
	public final boolean accept(File file) {
		WorkFlow flow = WorkFlowUtil.decode(file, new DefaultNodeUIFacade(), true);
		boolean exists = WorkflowCache.getDefaultInstance().findProcess(flow.getKey()) != null;
		WorkFlowAction.saveWorkFlow(App.getEnv(null), flow);
		WorkflowCache.getDefaultInstance().reloadProcesses();
		if (!exists) {
			DesignerUtil.getResourceTreeMgr().addWorkFlow(flow.getKey());
		}
		JOptionPane.showMessageDialog(null, "导入成功！", "提示信息", JOptionPane.INFORMATION_MESSAGE);
		return true;
	}

	@Override
	public final boolean acceptDirectory(File file) {
		Document doc = DomHelper.readDocumentFromFile(file.getAbsolutePath());
		return doc != null && "WorkFlow".equals(doc.getDocumentElement().getNodeName());
	}
}
