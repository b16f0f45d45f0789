/*
 * Swing workflow designer model: applyWorkFlow turns a BillMetaWorkFlow into status nodes
 * (OpenFormAction wrappers whose executed flag marks them as shown) and action lines
 * (ConnectionLine with a source, a pass status in endShape and a fail status in middleShape).
 * buildWorkFlow checks that graph and writes it back, with node positions saved as a "key|x|y|"
 * string. Edits go through pushOperation into an undo history of at most 50 entries, and
 * operationIndex drives the undo and redo buttons and the modified flag. canvas, historyButtons
 * and modifiedListener must be set before a workflow is applied, and loadWorkFlow sets metaData,
 * which applyWorkFlow and copyModuleWorkFlow read.
 */
package unnamed;

import com.vellelia.myerp.billdesign.audit.UIOperation;
import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billform.prop.IFormulaEdit;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaUIOptCollection;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.common.UtilXml;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JOptionPane;

public final class WorkFlowDesigner3 {
	protected String statusFieldKey = "";
	/**
	 * One OpenFormAction per status from the metadata, plus a "closed" status if it is referenced;
	 * hidden statuses stay in the list with executed set to false.
	 */
	protected ArrayList statusNodes = new ArrayList();
	protected ArrayList actionNodes = new ArrayList();
	/**
	 * RubberBand2 handles searched by findLineAt; hidden ones are skipped.
	 */
	protected ArrayList connectors = new ArrayList();
	private AuditGroup firstStatus;
	private AuditGroup auditedStatus;
	private BillMetaWorkFlowItem startItem;
	protected Point lastPoint = new Point();
	protected DesignerPanel toolBar;
	protected BillDesignCanvas canvas;
	protected BillStatusPropertyTable inspector;
	protected AuditDesignToolBar historyButtons;
	protected IFormulaEdit formulaEditor = new FormulaEditor3(BillDesignSetting.getResourceResolver());
	protected BillMetaWorkFlow workFlow;
	private BillMetaData metaData;
	protected BillFormDesignPane modifiedListener;
	private ArrayList operations = new ArrayList();
	/**
	 * Index of the last applied operation, -1 when none is applied; entries after it can be
	 * redone.
	 */
	private int operationIndex = -1;

	boolean modified = false;
	/**
	 * Set once the oldest entry has been dropped, so undoing back to -1 no longer means the
	 * workflow is unchanged.
	 */
	private boolean historyTrimmed = false;

	protected final void loadWorkFlow(BillMetaTable billtable) {
		this.metaData = BillDesignSetting.getMetaData();
		BillMetaLinkedTable mt = billtable.getLinkedTableEx(BillDesignSetting.getResourceResolver());
		this.applyWorkFlow(mt.MetaWorkFlow, true);
	}

	protected final BillMetaWorkFlow copyModuleWorkFlow() {
		BillMetaTable mt = this.metaData.MetaTables.Item("BillModule");
		BillMetaLinkedTable lt = mt.getLinkedTableEx(BillDesignSetting.getResourceResolver());
		return (BillMetaWorkFlow)lt.MetaWorkFlow.deepClone();
	}

