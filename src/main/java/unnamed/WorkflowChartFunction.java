/*
 * Draws the workflow chart of the current task's process instance as a 100-pixel-high JPG and
 * returns its bytes. eval loads the instance's work items from the database and sorts them with
 * IdComparator. It then follows the workflow forward from the current task's node and appends the
 * later non-State nodes as finished items. drawFlowChart lays out a start image, one 100-pixel
 * slot per item and an end image in a single row, and drawArrow draws the connecting arrows.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.workflow.common.WorkItemState;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;
import com.vellelia.myerp.workflow.config.util.BPMConfigUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;
import com.vellelia.myerp.workflow.mid.service.WorkItemHelper;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.enums.NodeType;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.uiclient.chart.WorkItemFlowChartHelper;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

public final class WorkflowChartFunction implements IWorkflowMidFunctionImpl {
    private WorkflowChartFunction(WorkflowMidFunction function) {
    }

    /*
     * 根据当前任务所在的流程实例绘制工作流流程图，返回JPG图片的字节数组
     */
    @Override
    public Object eval(MWorkflowExecContext context, String name, Object[] args) throws Throwable {
        int workItemID = context.getWorkItemID();
        int instanceID = context.getInstanceID();
        DBManager dbm = context.getDBM();
        // 查询流程实例对应的工作流ID
        BKRowSet resultSet = dbm.getResultSet("select WorkFlowID from WF_Instance where InstanceID=" + instanceID);
        // Stays -1 when the instance has no row in WF_Instance.
        int workflowID = -1;
        if (resultSet.bkSize() > 0) {
            resultSet.bkFirst();
            workflowID = resultSet.bkGetInt(1);
        }
        resultSet.close();

        // 根据实例获取工作流详细信息
        WorkFlow workFlow = BPMConfigUtil.getWorkflow(workflowID, context.getMidBillContext());
        // 获取当前任务
        WorkItem cWI = WorkItemHelper.downloadWorkItem(context, workItemID);

        resultSet = dbm.getResultSet("select WorkItemID, WorkItemDesc,UserID,WorkItemState from WF_WorkItem where InstanceID=" + instanceID);
        List workItemList = new ArrayList();
        // Each database work item becomes a PendingWorkItem; only the nodes appended below are
        // flagged selected.
        for (resultSet.bkFirst(); !resultSet.bkIsAfterLast(); resultSet.bkNext()) {
            PendingWorkItem workItem = new PendingWorkItem(this);
            workItem.setID(resultSet.bkGetInt("WorkItemID"));
            workItem.text = resultSet.bkGetString("WorkItemDesc");
            workItem.setUserID(resultSet.bkGetInt("UserID"));
            workItem.setState(resultSet.bkGetInt("WorkItemState"));
            workItemList.add(workItem);
        }
        Collections.sort(workItemList, new IdComparator(this));

        Node currentNode = null;
        // The current node is the workflow node whose key matches the current work item's key,
        // ignoring case; with no match, nothing is appended.
        for (Iterator it = workFlow.getNodes().iterator(); it.hasNext(); ) {
            Node condition = (Node) it.next();
            if (condition.getKey().equalsIgnoreCase(cWI.getKey())) {
                currentNode = condition;
                break;
            }
        }

        if (null != currentNode) {
            Node nextNode;
            // Follows only the first transition of each node, and stops at an empty tag name, a
            // missing destination or the End node.
            while (!currentNode.getTagName().isEmpty() && (nextNode = ((Transition) (currentNode.getTransitionCollection().get(0))).getDestNode()) != null && nextNode.getNodeType() != NodeType.End) {
                boolean find = false;
                PendingWorkItem workItem;
                for (Iterator iter = workItemList.iterator(); iter.hasNext(); ) {
                    workItem = (PendingWorkItem) iter.next();
                    if (workItem.selected) {
                        if (workItem.node == nextNode) {
                            find = true;
                            break;
                        }
                    }
                }
                // Stops once the next node is already held by an appended item, so the same node
                // is not appended twice.
                if (find) {
                    break;
                }
                // State nodes are passed over without an entry, but the walk continues past them.
                if (nextNode.getNodeType() != NodeType.State) {
                    workItem = new PendingWorkItem(this);
                    workItem.selected = true;
                    workItem.text = nextNode.getCaption();
                    workItem.node = nextNode;
                    // 当非任务转向时state设置为2
                    workItem.setState(WorkItemState.FINISHED);
                    workItemList.add(workItem);
                }
                currentNode = nextNode;
            }
        }
        // 按节点个数计算流程图宽度，防止节点过多截断图片
        int width = 200 + workItemList.size() * 100;
        // For example, three items give a width of 500: the start image sits at x 40, the items at
        // 100, 200 and 300, and the end image at 400.
        BufferedImage image = new BufferedImage(width, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        // Filled white first, because otherwise the unpainted pixels of the RGB image stay
        // black.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, 100);
        drawFlowChart(g, workItemList);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", os);
        return os.toByteArray();
    }

    private void drawFlowChart(Graphics g, List workItemList) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setStroke(new BasicStroke(2f));
        g.setColor(Color.BLACK);
        // The first arrow joins the start image at x 40 to the first item slot at x 100.
        drawArrow(g, 40, 50, 100, 50);
        //绘制流程图开始
        g.drawImage(WorkItemFlowChartHelper.START_NODE_IMAGE, 40, (100 - WorkItemFlowChartHelper.START_NODE_IMAGE.getHeight(null)) / 2, null);

        // Item i occupies x (i+1)*100 and its arrow runs to the next slot, so the node image is
        // drawn over the start of the arrow.
        for (int i = 0; i < workItemList.size(); i++) {
            PendingWorkItem workItem = (PendingWorkItem) workItemList.get(i);
            // Appended nodes get light grey arrows, and database work items get black ones.
            if (workItem.selected) {
                g.setColor(Color.LIGHT_GRAY);
            } else {
                g.setColor(Color.BLACK);
            }
            drawArrow(g, (i + 1) * 100, 50, (i + 2) * 100, 50);
            g.drawImage(WorkItemFlowChartHelper.NODE_IMAGE, (i + 1) * 100, (100 - WorkItemFlowChartHelper.NODE_IMAGE.getHeight(null)) / 2, null);
            Color color = g.getColor();
            // Text is black for finished items and red otherwise, and the colour chosen for the
            // arrow is restored after both lines are drawn.
            if (WorkItemState.FINISHED == workItem.getState()) {
                g.setColor(Color.BLACK);
            } else {
                g.setColor(Color.RED);
            }
            int itemWidth = g.getFontMetrics().stringWidth(workItem.text);
            int userWidth = g.getFontMetrics().stringWidth(workItem.getUserID() + "");
            int nodeWidth = WorkItemFlowChartHelper.NODE_IMAGE.getWidth(null);
            // Centres the text on the node image: an image 80 wide with text 40 wide gives an
            // offset of 20 from the slot's left edge.
            g.drawString(workItem.text, (i + 1) * 100 + (nodeWidth - itemWidth) / 2, 50 + 5);
            g.drawString(workItem.comment, (i + 1) * 100 + (nodeWidth - userWidth) / 2, 50 + 20);
            g.setColor(color);
        }
        //绘制流程图结束
        g.drawImage(WorkItemFlowChartHelper.END_NODE_IMAGE, (workItemList.size() + 1) * 100, (100 - WorkItemFlowChartHelper.END_NODE_IMAGE.getHeight(null)) / 2, null);
    }

    /**
     * Draws a horizontal line at y 50 from X0 to X1, plus an arrow head of two strokes that run 7
     * pixels back and 4 pixels up and down from X1.
     */
    private static void drawArrow(Graphics g, int X0, int Y0, int X1, int Y1) {
        g.drawLine(X0, 50, X1, 50);
        g.drawLine(X1 - 7, 50 - 4, X1, 50);
        g.drawLine(X1 - 7, 50 + 4, X1, 50);
    }

    public WorkflowChartFunction(WorkflowMidFunction function, byte accessFlag) {
        this(function);
    }
}
