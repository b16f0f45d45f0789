/*
 * Receives designer pane callbacks and acts on the LayerRelationDesignerPane. Edits such as moving
 * or resizing nodes, reshaping or redirecting links, adding level lines, links and layer items are
 * wrapped in command objects and run through designerPane.doCmd. Check callbacks ask the pane's
 * node or link check policy and show an error dialog with the policy's message when it refuses.
 * Selection changes push the current element, or null, into the property panel and open the
 * property pane. Creating a link between two LayerItemNodes and creating a layer item each pass
 * through a modal dialog first, and the command runs only when that dialog returns 0.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.BaseModel;
import com.vellelia.myerp.billform.classicgraph.IModelDesignerPaneListener;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseNodeMoveCmd;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseNodeResizeCmd;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseReDirectLinkCmd;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseReshapeLinkCmd;
import com.vellelia.myerp.billform.classicgraph.cmd.BaseResizeSwimLineUnitCmd;
import com.vellelia.myerp.billform.classicgraph.diagram.IDiagramType;
import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;
import com.vellelia.myerp.billform.classicgraph.policy.BaseLinkCheckPolicy;
import com.vellelia.myerp.billform.classicgraph.policy.BaseNodeCheckPolicy;
import com.vellelia.myerp.billform.prop.PropertyHolder;
import com.vellelia.myerp.billui.bpm.cmd.CreateLinkCmd;
import com.vellelia.myerp.common.RefParameter;

import java.awt.Dialog;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * 模型设计器事件接收器
 * 
 */
final class ModelDesignerListener implements IModelDesignerPaneListener {
	/**
	 * 模型设计器面板
	 */
	private LayerRelationDesignerPane designerPane = null;

	ModelDesignerListener(LayerRelationDesignerPane designerPane) {
		this.designerPane = designerPane;
	}

