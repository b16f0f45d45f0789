/*
 * Edits an approval workflow as a diagram of status nodes and operation connectors. buildGraph
 * turns a BillMetaWorkFlow, together with the bill's status and UI-option metadata, into two
 * lists. nodes holds MenuItemAction entries whose selected flag means the status is shown.
 * operationItems holds ConnectorNode entries, where leftLink is the source status, rightLink the
 * pass status and bottomLink the fail status. Editing methods change these links and push a
 * UIOperation onto a history of at most 50 entries, which drives the undo and redo buttons and the
 * modified flag. toWorkFlow checks the diagram and writes it back as a new BillMetaWorkFlow, using
 * the same result conditions and position string that buildGraph reads.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.audit.UIOperation;
import com.vellelia.myerp.uicontroldesign.expressioninput.IFormulaEdit2;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JOptionPane;

public final class WorkFlowDesigner2 
{
	
	
	
	
	/**
	 * 根据表的工作流元数据编辑，包括状态和节点
	 */
	protected final void loadTable(BillMetaLinkedTable table)
	{
		// Both option collections are replaced with empty ones, and the graph is built with
		// newFlag true, so loading a table also wipes the undo history.
		this.normalUiOpts = new BillMetaUIOptCollection();
		this.reserveUiOpts = new BillMetaUIOptCollection();
		this.buildGraph(table.MetaWorkFlow,true,table.Key);
	}
	
	protected static BillMetaWorkFlow createDefaultWorkFlow()
	{
		BillMetaLinkedTable tempBillDetail = null;
		tempBillDetail = BillUIHelp.getMetaTable("BillModule");
		return (BillMetaWorkFlow)tempBillDetail.MetaWorkFlow.deepClone();
	}
	/**
	 * 根据参数中传过来的meatWF，及其它各参数，来填充，签核图
	 * 含有大量工作流操作
	 * @param meatWF 目前要处理的工作流
	 * @param newFlag 是否要清除撤销栈
	 * @param billKey 单据的标识
	 */
	protected final void buildGraph(BillMetaWorkFlow meatWF, boolean newFlag, String billKey) 
	{
		if (!CanvasNode.selected) {
			DesignerUtil.loadImages();
		}
		
//		1、得出工作流中，对应的目前所选表中所有单据状态，包括它的状态值，映射值，状态的微界面
		if (newFlag) {
			
			nodes.clear();
			operationItems.clear();
			undoStack.clear();
			this.historyIndex = -1;
			historyFull = false;
			updateUndoRedoButtons();
			designCanvas.selectNode(null);
			modified = false;
		} else {
			nodes.clear();
			operationItems.clear();
			designCanvas.selectNode(null);
		}
		workFlow = meatWF;
		BillMetaUIOptCollection meatUiOpt = null;
		BillMetaStatusCollection statusColl = null;
		BillMetaData data = null;
		data = BillUIHelp.getBillMetaData().getMetaDataByBillKey(billKey);
		meatUiOpt = data.getUIOptCollection();
		statusColl = data.getStatusCollection();
		// With no statuses the method returns after workFlow has been assigned but before any
		// operation is read, so operationItems stays empty.
		if (statusColl.Count() == 0) 
			return;
		
		// silent is the value of the "Audited" status, and normal starts there and drops to the
		// smallest non-negative value. For example, statuses -1, 0, 10 and Audited=20 give
		// normal=0. Statuses with value -9999 are not added as nodes, and being negative they
		// never lower normal.
		int silent = statusColl.Item("Audited").Value;
		int normal = silent;
		//添加所有状态到节点集中，并求出不小于0的最小状态值，保存在normal变量中
		for (BillMetaStatus ms : statusColl.values()) 
		{
			if (ms.Value != -9999) {
				addStatus(ms.Value, ms.Caption, ms.Key);
			}
			if (ms.Value < normal && ms.Value >= 0)
				normal = ms.Value;
		}
		// A node whose value equals normal gets only the normal icon because of the continue, even
		// if it is also the audited value. If several nodes share a value, the last one wins.
		for (MenuItemAction ma : (ArrayList<MenuItemAction>) nodes)
		{
			if ((ma.item).type == normal) 
			{	
				//最小状态值对应的节点作为起始状态节点，使用普通图标
				this.firstStatusNode = ma.item;
				this.firstStatusNode.icon = CanvasNode.normalIcon;
				continue;
			}
			if ((ma.item).type == silent) 
			{
				//已审核状态对应的节点
				this.auditedStatusNode = ma.item;
				this.auditedStatusNode.icon = CanvasNode.hoverIcon;
			}
		}
		
//		2、如果不存在工作流（对应于元数据文件中的工作流项），则直接退出
		if (workFlow == null) {
			return;
		}
		
//		3、将工作流的位置信息，存到了positions的HashTable里面，key为操作流程项的项Key，而value则为其所填画布的实际坐标
		String positionText = workFlow.Position;
		Hashtable positions = new Hashtable();
		if (positionText.length() > 0) {
			String[] positionParts = positionText.split("\\|");
			int pointCount = positionParts.length / 3;
			for (int i = 0; i < pointCount; i++) {
				positions.put(positionParts[i * 3],new Point(new Integer(positionParts[i * 3 + 1]).intValue(),
					new Integer(positionParts[i * 3 + 2]).intValue()));
			}
		}
//		4、对于工作流的所有项，先针对那些无结果的，找到其起点流程项；再针对那些有结果的流程项，要设置其节点位置等

		String closeValue = "<BillMetaUIOpt CanBeReserve=\"true\" Caption=\"关闭\" Icon=\"closeUI\" IsInWorkFlow=\"true\" Key=\"Close\" MultiAllow=\"true\" " +
		"ObjectCondition=\"TableType()=&quot;Bill&quot;\" PreCondition=\"ReadOnly()\" ReserveCaption=\"重启\" ReserveIcon=\"restart\"" +
		" ReservePreCondition=\"\" ShortCuts=\"Alt+R\" SubOptDataIdxes=\"0;0\" SubOptKeys=\"ConvertStatus;ShowBill\"/>";
		// i counts only operations that have no stored position. They are laid out in a row at
		// y=150 from x=250 in steps of 200, so the second unplaced operation goes to (450,150).
		int i = 0;
		for (BillMetaWorkFlowItem wfi : workFlow.values()) 
		{
			BillMetaUIOpt uiOpt = null;
			// An item with no results is kept as startItem and is not drawn; if there are several,
			// the last one wins. toWorkFlow adds it back in first place.
			if (wfi.ResultCount == 0) {
				this.startItem = wfi; //设置起始流程项
				continue;
			}
			String itemOptKey = wfi.OptKey;
			uiOpt = meatUiOpt.Item(itemOptKey);
			String CaptionText = uiOpt == null ? null : uiOpt.Caption;
			
			Point thePosition = (Point)positions.get(itemOptKey);
			
			//位置信息中没有该操作时，按顺序依次排开
			if (thePosition == null) {
				thePosition = new Point(250 + 200 * (i++), 150);
			}
			ConnectorNode item = new ConnectorNode(CaptionText, thePosition, itemOptKey);
			
			// getOrCreateStatus also marks the status as shown. An unknown key leaves leftLink
			// null, which toWorkFlow reports as a missing source status.
			item.leftLink = getOrCreateStatus(wfi.StatusKey); 
			item.enabled = (uiOpt == null) ? false : uiOpt.CanBeReserve;
			// caption carries the item's Condition text, and toWorkFlow writes it back to
			// Condition.
			item.caption = wfi.Condition;
			if (uiOpt == null && "Close".equalsIgnoreCase(itemOptKey)){
				BillMetaUIOpt restartOpt = new BillMetaUIOpt();
				try{
					// A parse failure is only printed. uiOpt then stays null, selected2 ends up
					// false, and toWorkFlow reports the operation as having no UI option.
					restartOpt.ReadProperties(null,UtilXml.XmlString2Document(closeValue).getDocumentElement(),0);
					meatUiOpt.Add(restartOpt);
					uiOpt = restartOpt;
				}catch(Throwable e){
					e.printStackTrace();
				}
				
			}
			item.selected2 = uiOpt != null;
			
			//结果条件为ResultCode()=2的作为不通过状态，其余的作为通过状态
			for (Iterator resultIterator = wfi.values().iterator(); resultIterator.hasNext();) 
			{
				BillMetaWFResult wfr = (BillMetaWFResult) resultIterator.next();
				if ("ResultCode()=2".equals(wfr.ResultCondition)) 
				{
					item.bottomLink = getOrCreateStatus(wfr.NextStatusKey);
				} 
				else 
				{
					item.rightLink = getOrCreateStatus(wfr.NextStatusKey);
				}
			}
			this.operationItems.add(item);
		}
		
//		5、为已启用的状态节点设置位置，没有位置信息的依次排开
		int oldLocationCopy = 0;
		for (MenuItemAction ma : (ArrayList<MenuItemAction>) nodes) 
		{
			if (!ma.selected) 
			{
				continue;
			}
			Object position;
			if ((position = positions.get((ma.item).hint)) != null) {
				(ma.item).location = new Point((Point) position);
			} else {
				(ma.item).location.setLocation(150 + 200 * (oldLocationCopy++), 250);
			}
		}
		
//		6、其它
		this.statusFieldKey = this.workFlow.StatusFieldKey;
		// StatusKeys, OperatorFldKeys and OptTimeFldKeys are parallel lists. A shorter list leaves
		// "" for the missing entries. A key that names no status and is not "closed" is skipped.
		int borderIndex = this.workFlow.StatusKeys.size();
		for (int statusIndex = 0; statusIndex < borderIndex; statusIndex++) 
		{
			// This runs after step 5, so a status first shown here gets no location from the
			// position text or the default layout.
			FormItemCategory statusItem = getOrCreateStatus(this.workFlow.StatusKeys.get(statusIndex));
			if (statusItem == null)
			{
				continue;
			}
			if (statusIndex >= this.workFlow.OperatorFldKeys.size())
			{
				statusItem.categoryName = "";
			}else 
			{
				// categoryName holds the operator field key and categoryNote holds the operation
				// time field key. toWorkFlow writes a status back into these lists only when its
				// categoryName is not empty.
				statusItem.categoryName = this.workFlow.OperatorFldKeys.get(statusIndex);
			}
			if (statusIndex >= this.workFlow.OptTimeFldKeys.size())
			{
				statusItem.categoryNote = "";
			}else 
			{
				statusItem.categoryNote = this.workFlow.OptTimeFldKeys.get(statusIndex);
			}
		}
	}
	
	protected final ArrayList collectActiveNodes() 
	{
		// Returns the shown status nodes in list order, with FormItemCategory.NONE always appended
		// last.
		ArrayList list = new ArrayList();
		for (MenuItemAction ma : (ArrayList<MenuItemAction>) nodes) 
		{
			if (ma.selected)
				list.add(ma.item);
		}
		list.add(FormItemCategory.NONE);
		return list;
	}
	
	protected final CanvasNode findNodeAt(Point mouse) 
	{
		
		// Only hits closer than 100 count. Status nodes are checked before operations, and an
		// operation replaces a status hit only if it is strictly closer, so on a tie the earlier
		// node wins.
		int value = 100;
		CanvasNode nearestNode = null;
		for (MenuItemAction ma : (ArrayList<MenuItemAction>) nodes) 
		{
			if (!ma.selected || !(ma.item).contains(mouse)) continue;
			int i = (ma.item).distanceTo(mouse);
			if (i >= value) continue;
			nearestNode = ma.item;
			value = i;
		}

		for (ConnectorNode item : (ArrayList<ConnectorNode>) operationItems) 
		{
			if (!item.contains(mouse)) continue;
			int i = item.distanceTo(mouse);
			if (i >= value) continue;
			nearestNode = item;
			value = i;
		}
		return nearestNode;
	}
	
	protected final void deleteElement(CanvasNode node) 
	{
		UIOperation history;
		if (node instanceof FormItemCategory) 
		{
			// A status is hidden rather than removed from nodes, so its entry and menu item are
			// still there to be shown again. An operation is removed from operationItems, and the
			// history is pushed after the change.
			setNodeActive((FormItemCategory) node, false);
			history = new DiagramUndoableEdit(this, (FormItemCategory) node);
		} 
		else 
		{
			operationItems.remove(node);
			history = new BillUIOptUndoOperation(this, node, true);
		}
		pushHistory(history);
		designCanvas.revalidate();
		designCanvas.selectNode(null);
	}

	final void setNodeActive(FormItemCategory node, boolean active) 
	{
		for (MenuItemAction ma : (ArrayList<MenuItemAction>) nodes)
		{
			// The match is by identity, so only the entry that wraps this exact node changes.
			if ((ma.item) == node) 
			{
				ma.selected = active;
			}
		}
	}
	
	private void addStatus(int value, String caption, String key)
	{
		nodes.add(new MenuItemAction(this, value, caption, key));
	}

	protected final void fillMenu(JMenu menu) 
	{
		menu.removeAll();
		// The menu lists only the hidden statuses, which are the ones that can still be added to
		// the canvas.
		for (MenuItemAction ma : (ArrayList<MenuItemAction>) this.nodes) 
		{
			if (!ma.selected)
				menu.add(ma.menuItem);
		}
	}
	
	protected final void addOperationItem(ConnectorNode item)
	{
		this.operationItems.add(item);
		this.designCanvas.revalidate();
		this.designCanvas.selectNode(item);
		// The false flag records an addition, while deleteElement passes true for a removal.
		pushHistory(new BillUIOptUndoOperation(this, item, false));
	}

	protected final void pushHistory(UIOperation operation) 
	{
		int historySize = undoStack.size();
		
		//丢弃当前位置之后的所有记录
		if (historyIndex < historySize - 1) 
		{
			
			for (int i = historyIndex + 1; i < historySize; i++)
				undoStack.remove(historyIndex + 1);
		}
		historyIndex++;
		int size = undoStack.size();
		//最多保留50条记录
		if (size == 50) 
		{
			undoStack.remove(0);
			this.historyFull = true;
			historyIndex = 49;
		}
		undoStack.add(operation);
		toolBarButtons.undoButton.setEnabled(true);
		toolBarButtons.redoButton.setEnabled(false);
		updateDirtyFlag();
	}

	protected final void undo2() 
	{
		// The entry at the current index is undone and the index then moves back one. This needs
		// historyIndex >= 0, which updateUndoRedoButtons enforces through the undo button's state.
		int i = historyIndex--;
		UIOperation history = (UIOperation)undoStack.get(i);
		history.undo();
		updateUndoRedoButtons();
		updateDirtyFlag();
	}

	protected final void redo2() 
	{
		// The index moves forward first and that entry is redone. This needs historyIndex < size -
		// 1, which matches the rule for enabling the redo button.
		int i = ++historyIndex;
		UIOperation history = (UIOperation) undoStack.get(i);
		history.redo();
		updateUndoRedoButtons();
		updateDirtyFlag();
	}

	private void updateDirtyFlag() 
	{
		// The diagram counts as unmodified only when no step is applied and no entry has ever been
		// dropped. The host is told on every call, whether or not the flag changed.
		if ((historyIndex == -1) && !(historyFull)) 
		{
			modified = false;
		} else 
		{
			modified = true;
		}
		
		//通知宿主面板修改状态已变化
		host.notifyConfigChanged();
	}

	private void updateUndoRedoButtons() 
	{
		toolBarButtons.undoButton.setEnabled(historyIndex >= 0);
		toolBarButtons.redoButton
				.setEnabled(historyIndex < undoStack.size() - 1);
	}
	
	protected final void setSourceStatus(FormItemCategory aNode, ConnectorNode line) 
	{
		// An unchanged source link returns early, so no empty history entry is pushed; the pass
		// and fail setters have no such check.
		if (line.leftLink == aNode) return;
		// The edit is created before the link changes and captureAfter is called after it. The
		// same order is used in the pass and fail setters and must be kept.
		RepaintUndoableEdit2 history = new RepaintUndoableEdit2(this, line);
		line.leftLink = aNode;
		history.captureAfter();
		pushHistory(history);
	}

	protected final void setPassStatus(ConnectorNode node, FormItemCategory aNode) 
	{
		RepaintUndoableEdit2 history = new RepaintUndoableEdit2(this, node);
		node.rightLink = aNode;
		history.captureAfter();
		pushHistory(history);
	}

	protected final void setFailStatus(ConnectorNode node, FormItemCategory aNode) {
		RepaintUndoableEdit2 history = new RepaintUndoableEdit2(this, node);
		node.bottomLink = aNode;
		history.captureAfter();
		pushHistory(history);
	}
	
	
	protected final void onSelectionChanged(CanvasNode node) 
	{
		// Properties are refreshed only for the node that is currently selected on the canvas.
		if (node != designCanvas.selectedItem)
			return;
		toolBarHelper.refreshProperties();
	}

	protected static void showError(String msg) 
	{
		JOptionPane.showMessageDialog(null, msg, "错误", JOptionPane.ERROR_MESSAGE);
	}
	
	
	/**
	 * 依据名称，在所有状态节点中取得或创建一个新的该名称的状态节点
	 * @param name 要查询的名称
	 * @return 如果在所有状态节点中没有此名（如closed在第一次查询时，就是未在节点中找到的情况，这里会创建一个），则将此添加项，作为新节点返回，否则返回该已有项
	 */
	private FormItemCategory getOrCreateStatus(String name) 
	{
		// The lookup compares hint exactly and marks a found status as shown. Only a name equal to
		// "closed" in any letter case creates a missing status, with value Integer.MAX_VALUE. The
		// recursive call then finds it under the lower-case key, so "Closed" also resolves. Any
		// other unknown name gives null.
		for (Iterator iterator = nodes.iterator(); iterator.hasNext();) 
		{
			MenuItemAction ma = (MenuItemAction) iterator.next();
			if (ma.item.hint.equals(name)) 
			{
				ma.selected = true;
				return ma.item;
			}
		}
		if (name.equalsIgnoreCase("closed")) 
		{
			addStatus(0x7fffffff, "已关闭", "closed");
			return getOrCreateStatus("closed");
		} else 
		{
			return null;
		}
	}
	
	protected final BillMetaWorkFlow toWorkFlow() 
	{
		String errorMsg = "";
		// Every problem is collected into one message before the diagram is rejected, so the user
		// sees all missing UI options and links at once and null is returned.
		for (Iterator operationIterator = operationItems.iterator(); operationIterator.hasNext();) 
		{
			ConnectorNode item = (ConnectorNode) operationIterator.next();
			if (!item.selected2)
				errorMsg += "操作\"" + item.text + "\"界面操作未设置\n";
			if (item.leftLink == null)
				errorMsg += "操作\"" + item.text + "\"审批来源状态未设置\n";
			if (item.rightLink == null)
				errorMsg += "操作\"" + item.text + "\"审批通过状态未设置\n";
		}
		// A shown status that no operation uses as a source, pass or fail status is an error.
		for (Iterator statusIterator = nodes.iterator(); statusIterator.hasNext();) 
		{
			MenuItemAction ma = (MenuItemAction) statusIterator.next();
			if (!ma.selected)
				continue;
			int i = 0;
			for (Iterator linkIterator = operationItems.iterator(); linkIterator
					.hasNext();) {
				ConnectorNode opItem = (ConnectorNode) linkIterator.next();
				if (opItem.leftLink == ma.item
						|| opItem.rightLink == ma.item
						|| opItem.bottomLink == ma.item)
					i++;
			}

			if (i == 0)
				errorMsg += "状态\"" + (ma.item).text + "\"未与操作关联";
		}

		if (errorMsg.length() > 0)
		{
			showError(errorMsg);
			return null;
		}
		
		String posStr = "";
		int itemConlunt;
		BillMetaWorkFlow newWorkFlow = new BillMetaWorkFlow();
		newWorkFlow.StatusFieldKey = this.statusFieldKey;
		if (this.startItem != null)
			newWorkFlow.Add(this.startItem);
		// The checks above guarantee that leftLink and rightLink are not null here. Each operation
		// appends a "key|x|y|" triple, followed later by each shown status, which is the format
		// buildGraph parses.
		for (ConnectorNode opItem : (ArrayList<ConnectorNode>) operationItems) 
		{
			BillMetaWorkFlowItem mwfi = new BillMetaWorkFlowItem(newWorkFlow);
			newWorkFlow.Add(mwfi);
			posStr = posStr + opItem.hint + "|" + opItem.location.x + "|"
					+ opItem.location.y + "|";
			mwfi.StatusKey = opItem.leftLink.hint;
			mwfi.Condition = opItem.caption;
			mwfi.OptKey = opItem.hint;
			if (opItem.bottomLink == null) 
			{
				itemConlunt = 1;
				mwfi.ResultCount = itemConlunt;
				BillMetaWFResult mwfr = new BillMetaWFResult(mwfi);
				mwfr.NextStatusKey = opItem.rightLink.hint;
				mwfi.Add(mwfr);
				continue;
			}
			// A fail link produces two results, "ResultCode()=1" for pass and "ResultCode()=2" for
			// fail, which buildGraph maps back to the right and bottom links.
			if (opItem.bottomLink != null) 
			{
				itemConlunt = 2;
				mwfi.ResultCount = itemConlunt;
				BillMetaWFResult mwfr = new BillMetaWFResult(mwfi);
				mwfr.NextStatusKey = opItem.rightLink.hint;
				mwfr.ResultCondition = "ResultCode()=1";
				mwfi.Add(mwfr);
				mwfr = new BillMetaWFResult(mwfi);
				mwfr.ResultCondition = "ResultCode()=2";
				mwfr.NextStatusKey = opItem.bottomLink.hint;
				mwfi.Add(mwfr);
			}
		}
		for (MenuItemAction ma : (ArrayList<MenuItemAction>) this.nodes) 
		{
			if (!ma.selected)
				continue;
			posStr = posStr + ma.item.hint + "|" + ma.item.location.x
					+ "|" + ma.item.location.y + "|";
			// Only statuses with an operator field key are written, and all three lists are
			// appended together, so they stay the same length.
			if (ma.item.categoryName.length() > 0) 
			{
				newWorkFlow.StatusKeys.add(ma.item.hint);
				newWorkFlow.OperatorFldKeys.add(ma.item.categoryName);
				newWorkFlow.OptTimeFldKeys.add(ma.item.categoryNote);
			}
		}
		newWorkFlow.Position = posStr;
		return newWorkFlow;
	}
	/**
	 * 查找某位置，是不是流程操作之间的连接线条上，计算方法看稍后
	 * @param mouse 某鼠标位置
	 * @return 如果找到，则返回线条对象，否则返回null
	 */
	protected final RubberBand findLineAt(Point mouse)
	{
		for (RubberBand b : (ArrayList<RubberBand>) connectorLines) 
		{
			boolean onLine;
			if (b.visible) 
			{
				//连线是一段圆弧：先求出圆心，再判断鼠标点到圆心的距离是否接近半径，以及其角度是否落在弧的范围内
				int halfHeight = (b.endPoint.y - b.startPoint.y) / 2;
				int halfWidth = (b.endPoint.x - b.startPoint.x) / 2;
				// The centre is the chord's midpoint moved along the chord's normal by
				// cot(arrowAngle) times half the chord. For example, start (0,0), end (100,0) and
				// cot 1 give a centre of (50,50) and a radius of about 70.7. The half sizes use
				// integer division.
				double cot = 1.0 / Math.tan(GraphicsUtil.arrowAngle);
				double centerX = b.startPoint.x + halfWidth - halfHeight * cot;
				double centerY = b.startPoint.y + halfHeight + halfWidth * cot;
				double radius = b.startPoint.distance(centerX, centerY);
				double mouseDistance = mouse.distance(centerX, centerY);
				// A point counts as on the arc when its distance from the centre is within 5
				// pixels of the radius.
				if (!(Math.abs(mouseDistance - radius) > 5.0)) 
				{
					double endAngle = Math.atan2(b.endPoint.y - centerY, b.endPoint.x - centerX);
					double mouseAngle = Math.atan2(mouse.y - centerY, mouse.x - centerX);
					double startAngle = Math.atan2(b.startPoint.y - centerY, b.startPoint.x - centerX);
					// The first test covers an arc whose angles rise from start to end. The second
					// covers an arc that wraps past ±π, where the end angle is smaller than the
					// start angle.
					if (endAngle > mouseAngle && mouseAngle > startAngle)
						onLine = true;
					else if (endAngle < startAngle && (mouseAngle > startAngle || mouseAngle < endAngle))
						onLine = true;
					else
						onLine = false;
				} 
				else 
				{
					onLine = false;
				}
			} 
			else 
			{
				onLine = false;
			}
			if (onLine) 
				return b;
		}

		return null;
	}
	/**
	 * Holds UIOperation entries. historyIndex points at the last applied entry and is -1 when none
	 * is applied.
	 */
	private ArrayList undoStack = new ArrayList();
	private int historyIndex = -1;
	boolean modified = false;
	/**
	 * Set once an entry has been dropped because the history reached 50.
	 */
	private boolean historyFull = false;
	public BillMetaUIOptCollection normalUiOpts;
	public BillMetaUIOptCollection reserveUiOpts;
	private BillMetaWorkFlowItem startItem;
	private FormItemCategory firstStatusNode;
	private FormItemCategory auditedStatusNode;
	protected Point dragOrigin = new Point();
	protected BillDesignPanel toolBarPanel;
	protected DesignCanvas2 designCanvas;
	protected WorkflowPropertyTable toolBarHelper;
	protected DesignToolPanel toolBarButtons;
	protected String statusFieldKey;
	protected IFormulaEdit2 formulaEditor;
	/**
	 * Holds MenuItemAction entries, whose item is the status node and whose selected flag means it
	 * is shown on the canvas.
	 */
	protected ArrayList nodes;
	protected ArrayList operationItems;
	protected BillMetaWorkFlow workFlow;
	protected ArrayList connectorLines;
	protected FormDesignerPanel host;
	
	/**
	 * designCanvas, toolBarButtons, toolBarHelper and host are not set here and must be assigned
	 * before buildGraph, pushHistory or any editing method runs.
	 */
	public WorkFlowDesigner2()
	{
		this.statusFieldKey = "";
		this.formulaEditor = new FormulaEditor2();
		this.nodes = new ArrayList();
		this.operationItems = new ArrayList();
		this.connectorLines = new ArrayList();
	}
	
	protected final void connectLine(RubberBand band) 
	{
		// Band index 1 clears the source link, 2 the pass link and 3 the fail link, each through a
		// setter that records history. Any other index does nothing.
		ConnectorNode node = band.owner;
		if (band.index == 1) 
			setSourceStatus(null, node);
		else if (band.index == 2)
			setPassStatus(node, null);
		else if (band.index == 3) 
			setFailStatus(node, null);
	}

	protected final void reconnectLine(RubberBand band) 
	{
		// For a source band the status is read before connectLine clears leftLink. A drag is then
		// started from the centre of that status, or of the operation itself for the other bands.
		CanvasNode node = (band.index == 1) ? band.owner.leftLink : band.owner;
		connectLine(band);
		designCanvas.selectNode(node);
		designCanvas.lastMousePoint = new Point(node.location.x
				+ CanvasNode.nodeSize.width / 2, node.location.y
				+ CanvasNode.nodeSize.height / 2);
		designCanvas.startDrag(band.index);
	}
}