	/**
	 * newWorkFlow true also clears the undo history and the modified flag; false rebuilds the
	 * nodes but keeps the history.
	 */
	protected final void applyWorkFlow(BillMetaWorkFlow mwf, boolean newWorkFlow) {
		int firstValue;
		int auditedValue;

		if(newWorkFlow) {
			this.statusNodes.clear();
			this.actionNodes.clear();
			this.operations.clear();
			this.operationIndex = -1;
			this.historyTrimmed = false;
			this.updateHistoryButtons();
			this.canvas.setSelectedNode((DesignItem)null);
			this.modified = false;
		} else {
			this.statusNodes.clear();
			this.actionNodes.clear();
			this.canvas.setSelectedNode((DesignItem)null);
		}

		this.workFlow = mwf;
		BillMetaUIOptCollection mc = this.metaData.getUIOptCollection();
		BillMetaStatusCollection mscs = this.metaData.getStatusCollection();
		// The "Audited" status must exist; its value is the upper bound for the first status, so
		// with values -1, 0 and 10 and Audited at 10, firstValue ends as 0.
		auditedValue = mscs.Item("Audited").Value;
		firstValue = auditedValue;

		Iterator it = mscs.values().iterator();

		while(it.hasNext()) {
			BillMetaStatus s = (BillMetaStatus)it.next();
			if(s.Value != -9999) {
				this.addStatus(s.Value, s.Caption, s.Key);
			}

			// The s.Value >= 0 test keeps negative values, including -9999, from being chosen as
			// the first status.
			if(s.Value < firstValue && s.Value >= 0) {
				firstValue = s.Value;
			}
		}

		int firstVal = firstValue;
		int auditedVal = auditedValue;

		it = this.statusNodes.iterator();

		while(it.hasNext()) {
			OpenFormAction action = (OpenFormAction)it.next();
			// The else-if means that when the first and the audited status are the same node, only
			// firstStatus is set.
			if(action.item.id == firstVal) {
				this.firstStatus = action.item;
				this.firstStatus.image = DesignItem.normalIcon;
			} else if(action.item.id == auditedVal) {
				this.auditedStatus = action.item;
				this.auditedStatus.image = DesignItem.hoverIcon;
			}
		}

		// With no workflow, only the status nodes are built; there are no actions, saved positions
		// or status field key.
		if(this.workFlow == null) {
			return;
		}

		// stored as "key|x|y|" triples
		String position = this.workFlow.Position;
		Hashtable positions = new Hashtable();
		if(position.length() > 0) {
			// Integer division ignores a trailing incomplete triple:
			// "Submit|300|120|Audited|150|250|" splits into 6 parts and gives 2 entries. A
			// coordinate that is not a number throws NumberFormatException.
			String[] parts = position.split("\\|");

			for(int i = 0; i < parts.length / 3; ++i) {
				positions.put(parts[i * 3], new Point((new Integer(parts[i * 3 + 1])).intValue(), (new Integer(parts[i * 3 + 2])).intValue()));
			}
		}

		Iterator items = this.workFlow.values().iterator();
		int newActionCount = 0;
		String optCloseXML = "<BillMetaUIOpt CanBeReserve=\"true\" Caption=\"关闭\" Icon=\"closeUI\" IsInWorkFlow=\"true\" Key=\"Close\" MultiAllow=\"true\" ObjectCondition=\"TableType()=&quot;Bill&quot;\" PreCondition=\"ReadOnly()\" ReserveCaption=\"重启\" ReserveIcon=\"restart\" ReservePreCondition=\"\" ShortCuts=\"Alt+R\" SubOptDataIdxes=\"0;0\" SubOptKeys=\"ConvertStatus;ShowBill\"/>";

		while(items.hasNext()) {
			BillMetaWorkFlowItem item = (BillMetaWorkFlowItem)items.next();
			// An item with no results is kept as the start item (the last one wins) and is written
			// back unchanged by buildWorkFlow.
			if(item.ResultCount == 0) {
				this.startItem = item;
			} else {
				String optKey = item.OptKey;
				BillMetaUIOpt opt = mc.Item(optKey);
				String caption = opt == null?null:opt.Caption;
				Point point = (Point)positions.get(optKey);
				if(point == null) {
					// Actions without a saved position are placed in a row at y=150 with x of 250,
					// 450, 650 and so on.
					point = new Point(250 + 200 * newActionCount++, 150);
				}

				ConnectionLine line = new ConnectionLine(caption, point, optKey);
				// findOrAddStatus also makes the status visible; a key it cannot resolve leaves
				// the source null.
				line.startShape = this.findOrAddStatus(item.StatusKey);
				// enabled is read before the Close substitute below, so a rebuilt Close operation
				// still leaves the line disabled.
				line.enabled = opt == null?false:opt.CanBeReserve;
				line.text2 = item.Condition;
				// A missing "Close" operation is built from the embedded XML and added to the
				// collection, so it is found on later loads; a parse failure only prints the trace
				// and leaves opt null.
				if(opt == null && "Close".equalsIgnoreCase(optKey)) {
					BillMetaUIOpt closeOpt = new BillMetaUIOpt();

					try {
						closeOpt.ReadProperties(null, UtilXml.XmlString2Document(optCloseXML).getDocumentElement(), 0);
						mc.Add(closeOpt);
						opt = closeOpt;
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				// reversed records whether the line has a UI operation; buildWorkFlow reports each
				// line without one.
				line.reversed = opt != null;

				Iterator results = item.values().iterator();

				while(results.hasNext()) {
					BillMetaWFResult result = (BillMetaWFResult)results.next();
					// A result with condition "ResultCode()=2" becomes the fail status and any
					// other result becomes the pass status; if several results match, the last one
					// wins.
					if("ResultCode()=2".equals(result.ResultCondition)) {
						line.middleShape = this.findOrAddStatus(result.NextStatusKey);
					} else {
						line.endShape = this.findOrAddStatus(result.NextStatusKey);
					}
				}

				this.actionNodes.add(line);
			}
		}

		int newStatusCount = 0;
		it = this.statusNodes.iterator();

		while(it.hasNext()) {
			OpenFormAction node = (OpenFormAction)it.next();
			// Only visible statuses get a position; those without a saved one are placed at y=250
			// with x of 150, 350 and so on.
			if(node.executed) {
				Point point = (Point)positions.get(node.item.name);
				if(point != null) {
					node.item.location = new Point(point);
				} else {
					node.item.location.setLocation(150 + 200 * newStatusCount++, 250);
				}
			}
		}

		this.statusFieldKey = this.workFlow.StatusFieldKey;

		// StatusKeys, OperatorFldKeys and OptTimeFldKeys are parallel lists, read by the same
		// index and stored in condition and description.
		for(int i = 0; i < this.workFlow.StatusKeys.size(); ++i) {
			AuditGroup status = this.findOrAddStatus(this.workFlow.StatusKeys.get(i));
			if(status == null) {
				continue;
			}
			status.condition = this.workFlow.OperatorFldKeys.get(i);
			status.description = this.workFlow.OptTimeFldKeys.get(i);
		}

	}

	/**
	 * Returns the visible statuses with the AuditGroup.NONE entry always last.
	 */
	protected final ArrayList getVisibleStatusNodes() {
		ArrayList items = new ArrayList();
		Iterator it = this.statusNodes.iterator();

		while(it.hasNext()) {
			OpenFormAction node = (OpenFormAction)it.next();
			if(node.executed) {
				items.add(node.item);
			}
		}

		items.add(AuditGroup.NONE);
		return items;
	}

	/**
	 * Returns the hit nearest to p among hits closer than 100. Statuses are checked first and a
	 * line replaces a status only if strictly nearer, so ties go to the status.
	 */
	protected final DesignItem findNodeAt(Point p) {
		DesignItem result = null;
		int distance = 100;
		Iterator it = this.statusNodes.iterator();

		int hitDistance;
		while(it.hasNext()) {
			OpenFormAction item = (OpenFormAction)it.next();
			if(item.executed && item.item.contains(p)) {
				hitDistance = item.item.distanceTo(p);
				if(hitDistance < distance) {
					result = item.item;
					distance = hitDistance;
				}
			}
		}

		it = this.actionNodes.iterator();

		while(it.hasNext()) {
			ConnectionLine line = (ConnectionLine)it.next();
			if(line.contains(p)) {
				hitDistance = line.distanceTo(p);
				if(hitDistance < distance) {
					result = line;
					distance = hitDistance;
				}
			}
		}

		return result;
	}

	protected final void removeNode(DesignItem node) {
		UIOperation op;
		// Statuses are only hidden, so fillHiddenStatusMenu can offer them again; lines are taken
		// out of actionNodes. Both are recorded as an AuditItemEdit with the removal flag set.
		if(node instanceof AuditGroup) {
			this.setStatusVisible((AuditGroup)node, false);
			op = new AuditItemEdit(this, node, true);
		} else {
			this.actionNodes.remove(node);
			op = new AuditItemEdit(this, node, true);
		}

		this.pushOperation(op);
		this.canvas.revalidate();
		this.canvas.setSelectedNode((DesignItem)null);
	}

	final void setStatusVisible(AuditGroup node, boolean visible) {
		Iterator it = this.statusNodes.iterator();

		while(it.hasNext()) {
			OpenFormAction item = (OpenFormAction)it.next();
			// Matches by identity, not by key.
			if(item.item == node) {
				item.executed = visible;
			}
		}

	}

	private void addStatus(int value, String text, String key) {
		this.statusNodes.add(new OpenFormAction(this, value, text, key));
	}

	protected final void fillHiddenStatusMenu(JMenu menu) {
		// The menu is rebuilt on each call and lists only hidden statuses.
		menu.removeAll();
		Iterator it = this.statusNodes.iterator();

		while(it.hasNext()) {
			OpenFormAction item = (OpenFormAction)it.next();
			if(!item.executed) {
				menu.add(item.menuItem);
			}
		}

	}

	protected final void addAction(ConnectionLine line) {
		this.actionNodes.add(line);
		this.canvas.revalidate();
		this.canvas.setSelectedNode(line);
		// false marks this edit as an addition, unlike the true used by removeNode.
		AuditItemEdit op = new AuditItemEdit(this, line, false);
		this.pushOperation(op);
	}

	protected final void pushOperation(UIOperation change) {
		int i = this.operations.size();
		int j;
		// A new edit discards the redo tail: with 5 entries and the index at 2, entries 3 and 4
		// are removed and the new edit goes in at index 3.
		if(this.operationIndex < i - 1) {
			for(j = this.operationIndex + 1; j < i; ++j) {
				this.operations.remove(this.operationIndex + 1);
			}
		}

		++this.operationIndex;
		// When the history is full, the oldest entry is dropped and the index is pinned to 49, the
		// slot the new edit takes.
		if(this.operations.size() == 50) {
			this.operations.remove(0);
			this.historyTrimmed = true;
			this.operationIndex = 49;
		}

		this.operations.add(change);
		this.historyButtons.undoButton.setEnabled(true);
		this.historyButtons.redoButton.setEnabled(false);
		this.updateModifiedFlag();
	}

	protected final void undoOperation() {
		// Needs operationIndex >= 0, which the undo button state enforces; it undoes the current
		// entry and then steps back.
		UIOperation op = (UIOperation)this.operations.get(this.operationIndex--);
		op.undo();
		this.updateHistoryButtons();
		this.updateModifiedFlag();
	}

	protected final void redoOperation() {
		// Needs an entry after the current index, which the redo button state enforces.
		UIOperation op = (UIOperation)this.operations.get(++this.operationIndex);
		op.redo();
		this.updateHistoryButtons();
		this.updateModifiedFlag();
	}

	private void updateModifiedFlag() {
		// The flag is false only when every edit is undone and none was dropped; the listener is
		// notified on every call.
		if(this.operationIndex == -1 && !this.historyTrimmed) {
			this.modified = false;
		} else {
			this.modified = true;
		}

		this.modifiedListener.notifyModified();
	}

	private void updateHistoryButtons() {
		this.historyButtons.undoButton.setEnabled(this.operationIndex >= 0);
		this.historyButtons.redoButton.setEnabled(this.operationIndex < this.operations.size() - 1);
	}

	protected final void setActionSource(AuditGroup node, ConnectionLine line) {
		// Setting the source it already has records nothing, while the pass and fail setters below
		// always push an operation.
		if(line.startShape != node) {
			// The operation is built before the line changes and captures its redo state after,
			// the same order the pass and fail setters use.
			ConnectionOperation op = new ConnectionOperation(this, line);
			line.startShape = node;
			op.captureRedoState();
			this.pushOperation(op);
		}

	}

	protected final void setActionPassStatus(ConnectionLine line, AuditGroup node) {
		ConnectionOperation op = new ConnectionOperation(this, line);
		line.endShape = node;
		op.captureRedoState();
		this.pushOperation(op);
	}

	protected final void setActionFailStatus(ConnectionLine line, AuditGroup node) {
		ConnectionOperation op = new ConnectionOperation(this, line);
		line.middleShape = node;
		op.captureRedoState();
		this.pushOperation(op);
	}

	protected final void onNodeSelected(DesignItem node) {
		// Refreshes the inspector only when node is the current selection.
		if(node == this.canvas.selected) {
			this.inspector.refreshProperties();
		}

	}

	protected static void showError(String text) {
		JOptionPane.showMessageDialog(null, text, "错误", JOptionPane.ERROR_MESSAGE);
	}

	private AuditGroup findOrAddStatus(String key) {
		while(true) {
			Iterator it = this.statusNodes.iterator();

			while(it.hasNext()) {
				OpenFormAction node = (OpenFormAction)it.next();
				// Names are compared case-sensitively, and a match makes the status visible.
				if(node.item.name.equals(key)) {
					node.executed = true;
					return node.item;
				}
			}

			// Only "closed", in any case, is created on demand; the loop then runs again to find
			// it under the lowercase key.
			if(!key.equalsIgnoreCase("closed")) {
				return null;
			}

			// the closed status is created on first reference
			this.addStatus(2147483647, "已关闭", "closed");
			key = "closed";
		}
	}

	protected final BillMetaWorkFlow buildWorkFlow() {
		StringBuilder sb = new StringBuilder();

		Iterator it = this.actionNodes.iterator();

		while(it.hasNext()) {
			ConnectionLine line = (ConnectionLine)it.next();
			// Every problem is collected first and shown in one dialog, and the method then
			// returns null without building anything.
			if(!line.reversed) {
				sb.append("操作\"").append(line.text).append("\"界面操作未设置\n");
			}

			if(line.startShape == null) {
				sb.append("操作\"").append(line.text).append("\"审批来源状态未设置\n");
			}

			if(line.endShape == null) {
				sb.append("操作\"").append(line.text).append("\"审批通过状态未设置\n");
			}
		}

		it = this.statusNodes.iterator();

		while(it.hasNext()) {
			OpenFormAction node = (OpenFormAction)it.next();
			if(node.executed) {
				int k = 0;
				Iterator lines = this.actionNodes.iterator();

				while(lines.hasNext()) {
					ConnectionLine line = (ConnectionLine)lines.next();
					// A visible status that is no line's source, pass or fail status counts as
					// unlinked.
					if(line.startShape == node.item || line.endShape == node.item || line.middleShape == node.item) {
						++k;
					}
				}

				if(k == 0) {
					sb.append("状态\"").append(node.item.text).append("\"未与操作关联\n");
				}
			}
		}

		if(sb.length() > 0) {
			showError(sb.toString());
			return null;
		} else {
			// The builder is reused to collect the position string, so it is emptied first.
			sb.setLength(0);
			BillMetaWorkFlow flow = new BillMetaWorkFlow();
			flow.StatusFieldKey = this.statusFieldKey;
			if(this.startItem != null) {
				flow.Add(this.startItem);
			}

			it = this.actionNodes.iterator();

			BillMetaWFResult result;
			while(it.hasNext()) {
				ConnectionLine line = (ConnectionLine)it.next();
				BillMetaWorkFlowItem item = new BillMetaWorkFlowItem(flow);
				flow.Add(item);
				sb.append(line.name).append("|").append(line.location.x).append("|").append(line.location.y).append("|");
				item.StatusKey = line.startShape.name;
				item.Condition = line.text2;
				item.OptKey = line.name;
				// Mirrors applyWorkFlow: one result with no condition for pass only, or results
				// with ResultCode()=1 for pass and ResultCode()=2 for fail.
				if(line.middleShape == null) {
					item.ResultCount = 1;
					result = new BillMetaWFResult(item);
					result.NextStatusKey = line.endShape.name;
					item.Add(result);
				} else if(line.middleShape != null) {
					item.ResultCount = 2;
					result = new BillMetaWFResult(item);
					result.NextStatusKey = line.endShape.name;
					result.ResultCondition = "ResultCode()=1";
					item.Add(result);
					result = new BillMetaWFResult(item);
					result.ResultCondition = "ResultCode()=2";
					result.NextStatusKey = line.middleShape.name;
					item.Add(result);
				}
			}

			it = this.statusNodes.iterator();

			while(it.hasNext()) {
				OpenFormAction node = (OpenFormAction)it.next();
				if(node.executed) {
					sb.append(node.item.name).append("|").append(node.item.location.x).append("|").append(node.item.location.y).append("|");
					// Only statuses with a non-empty condition go into the three parallel lists,
					// so condition must not be null.
					if(node.item.condition.length() > 0) {
						flow.StatusKeys.add(node.item.name);
						flow.OperatorFldKeys.add(node.item.condition);
						flow.OptTimeFldKeys.add(node.item.description);
					}
				}
			}

			flow.Position = sb.toString();
			return flow;
		}
	}

	protected final RubberBand2 findLineAt(Point p) {
		Iterator it = this.connectors.iterator();

		while(it.hasNext()) {
			RubberBand2 item = (RubberBand2)it.next();
			if(item.visible == false) {
				continue;
			}

			// Hit test for an arc: the centre lies off the midpoint of the start-to-end chord, at
			// half the chord length times the cotangent of arrowAngle. For a start of (0,0) and an
			// end of (100,0), the centre is (50, 50*a2).
			int zoneX = item.end.x - item.start.x;
			int zoneY = item.end.y - item.start.y;
			int x1 = zoneX / 2;
			int y1 = zoneY / 2;
			double a2 = 1.0D / Math.tan(GraphicsHelper.arrowAngle);
			// centre of the arc drawn from start to end
			double centerX = (double)(item.start.x + x1) - (double)y1 * a2;
			double centerY = (double)(item.start.y + y1) + (double)x1 * a2;
			double radius = item.start.distance(centerX, centerY);
			// The point must be within 5 pixels of the circle.
			if(Math.abs(p.distance(centerX, centerY) - radius) > 5.0D) {
				continue;
			}

			double endAngle = Math.atan2((double)item.end.y - centerY, (double)item.end.x - centerX);
			double pointAngle = Math.atan2((double)p.y - centerY, (double)p.x - centerX);
			double startAngle = Math.atan2((double)item.start.y - centerY, (double)item.start.x - centerX);
			// The point's angle must lie strictly between the start and end angles, as returned by
			// atan2.
			if(endAngle > pointAngle && pointAngle > startAngle) {
				return item;
			}

			// the arc crosses the angle wrap-around
			if(endAngle < startAngle && (pointAngle > startAngle || pointAngle < endAngle)) {
				return item;
			}
		}

		return null;
	}

	protected final void clearLineTarget(RubberBand2 band) {
		ConnectionLine line = band.target;
		// Index 1 clears the source, 2 the pass status and 3 the fail status; any other index does
		// nothing. Each clear pushes an undo step.
		if(band.index == 1) {
			this.setActionSource((AuditGroup)null, line);
		} else if(band.index == 2) {
			this.setActionPassStatus(line, (AuditGroup)null);
		} else if(band.index == 3) {
			this.setActionFailStatus(line, (AuditGroup)null);
		}

	}

	protected final void reattachLine(RubberBand2 band) {
		// The anchor is read before clearLineTarget nulls it: for the source this is the line's
		// current start status, otherwise the line itself.
		DesignItem node = band.index == 1?band.target.startShape:(DesignItem)band.target;
		this.clearLineTarget(band);
		this.canvas.setSelectedNode(node);
		// The mouse starts at the anchor's centre, and the band index then selects the canvas drag
		// mode.
		this.canvas.lastMouse = new Point(node.location.x + DesignItem.size.width / 2, node.location.y + DesignItem.size.height / 2);
		this.canvas.setMouseMode(band.index);
	}
}