	/**
	 * 选择改变
	 */
	public final void fireSelectionChanged() {
		BaseElement currentElement = designerPane.getCurrentElement();
		BaseModel model = designerPane.getModel();
		// A PropertyHolder selection shows its own properties and an empty selection shows the
		// model's with a null holder. A selected element of any other kind leaves the property
		// panel unchanged.
		if (currentElement instanceof PropertyHolder) {
			PropertyPanelManager3 ppm = PropertyPanelManager3.getInstance();
			ppm.showProperties(model, (PropertyHolder) currentElement,
			        this.designerPane);
			// Opening the pane is wrapped so that any failure only prints a stack trace and the
			// selection change still completes.
			try {
				PerspectiveManager.instance.openPane(
				        "DataRelationModelProperty", true);
			} catch (Throwable e) {
				e.printStackTrace();
			}

		} else if (currentElement == null) {
			PropertyPanelManager3 ppm = PropertyPanelManager3.getInstance();
			ppm.showProperties(model, null, this.designerPane);
			try {
				PerspectiveManager.instance.openPane(
				        "DataRelationModelProperty", true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 新建节点检查
	 * 
	 * @param nodeType
	 *            节点类型
	 * 
	 * @return 允许新建节点:true,不允许:false
	 */
	public final boolean fireCheckNewNode(int nodeType) {
		BaseNodeCheckPolicy policy = designerPane.getNodeCheckPolicy();
		// Used as an out-parameter the policy may fill with the reason for a refusal.
		RefParameter<String> message = new RefParameter<String>();

		boolean isOk = policy.check(nodeType, message);

		// A refusal shows a dialog only if the policy supplied a message; a refusal with a null
		// message returns false silently.
		if (!isOk && message.getValue() != null) {
			JOptionPane.showMessageDialog(this.designerPane, message.getValue(), "节点添加错误",
			        JOptionPane.ERROR_MESSAGE);
		}

		return isOk;
	}

	/**
	 * 新建节点
	 * 
	 * @param diagramType
	 *            图表类型
	 * @param nodeType
	 *            节点类型
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 * @return 基础节点
	 */
	public final BaseAbstractNode fireNewNode(IDiagramType diagramType, int nodeType, int x,
			int y) {
		return null;
	}

	@Override
	public void fireNewSwimLine(int rectHeight, int rectWidth) {
	}

	@Override
	public void fireMoveNode(BaseAbstractNode node, Point nodePoint, Point point) {
		// Moves, like the other edits below, go through doCmd rather than changing the node
		// directly, so the change runs as a command object.
		BaseNodeMoveCmd cmd = new BaseNodeMoveCmd(designerPane.drawPane, node, nodePoint, point);
		designerPane.doCmd(cmd);

	}

	@Override
	public void fireRedirectLink(int orientation, BaseLink link, BaseAbstractNode node) {
		BaseReDirectLinkCmd cmd = new BaseReDirectLinkCmd(designerPane.drawPane, orientation, link, node);
		designerPane.doCmd(cmd);
		
	}

	@Override
	public void fireReshapeLink(BaseLink link, Point delta, Point sp, boolean atEnd) {
		BaseReshapeLinkCmd cmd = new BaseReshapeLinkCmd(designerPane.drawPane, link, delta, sp, atEnd);
		designerPane.doCmd(cmd);
		
	}

	@Override
	public void fireResizeSwimLine(BaseSwimLineUnit unit, int delta) {
		BaseResizeSwimLineUnitCmd cmd = new BaseResizeSwimLineUnitCmd(designerPane.drawPane, delta, unit);
		designerPane.doCmd(cmd);
		
	}

	@Override
	public void fireMoveSwimLine(BaseSwimLineUnit source, int destIndex) {
	}

	/**
	 * 改变连接时的光标形状
	 * 
	 * @param src
	 *            形状1
	 * @param src2
	 *            形状2
	 * @return 是否成功
	 */
	public final boolean fireChangeLinkCursor(BaseAbstractNode src,
	        BaseAbstractNode src2) {
		// Whether linking is allowed between the two nodes is decided by the pane's own check.
		return this.designerPane.check(src, src2);
	}

	/**
	 * 重定向连接检查
	 * 
	 * @param orientation
	 *            方向
	 * @param link
	 *            连接
	 * @param node
	 *            节点
	 * @return 是否成功
	 */
	public final boolean fireCheckRedirectLink(int orientation, BaseLink link, BaseAbstractNode node) {
		BaseLinkCheckPolicy policy = this.designerPane.getLinkCheckPolicy();
		RefParameter<String> message = new RefParameter<String>();

		// Uses the orientation-aware overload of the link policy, which validates moving one end
		// of an existing link onto node.
		boolean isOK = policy.check(orientation, link, node, message);

		if (!isOK && message.getValue() != null) {
			JOptionPane.showMessageDialog(this.designerPane, message.getValue(), "连接移动错误",
			        JOptionPane.ERROR_MESSAGE);
		}

		return isOK;
	}

	/**
	 * 新建连接
	 * 
	 * @param src
	 *            源形状
	 * @param dest
	 *            目标形状
	 * @return 是否成功
	 */
	public final boolean fireCheckNewLink(BaseAbstractNode src, BaseAbstractNode dest) {
		BaseLinkCheckPolicy policy = this.designerPane.getLinkCheckPolicy();
		RefParameter<String> message = new RefParameter<String>();

		boolean isOK = policy.check(src, dest, message);

		if (!isOK && message.getValue() != null) {
			JOptionPane.showMessageDialog(this.designerPane, message.getValue(), "连接添加错误",
			        JOptionPane.ERROR_MESSAGE);
		}

		return isOK;
	}

	/**
	 * 创建新的连接
	 * 
	 * @param diagramType
	 *            图表类型
	 * @param linkType
	 *            连接类型
	 * @param start
	 *            开始节点
	 * @param end
	 *            结束节点
	 * @return 基础连接
	 */
	public final BaseLink fireNewLink(IDiagramType diagramType, int linkType,
	        BaseAbstractNode start, BaseAbstractNode end) {
		
		// The command is built before any dialog, with diagramType.getID mapping the link type to
		// the identifier it needs.
		CreateLinkCmd cmd = new CreateLinkCmd(diagramType.getID(linkType), designerPane.drawPane, start,
		        end);
		if (start instanceof LayerItemNode && end instanceof LayerItemNode) {
			// The start node is passed to the dialog as dstNode and the end node as srcNode, in
			// that order.
			LayerItemNode dstNode = (LayerItemNode) start;
			LayerItemNode srcNode = (LayerItemNode) end;

			FieldSelectDialog3 fieldSelectDlg = new FieldSelectDialog3(SwingUtilities
			        .getWindowAncestor(this.designerPane.drawPane),
			        Dialog.ModalityType.APPLICATION_MODAL, dstNode, srcNode);

			// Any result other than 0 leaves the command unrun, and the returned link still comes
			// from cmd.getNewLink().
			if (fieldSelectDlg.showDialog() == 0) {
				this.designerPane.doCmd(cmd);
				
			}
		} else {
			this.designerPane.doCmd(cmd);
			
		}
		// Links between other node types skip the dialog and run at once, and the result of
		// cmd.getNewLink() is returned either way.
		return cmd.getNewLink();
	}

	/**
	 * 改变形状大小
	 * 
	 * @param shape
	 *            形状
	 * @param point
	 *            点
	 * @param hitTest
	 *            命中测试点
	 */
	public final void fireResize(BaseAbstractNode shape, Point point, Point hitTest) {
		BaseNodeResizeCmd cmd = new BaseNodeResizeCmd(designerPane.drawPane, shape, point, hitTest);
		designerPane.doCmd(cmd);
		
	}

	/**
	 * 新建层级线
	 * 
	 * @param start
	 *            开始位置
	 * @param length
	 *            长度
	 */
	@Override
	public void fireNewLevelLine(int start, int length) {
		// A new level line is realised as a swim-line command covering start and length.
		AddSwimLineCmd cmd = new AddSwimLineCmd(designerPane.drawPane, start, length);
		designerPane.doCmd(cmd);
		
	}

	/**
	 * 新建层元素(新建泳道单元)
	 * 
	 * @param diagramType
	 *            图表类型
	 * @param sheet
	 *            单据标识
	 * @param x
	 *            鼠标位置x坐标
	 * @param y
	 *            鼠标位置y坐标
	 * @return 层元素(新建泳道单元)
	 */
	@Override
	public BaseAbstractNode fireNewLayerItem(IDiagramType diagramType, int sheet, int x, int y) {
		Point p = new Point(x, y);
		// Layer items may only be created inside a swim-lane unit, found by hit-testing the draw
		// pane's model at the mouse point.
		BaseSwimLineUnit unit = this.designerPane.drawPane.getModel().getSwimLineUnitAt(p);

		if (unit == null) {// 不在泳道上，则不能创建节点
			return null;
		}

		CreateSwimLaneNodeCmd cmd = new CreateSwimLaneNodeCmd(this.designerPane.drawPane, diagramType, sheet, x, y);

		// The dialog is given the command itself, and the command runs only when the dialog
		// returns 0.
		DictionarySelectDialog dictionarySelectDlg = new DictionarySelectDialog(
		        SwingUtilities.getWindowAncestor(this.designerPane.drawPane),
		        Dialog.ModalityType.APPLICATION_MODAL, cmd);

		if (dictionarySelectDlg.showDialog() == 0) {
			this.designerPane.doCmd(cmd);
		}

		return cmd.getNewNode();
	}

	/**
	 * 显示右键菜单
	 * 
	 * @param element
	 *            基础元素
	 * @param drawPane
	 *            画板操作
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 */
	@Override
	public void fireElementContextMenu(BaseElement element, JComponent drawPane, int x, int y) {
	}

	/**
	 * 处理节点拖动时的动作
	 * 
	 * @param element
	 *            基础元素
	 * @param p
	 *            点
	 */
	@Override
	public void fireHandleElementDrag(BaseElement element, Point p) {
		// The cast requires a LayerItemNode; any other element type throws ClassCastException.
		LayerItemNode node = (LayerItemNode) element;
		BaseSwimLineUnit unit = this.designerPane.getModel().getSwimLineUnitAt(p);

		if (unit != null) {
			// The node's sort index follows the lane it is dropped in, and a point outside every
			// lane leaves the node unchanged.
			node.setSortIndex(unit.getIndex());
			// When direct is 1, x follows the pointer and the node is centred vertically in the
			// lane: startY 100, height 80 and node height 30 give 100 + 40 - 15 = 125. Otherwise y
			// follows the pointer and the node is centred horizontally.
			if (unit.getDirect() == 1) {
				node.setStartX(p.x);
				node.setStartY(unit.startY + unit.height / 2 - node.getHeight() / 2);

			} else {
				node.setStartX(unit.startX + unit.width / 2 - node.getWidth() / 2);
				node.setStartY(p.y);

			}
		}
	}

}
