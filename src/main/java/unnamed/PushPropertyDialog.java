/*
 * Edits one push mapping between a source bill and a target bill in a modal Swing dialog, and
 * later writes the buffered edits of any number of such dialogs into the bill metadata. The main
 * constructor loads the edge's field mapping into a push grid and the target's feedback rules into
 * a feedback grid. On OK, loadSettings validates both grids and buffers the edge, the feedback
 * collection and the auto-create string in three static pending maps, keyed by edge key, target
 * table key and source table key. The static applyEdges later removes deleted edges and their Push
 * operations, adds the pending edges with Push and Quote entries in the tables' UI-operation
 * strings, flushes the pending maps and clears them. Because those maps are static, every dialog
 * opened before applyEdges runs reads and overwrites the same buffered feedbacks and auto-create
 * settings.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billdesign.base.CurrentBillExpressionPara;
import com.vellelia.myerp.billdesign.push.PushDesignMainPane;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.BillFormUnitListener;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBlurQuery;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billform.type.UnitComboBox;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billmeta.BillMetaEdgeCollection;
import com.vellelia.myerp.billmeta.BillMetaFeedback;
import com.vellelia.myerp.billmeta.BillMetaFeedbackCollection;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaFieldCollection;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaMgtField;
import com.vellelia.myerp.billmeta.BillMetaOpt;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billmeta.BillMetaWFResult;
import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.billmeta.BillMetaWorkFlowItem;
import com.vellelia.myerp.billmeta.EBillFeedbackMode;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.itemui.ExpressionInput.ExpressionInputDialog;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.SkinManagerFacade;
import com.vellelia.myerp.itemservice.IDictionary;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

/**
 * Passes itself to both NAControlGrid2 grids it creates and tells them apart by gridIndex: 0 for
 * the push grid, 1 for the feedback grid.
 */
final public class PushPropertyDialog extends JDialog implements BillFormUnitListener {

	/**
	 * Edge being edited; savePushSettings writes the form values straight into this object, so
	 * anyone holding it sees them before applyEdges runs.
	 */
	BillMetaEdge edge = null;

	/**
	 * Metadata that supplies the tables, statuses, edges and UI operations read while the form is
	 * built.
	 */
	private BillMetaData billData = null;

	/**
	 * Enables the editing controls; the main constructor sets it to true before buildLayout reads
	 * it.
	 */
	boolean editable = false;

	/**
	 * Linked table of the edge's source bill; its fields feed the source column and the expression
	 * context, and its key indexes pendingAutoCreate.
	 */
	BillMetaLinkedTable srcTable = null;

	/**
	 * Linked table of the edge's target bill; its feedback collection is shown in the feedback
	 * grid, and its key indexes pendingFeedbacks.
	 */
	BillMetaLinkedTable tgtTable = null;

	/**
	 * Auto-create entries of the source table that belong to other edges, in the same
	 * edgeKey:statusKey;... form, so savePushSettings can write them back unchanged around this
	 * edge's entry.
	 */
	String otherPushOpts = "";

	/**
	 * Edges saved by OK, keyed by edge key; static, so shared by all dialogs until applyEdges adds
	 * them to the metadata and clears the map.
	 */
	static LinkedHashMap pendingEdges = new LinkedHashMap();

	/**
	 * Feedback collections saved by OK, keyed by target table key; read before the target's stored
	 * feedbacks, so a reopened dialog shows edits not yet applied.
	 */
	static LinkedHashMap pendingFeedbacks = new LinkedHashMap();

	/**
	 * Auto-create strings saved by OK, keyed by source table key, with the same precedence over
	 * the table's stored value.
	 */
	static LinkedHashMap pendingAutoCreate = new LinkedHashMap();

	/**
	 * Mapping grid: row 0 is a header, row 1 the focus-field pair checked by validateInput, later
	 * rows further mappings; columns are number, source field or expression, formula button,
	 * target field and can-change flag.
	 */
	BillFormGrid2 pushGrid = null;

	/**
	 * Feedback grid: row 0 is a header; columns are number, target field to feed back, receiving
	 * bill, receiving field, mode, condition and a formula button.
	 */
	BillFormGrid2 feedbackGrid = null;

	/**
	 * Column type of feedback-grid column 2, filled with the bills upstream of the target.
	 */
	private UnitComboBox targetBillBox = null;

	/**
	 * Index 0 means enabled; savePushSettings maps the selected index back to edge.Enable.
	 */
	JComboBox enableBox = null;

	/**
	 * Index 0 maps to IsAssimilation true; the box is always disabled, so the value saved is the
	 * one loaded.
	 */
	JComboBox assimilationBox = null;

	JTextField minFormulaField = null;

	JTextField maxFormulaField = null;

	JTextField canBeOverFormulaField = null;

	JTextField mapConditionField = null;

	JTextField feedbackConditionField = null;

	/**
	 * Status keys in the same order as the statusBox items, so a selected index maps to the key
	 * written into the auto-create string.
	 */
	ArrayList statusKeys = new ArrayList();

	JComboBox statusBox = null;

	JCheckBox autoCreateCheck = null;

	JCheckBox directFeedbackCheck = null;

	/**
	 * Last edge saved per source bill key; written only by savePushSettings.
	 */
	HashMap edgesBySrcBill = new HashMap();

	/**
	 * True while toggleMaximize has the dialog filling the usable screen area.
	 */
	boolean maximized = false;

	JButton maximizeButton = null;

	/**
	 * Bounds that toggleMaximize restores when leaving the maximized state; it reads them and
	 * never writes them.
	 */
	int restoreX = 0;

	int restoreY = 0;

	int restoreWidth = 0;

	int restoreHeight = 0;

	/**
	 * Field options per bill key from getFieldOptions, kept for the dialog's lifetime, so both
	 * grids share one map per bill.
	 */
	private HashMap fieldMapCache = new HashMap();

	public PushPropertyDialog() {
		buildLayout();
	}

	/**
	 * Commits the changes collected since the last call. deletedEdges holds edge keys, newEdges
	 * maps keys to edges created in the designer, paintMap forces a save of billData even with
	 * nothing pending, and gm supplies the graph used to drop feedbacks a deletion makes
	 * unreachable. Deletions run before additions, billData is saved before the pending feedback
	 * and auto-create entries are written, and the three static maps are cleared last.
	 */
	public static void applyEdges(BillMetaData billData, ArrayList deletedEdges,
			HashMap newEdges, boolean paintMap, GraphManager gm) {
		boolean changed = paintMap;
		// A newEdges entry is only copied when no dialog has buffered an edited version of the
		// same key, so the dialog's edit wins.
		for (Iterator iter0 = newEdges.entrySet().iterator(); iter0.hasNext();) {
			Map.Entry me = (Map.Entry) iter0.next();
			if (!pendingEdges.containsKey(me.getKey())) {
				pendingEdges.put(me.getKey(), (BillMetaEdge) me.getValue());
			}
		}
		for (Iterator iter = deletedEdges.iterator(); iter.hasNext();) {
			// Set before the existence check, so any deleted key forces the final save even when
			// the edge is already gone.
			changed = true;
			String edgeKey = (String) iter.next();
			if (!billData.MetaEdgeCollection.exists(edgeKey)) {
				continue;
			}
			BillMetaEdge edge = billData.MetaEdgeCollection.Item(edgeKey);
			BillMetaLinkedTable srcTable = billData.MetaTables.Item(
					edge.SrcBillKey).getLinkedTableEx(BillDesignSetting.getResourceResolver());
			BillMetaLinkedTable tgtTable = billData.MetaTables
					.Item(edge.TgtBillKey).getLinkedTableEx(BillDesignSetting.getResourceResolver());
			// Finds the UI operations whose sub-operation list starts with this edge's Map call,
			// matched without case; a key containing view fills the viewpush slot, any other the
			// push slot, and a later match overwrites an earlier one in the same slot.
			Map ebm = new HashMap();
			for (Iterator subii = billData.getUIOptCollection().iterator(); subii
					.hasNext();) {
				BillMetaUIOpt bmuo = (BillMetaUIOpt) subii.next();
				String[] opsubopKeys = null;
				if ((opsubopKeys = bmuo.GetSubOptKeys()) == null) {
					continue;
				}
				for (int subopi = 0, subopc = opsubopKeys.length; subopi < subopc; subopi++) {
					String subopKey = null;
					if ((subopKey = opsubopKeys[subopi]).toLowerCase(
							).startsWith("map(" + edgeKey.toLowerCase() + ",")) {
						if (bmuo.Key.toLowerCase().indexOf("view") != -1) {
							ebm.put("viewpush", bmuo.Key);
						} else {
							ebm.put("push", bmuo.Key);
						}
						break;
					}
				}
			}
			if (ebm.containsKey("push")) {
				String opKey = (String) ebm.get("push");
				String optKeys = srcTable.sUIOptKey;
				// Worked case: Save;|;Push;A_B_Push;|| with opKey A_B_Push becomes
				// ;Save;|;Push;;|| here, the emptied group is cut next, giving ;Save, and the trim
				// leaves Save. The added leading semicolon lets the first key in the string match
				// too.
				optKeys = (";" + optKeys).replace(";" + opKey, ";");
				// Two patterns are needed because the emptied Push group holds two semicolons when
				// the key was replaced by a semicolon, and one when it was replaced by nothing.
				optKeys = optKeys.replace(";|;Push;;||", "");
				optKeys = optKeys.replace(";|;Push;||", "");
				optKeys = trimLeadingSemicolons(optKeys);
				srcTable.sUIOptKey = optKeys;
				try {
					srcTable.save(PushDesignMainPane.getResolver());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				billData.getUIOptCollection().Remove(opKey);
			}
			// Bill-type sources also have a companion <src>View table whose Push group is cleaned
			// the same way; there the key is replaced by nothing, so Save;|;Push;A_B_Push;||
			// becomes ;Save;|;Push;|| and the second pattern removes the group.
			if (srcTable.TableType == EBillTableType.ebttBill) {
				BillMetaTable srcViewTable = null;
				if ((srcViewTable = billData.MetaTables
						.Item(edge.SrcBillKey + "View")) != null
						&& ebm.containsKey("viewpush")) {
					String opKey = (String) ebm.get("viewpush");
					String optKeys = srcViewTable.getLinkedTableEx(BillDesignSetting.getResourceResolver()).sUIOptKey;
					optKeys = (";" + optKeys).replace(";" + opKey, "");
					optKeys = optKeys.replace(";|;Push;;||", "");
					optKeys = optKeys.replace(";|;Push;||", "");
					optKeys = trimLeadingSemicolons(optKeys);
					srcViewTable.getLinkedTableEx(BillDesignSetting.getResourceResolver()).sUIOptKey = optKeys;
					try {
						srcViewTable.getLinkedTableEx(BillDesignSetting.getResourceResolver()).save(PushDesignMainPane.getResolver());
					} catch (Throwable e) {
						e.printStackTrace();
					}
					billData.getUIOptCollection().Remove(opKey);
				}
			}
			// Saved again even when no Push operation was found, so the source table is written
			// for each deleted edge that still exists.
			try {
				srcTable.save(PushDesignMainPane.getResolver());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// tgtTable
			BillMetaFeedbackCollection bmfc = null;
			if (pendingFeedbacks.containsKey(tgtTable.Key)) {
				bmfc = (BillMetaFeedbackCollection) pendingFeedbacks
						.get(tgtTable.Key);
			} else {
				bmfc = tgtTable.MetaFeedbacks;
			}
			if (bmfc != null) {
				Iterator fIt = bmfc.iterator();
				Map feedbackMap = new HashMap();
				// Reachability depends only on the receiving bill, so it is cached per bill for
				// this edge.
				Map memorizedReachabilityByBill = new HashMap();
				while (fIt.hasNext()) {
					boolean reserve = false;
					BillMetaFeedback f = (BillMetaFeedback) fIt.next();
					String sKey = tgtTable.Key;
					String dKey = f.BillKey;
					if (memorizedReachabilityByBill.containsKey(dKey)) {
						reserve = ((Boolean) memorizedReachabilityByBill
								.get(dKey)).booleanValue();
					} else {
						// A fresh visited map per bill keeps one bill's search from blocking
						// another's.
						reserve = isFeedbackReachable(gm, sKey, dKey,
								new HashMap());
						memorizedReachabilityByBill.put(dKey, Boolean
								.valueOf(reserve));
					}
					feedbackMap.put(f.Key, Boolean.valueOf(reserve));
				}
				// Removal happens in a second pass so the collection is not changed while its
				// iterator is open.
				Map.Entry me2;
				for (Iterator iter2 = feedbackMap.entrySet()
						.iterator(); iter2.hasNext();) {
					me2 = (Map.Entry) iter2.next();
					if (!((Boolean) me2.getValue()).booleanValue()) {
						bmfc.Remove((String) me2.getKey());
					}
				}
			}
			try {
				tgtTable.save(PushDesignMainPane.getResolver());
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// The edge leaves billData only after both of its tables have been saved.
			billData.removeMetaDataEdge(edgeKey);
		}
		boolean ebmAdded = false;
		// Every pending edge is added back with addMetaEdge; only those also in newEdges get new
		// Push and Quote entries in the tables' UI-operation strings.
		for (Iterator iter = pendingEdges.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			if (newEdges.containsKey(entry.getKey())) {
				changed = true;
				ebmAdded = true;
				BillMetaEdge edge = (BillMetaEdge) entry.getValue();
				BillMetaTable mt = billData.MetaTables
						.Item(edge.SrcBillKey);
				// Worked case: source A and target B give A_B_Push; sUIOptKey Save with no Push
				// group becomes Save;|;Push;A_B_Push;||, while an existing group gets the key
				// inserted right after |;Push; unless the string already contains it.
				String opKey = mt.Key + "_" + edge.TgtBillKey + "_Push";
				String sUIOptKey = mt.getLinkedTableEx(BillDesignSetting.getResourceResolver()).sUIOptKey;
				if (StringUtil.instr(sUIOptKey, "|;Push;", "")) {
					if (!StringUtil.instr(sUIOptKey, opKey, "")) {
						sUIOptKey = sUIOptKey.replace("|;Push;",
								"|;Push;" + opKey + ";");
					}
				} else {
					sUIOptKey = sUIOptKey + ";" + "|;Push;" + opKey + ";||";
				}
				// Needed when sUIOptKey was empty, where ;|;Push;A_B_Push;|| would keep its
				// leading semicolon.
				sUIOptKey = trimLeadingSemicolons(sUIOptKey);
				mt.getLinkedTableEx(BillDesignSetting.getResourceResolver()).sUIOptKey = sUIOptKey;
				try {
					mt.getLinkedTableEx(BillDesignSetting.getResourceResolver()).save(PushDesignMainPane.getResolver());
				} catch (Throwable e) {
					e.printStackTrace();
				}
				// view
				if (mt.TableType == EBillTableType.ebttBill) {
					BillMetaTable mvt = null;
					if ((mvt = billData.MetaTables
							.Item(edge.SrcBillKey + "View")) != null) {
						opKey = mvt.Key + "_" + edge.TgtBillKey + "_Push";
						sUIOptKey = mvt.getLinkedTableEx(BillDesignSetting.getResourceResolver()).sUIOptKey;
						if (StringUtil.instr(sUIOptKey, "|;Push;", "")) {
							if (!StringUtil.instr(sUIOptKey, opKey, "")) {
								sUIOptKey = sUIOptKey.replace("|;Push;",
										"|;Push;" + opKey + ";");
							}
						} else {
							sUIOptKey = sUIOptKey + ";" + "|;Push;" + opKey
									+ ";||";
						}
						sUIOptKey = trimLeadingSemicolons(sUIOptKey);
						mvt.getLinkedTableEx(BillDesignSetting.getResourceResolver()).sUIOptKey = sUIOptKey;
						try {
							mvt.getLinkedTableEx(BillDesignSetting.getResourceResolver()).save(PushDesignMainPane.getResolver());
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				// The target table gets the reverse Quote entry, built the same way inside a
				// |;Quote; group.
				BillMetaLinkedTable mtTgt = billData.MetaTables
						.Item(edge.TgtBillKey).getLinkedTableEx(BillDesignSetting.getResourceResolver());
				String opKeyQuote = edge.SrcBillKey + "_"
						+ edge.TgtBillKey + "_Quote";
				String sUIOptKeyQuote = mtTgt.sUIOptKey;
				if (StringUtil.instr(sUIOptKeyQuote, "|;Quote;", "")) {
					if (!StringUtil.instr(sUIOptKeyQuote, opKeyQuote, "")) {
						sUIOptKeyQuote = sUIOptKeyQuote.replace("|;Quote;",
								"|;Quote;" + opKeyQuote + ";");
					}
				} else {
					sUIOptKeyQuote = sUIOptKeyQuote + ";|;Quote;" + opKeyQuote
							+ ";||";
				}
				mtTgt.sUIOptKey = trimLeadingSemicolons(sUIOptKeyQuote);
				try {
					mtTgt.save(PushDesignMainPane.getResolver());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			// Runs for edited edges too, so each pending edge is re-added to billData whether or
			// not it is new.
			billData.addMetaEdge((BillMetaEdge) entry.getValue());
			changed = true;
		}
		if (changed) {
			// The global and per-edge operations are only created when a new edge was added;
			// billData is then saved once.
			if (ebmAdded) {
				addPushOpts(billData, newEdges);
			}
			billData.save(PushDesignMainPane.getResolver());
		}

		// pending feedbacks
		for (Iterator iter = pendingFeedbacks.entrySet().iterator(); iter
				.hasNext();) {
			// Replaces each target's whole feedback collection with the buffered one, including
			// any pruning done above; the old collection is emptied first.
			Map.Entry me1 = (Map.Entry) iter.next();
			BillMetaLinkedTable mt = billData.MetaTables
					.Item((String) me1.getKey()).getLinkedTableEx(BillDesignSetting.getResourceResolver());
			mt.MetaFeedbacks.Clear();
			mt.MetaFeedbacks = ((BillMetaFeedbackCollection) me1.getValue());
			try {
				mt.save(PushDesignMainPane.getResolver());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		// pending auto-create settings
		for (Iterator iter = pendingAutoCreate.entrySet().iterator(); iter
				.hasNext();) {
			// Stores the rebuilt auto-create string, in edgeKey:statusKey;... form, on each
			// buffered source table.
			Map.Entry me1 = (Map.Entry) iter.next();
			BillMetaLinkedTable mt = billData.MetaTables
					.Item((String) me1.getKey()).getLinkedTableEx(BillDesignSetting.getResourceResolver());
			mt.setAutoCreateBillByMap((String) me1.getValue());
			try {
				mt.save(PushDesignMainPane.getResolver());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Cleared only after everything is written; a failed table save above is printed and
		// skipped, and its buffered entry is discarded here as well.
		pendingEdges.clear();
		pendingFeedbacks.clear();
		pendingAutoCreate.clear();
	}

	/**
	 * Both tables' feedback collections are created when missing because buildLayout reads
	 * tgtTable.MetaFeedbacks and srcTable.TableType; fillMappingGrid needs the grids buildLayout
	 * creates, so the order of these steps is fixed.
	 */
	public PushPropertyDialog(BillMetaData billData, BillMetaEdge edge, boolean editMode) {
		setTitle("下推属性");
		// buildLayout turns resizing back on later.
		setResizable(false);
		SkinManagerFacade.init();
		setModal(true);
		editable = true;
		this.billData = billData;
		this.edge = edge;
		srcTable = billData.MetaTables.Item(this.edge.SrcBillKey).getLinkedTableEx(BillDesignSetting.getResourceResolver());
		if (srcTable.MetaFeedbacks == null) {
			srcTable.MetaFeedbacks = new BillMetaFeedbackCollection();
		}
		tgtTable = billData.MetaTables.Item(this.edge.TgtBillKey).getLinkedTableEx(BillDesignSetting.getResourceResolver());
		if (tgtTable.MetaFeedbacks == null) {
			tgtTable.MetaFeedbacks = new BillMetaFeedbackCollection();
		}
		buildLayout();
		fillMappingGrid();
	}

	/**
	 * Centres the dialog on the full screen using its current size before showing or hiding it; a
	 * 736x547 dialog on a 1920x1080 screen gets the origin 592, 267.
	 */
	@Override
	public final void setVisible(boolean result) {
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int dw = dim.width;
		int dh = dim.height;
		int cw = getWidth();
		int ch = getHeight();
		setBounds((dw / 2) - (cw / 2), (dh / 2) - (ch / 2), cw, ch);
		super.setVisible(result);
	}

	/**
	 * Loads the edge into both grids. Source keys, target keys and can-change flags are read in
	 * lockstep, so the shortest of the three lists sets the number of mapping rows.
	 */
	private void fillMappingGrid() {
		Iterator srcIt = edge.getSrcFieldKeys().iterator();
		Iterator tgtIt = edge.getTgtFieldKeys().iterator();
		ArrayList canBeChangeList = new ArrayList();
		edge.getFieldCanBeChange(canBeChangeList);
		Iterator canBeChangeIt = canBeChangeList.iterator();
		int No = 1;
		while (srcIt.hasNext() && tgtIt.hasNext() && canBeChangeIt.hasNext()) {
			String srcField = (String) srcIt.next();
			String tgtField = (String) tgtIt.next();
			boolean can = ((Boolean) canBeChangeIt.next()).booleanValue();
			if (No == 1 && srcField.length() > 0 && tgtField.length() > 0) {
				String focusFields = srcField + " " + tgtField;
			}
			pushGrid.setCellValue(No, 0, No);
			// An expression or constant is not a source field, so it is added to the column's
			// combo items to be displayed.
			if (!srcTable.MetaFields.exists(srcField)) {
				AutoSearchComboBoxType cb = (AutoSearchComboBoxType) pushGrid
						.getModel().getColumnType(1);
				cb.addItem(srcField, srcField, srcField);
			}
			pushGrid.setCellValue(No, 2, "...");
			pushGrid.setCellValue(No, 1, srcField);
			pushGrid.setCellValue(No, 3, tgtField);
			pushGrid.setCellValue(No, 4, Boolean.valueOf(can));
			// Row No already exists, since initPushGrid added row 1, so each pass appends the next
			// blank row; after N mappings No is N+1 and the removeRow below drops that spare row,
			// and with no mappings it drops row 1 itself.
			pushGrid.insertRow(-1, true);
			No++;
		}
		pushGrid.removeRow(No);
		// Feedbacks buffered for this target but not yet applied win over the stored ones.
		BillMetaFeedbackCollection bmfc = null;
		if (pendingFeedbacks.containsKey(tgtTable.Key)) {
			bmfc = (BillMetaFeedbackCollection) pendingFeedbacks
					.get(tgtTable.Key);
		} else {
			bmfc = tgtTable.MetaFeedbacks;
		}
		Iterator it = bmfc.iterator();
		No = 1;
		while (it.hasNext()) {
			BillMetaFeedback feedback = (BillMetaFeedback) it.next();
			// The feedback grid starts with only its header row, so a row is appended before each
			// fill and the row index equals No.
			feedbackGrid.insertRow(-1, true);
			int row = No;
			feedbackGrid.setCellValue(row, 0, No);
			feedbackGrid.setCellValue(row, 1, feedback.MgtFieldKey);
			feedbackGrid.setCellValue(row, 2, feedback.BillKey);
			feedbackGrid.setCellValue(row, 3, feedback.BillFieldKey);
			// Mode is written as the same string the mode combo uses as its item key.
			feedbackGrid.setCellValue(row, 4, EBillFeedbackMode
					.toString(feedback.FeedbackMode.get()));
			feedbackGrid.setCellValue(row, 5, feedback.FeedbackCondition);
			feedbackGrid.setCellValue(row, 6, "...");
			No++;
		}
	}

	/**
	 * Stacks three titled panels, basic properties, push mapping and feedback, over the OK and
	 * Cancel bar, with thin gap rows between them in the FormLayout.
	 */
	private void buildLayout() {
		setLayout(new FormLayout(
				"fill:5px:none,fill:720px:grow,fill:5px:none", // columns
				"fill:150px:none,fill:2px:none,fill:180px:grow,fill:2px:none,fill:180px:none,fill:1px:none,fill:30px:none")); // rows

		// buildBasicPanel must run before the feedback panel code below, because it creates
		// feedbackConditionField, which the report case disables.
		add(buildBasicPanel(), new CellConstraints(2, 1, 1, 1));
		JPanel pushMapPanel = new JPanel();
		TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "下推字段的关系");
		FormLayout pushMapFormLayout = new FormLayout(
				"fill:490px:grow,fill:80px:none,fill:10px:none", // columns
				"fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:65px:grow"); // rows
		pushMapPanel.setBorder(tb);
		pushMapPanel.setLayout(pushMapFormLayout);
		// The mapping grid spans all eight rows of column 1; the buttons sit in rows 1, 3, 5 and 7
		// of column 2, with up placed above down.
		initPushGrid();
		pushMapPanel.add(pushGrid.toHostComponent(), new CellConstraints(1, 1, 1,
				8));
		JButton addpushButton = new JButton("新增");
		addpushButton.setEnabled(editable);
		pushMapPanel.add(addpushButton, new CellConstraints(2, 1, 1, 1));
		addpushButton.addActionListener(new AddPushRowListener(this));
		JButton deletepushButton = new JButton("删除");
		deletepushButton.setEnabled(editable);
		deletepushButton.addActionListener(new DeletePushRowListener(this));
		pushMapPanel.add(deletepushButton, new CellConstraints(2, 3, 1, 1));
		JButton downpushButton = new JButton("下移");
		downpushButton.setEnabled(editable);
		downpushButton.addActionListener(new MovePushRowDownListener(this));
		pushMapPanel.add(downpushButton, new CellConstraints(2, 7, 1, 1));
		JButton uppushButton = new JButton("上移");
		uppushButton.setEnabled(editable);
		uppushButton.addActionListener(new MovePushRowUpListener(this));
		pushMapPanel.add(uppushButton, new CellConstraints(2, 5, 1, 1));
		add(pushMapPanel, new CellConstraints(2, 3, 1, 1));

		JPanel fbPanel = new JPanel();
		tb = BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "目标单据的反填");
		FormLayout fbFormLayout = new FormLayout(
				"fill:490:grow,fill:80px:none,fill:10px:none", // columns
				"fill:20px:none,fill:2px:none,fill:20px:none,fill:70px:none,fill:20px:none,fill:20px:none"); // rows
		fbPanel.setBorder(tb);
		fbPanel.setLayout(fbFormLayout);
		initFeedbackGrid();
		fbPanel.add(feedbackGrid.toHostComponent(), new CellConstraints(1, 1, 1, 6));
		JButton addFBButton = new JButton("新增");
		addFBButton.setEnabled(editable);
		addFBButton.addActionListener(new AddFeedbackRowListener(this));
		fbPanel.add(addFBButton, new CellConstraints(2, 1, 1, 1));
		JButton deleteFBButton = new JButton("删除");
		deleteFBButton.setEnabled(editable);
		deleteFBButton.addActionListener(new DeleteFeedbackRowListener(this));
		fbPanel.add(deleteFBButton, new CellConstraints(2, 3, 1, 1));
		directFeedbackCheck = new JCheckBox("直接反填");
		directFeedbackCheck.setEnabled(editable);
		fbPanel.add(directFeedbackCheck, new CellConstraints(2, 5, 1, 1));
		JLabel dbLabel = new JLabel("    数据库");
		dbLabel.setEnabled(editable);
		fbPanel.add(dbLabel, new CellConstraints(2, 6, 1, 1));
		// saveFeedbacks sets this same flag on the target's collection, so a dialog reopened
		// before applyEdges shows the last choice.
		directFeedbackCheck.setSelected(tgtTable.MetaFeedbacks.FeedBackDataBase);
		add(fbPanel, new CellConstraints(2, 5, 1, 1));
		// Report sources get no feedback editing: the feedback buttons, the direct-feedback check
		// and the condition field are disabled even in edit mode.
		if (srcTable.TableType == EBillTableType.ebttReport) {
			directFeedbackCheck.setEnabled(false);
			addFBButton.setEnabled(false);
			deleteFBButton.setEnabled(false);
			dbLabel.setEnabled(false);
			feedbackConditionField.setEnabled(false);
		}

		JPanel bottomPanel = new JPanel();
		bottomPanel
				.setLayout(new FormLayout(
						"fill:10:none,fill:418px:grow,fill:pref:none,fill:6px:none,fill:pref:none,fill:20px:none", // columns
						"fill:25px:none,fill:4px:none")); // rows
		JButton btnOK = new JButton("确定");
		btnOK.addActionListener(new ReloadActionListener2(this));
		bottomPanel.add(btnOK, new CellConstraints(3, 1, 1, 1));
		JButton btnCancel = new JButton("取消");
		btnCancel.addActionListener(new CloseDialogListener6(this));
		bottomPanel.add(btnCancel, new CellConstraints(5, 1, 1, 1));
		add(bottomPanel, new CellConstraints(2, 7, 1, 1));

		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(true);
		this.addComponentListener(new BoundsTrackingListener(this));
		// pack runs after setSize and resizes the dialog to the layout's preferred size.
		this.setSize(736, 547);
		this.pack();
		repaint();
	}

	/**
	 * Builds the basic-properties form from the edge's values and splits the source table's
	 * auto-create string into this edge's entry and otherPushOpts; the returned container puts the
	 * maximize button on a toolbar row above the form.
	 */
	private JPanel buildBasicPanel() {
		JPanel panel = new JPanel();
		FormLayout formLayout = new FormLayout(
				"fill:80px:none,fill:5px:none,fill:50px:none,fill:120px:grow,fill:30px:none,fill:10px:none,fill:70px:none,fill:5px:none,fill:170px:grow,fill:30px:none", // columns
				"fill:0px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:20px:none,fill:2px:none,fill:pref:none"); // rows
		TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), "基本属性");

		panel.setLayout(formLayout);
		panel.setBorder(tb);
		panel.add(new JLabel("是否可用:"), new CellConstraints(1, 2, 1, 1));
		String[] usage = { "可以使用", "不能使用" };
		enableBox = new JComboBox(usage);
		if (edge.Enable) {
			enableBox.setSelectedIndex(0);
		} else {
			enableBox.setSelectedIndex(1);
		}
		enableBox.setEnabled(editable);
		panel.add(enableBox, new CellConstraints(2, 2, 4, 1));

		panel.add(new JLabel("下推符号:"), new CellConstraints(7, 2, 1, 1));

		String[] assimilation = { "同号下推", "异号下推" };
		assimilationBox = new JComboBox(assimilation);
		assimilationBox.setEnabled(false);
		panel.add(assimilationBox, new CellConstraints(9, 2, 2, 1));
		if (edge.IsAssimilation) {
			assimilationBox.setSelectedIndex(0);
		} else {
			assimilationBox.setSelectedIndex(1);
		}

		panel.add(new JLabel("最小下推值:"), new CellConstraints(1, 4, 1, 1));
		minFormulaField = new JTextField();
		panel.add(minFormulaField, new CellConstraints(2, 4, 3, 1));
		minFormulaField.setText(edge.getMinPushFormula());
		// select(0, 0) clears the selection and puts the caret at the start, so a long formula
		// shows from its beginning.
		minFormulaField.select(0, 0);
		minFormulaField.setEditable(editable);
		// Each ... button hands its text field to ExpressionDialogListener; the boolean is false
		// for the three value formulas and true for the map and feedback conditions.
		JButton formulaChoose = new JButton("...");
		formulaChoose.setEnabled(editable);
		formulaChoose.addActionListener(new ExpressionDialogListener(this, minFormulaField, false));
		panel.add(formulaChoose, new CellConstraints(5, 4, 1, 1));

		panel.add(new JLabel("最大下推值:"), new CellConstraints(7, 4, 1, 1));
		maxFormulaField = new JTextField();
		maxFormulaField.setEditable(editable);
		panel.add(maxFormulaField, new CellConstraints(9, 4, 1, 1));
		maxFormulaField.setText(edge.getMaxPushFormula());
		maxFormulaField.select(0, 0);
		JButton maxFormulaChoose = new JButton("...");
		maxFormulaChoose.setEnabled(editable);
		maxFormulaChoose.addActionListener(new ExpressionDialogListener(this, maxFormulaField, false));
		panel.add(maxFormulaChoose, new CellConstraints(10, 4, 1, 1));

		panel.add(new JLabel("超量下推:"), new CellConstraints(1, 6, 1, 1));
		canBeOverFormulaField = new JTextField();
		canBeOverFormulaField.setText(edge.CanBeOverFormula);
		canBeOverFormulaField.select(0, 0);
		canBeOverFormulaField.setEditable(editable);
		panel.add(canBeOverFormulaField, new CellConstraints(2, 6, 3, 1));
		JButton canBeOverFormulaChooser = new JButton("...");
		canBeOverFormulaChooser.setEnabled(editable);
		canBeOverFormulaChooser.addActionListener(new ExpressionDialogListener(this,
				canBeOverFormulaField, false));
		panel.add(canBeOverFormulaChooser, new CellConstraints(5, 6, 1, 1));

		panel.add(new JLabel("下推条件:"), new CellConstraints(7, 6, 1, 1));
		mapConditionField = new JTextField();
		mapConditionField.setText(edge.MapCondition);
		mapConditionField.select(0, 0);
		mapConditionField.setEditable(editable);
		panel.add(mapConditionField, new CellConstraints(9, 6, 1, 1));
		JButton selectFormula = new JButton("...");
		selectFormula.setEnabled(editable);
		selectFormula
				.addActionListener(new ExpressionDialogListener(this, mapConditionField, true));
		panel.add(selectFormula, new CellConstraints(10, 6, 1, 1));

		autoCreateCheck = new JCheckBox("自动生成目标单据:");
		autoCreateCheck.setEnabled(editable);
		panel.add(autoCreateCheck, new CellConstraints(1, 8, 3, 1));
		autoCreateCheck.addActionListener(new EnableToggleListener(this));
		statusBox = new JComboBox();
		// Must run after statusBox exists and before the auto-create string is matched, since the
		// matching looks up statusKeys.
		loadStatusItems();
		panel.add(statusBox, new CellConstraints(4, 8, 2, 1));
		String bm = null;
		// An auto-create string buffered but not yet applied wins over the table's stored one.
		if (pendingAutoCreate.containsKey(srcTable.Key)) {
			bm = (String) pendingAutoCreate.get(srcTable.Key);
		} else {
			bm = srcTable.getAutoCreateBillByMap();
		}
		// Defaults to off; only an entry for this edge's key turns the check and the status box
		// on.
		autoCreateCheck.setSelected(false);
		statusBox.setEnabled(false);
		if (!StringUtil.isBlankOrNull(bm)) {
			// Worked case: with edge key E2 and the string E1:Audited;E2:Draft;X, E2 checks the
			// box and selects Draft when it is in statusKeys, while otherPushOpts becomes
			// E1:Audited;X, keeping the entry without a colon as well.
			String[] ps = StringUtil.split(bm, ";");
			for (int i = 0; i < ps.length; i++) {
				String[] statuses;
				if ((statuses = StringUtil.split(ps[i], ":")).length > 1) {
					if (edge.Key.equalsIgnoreCase(statuses[0])) {
						autoCreateCheck.setSelected(true);
						statusBox.setEnabled(true);
						// If the stored status is not among statusKeys, the selection stays where
						// the combo put it, which is the first item when any exist.
						for (int s = 0; s < statusKeys.size(); s++) {
							String key = (String) statusKeys.get(s);
							if (key.equalsIgnoreCase(statuses[1])) {
								statusBox.setSelectedIndex(s);
							}
						}
					} else {
						otherPushOpts += (otherPushOpts.trim().length() == 0 ? ""
								: ";") + ps[i];
					}
				} else {
					otherPushOpts += (otherPushOpts.trim().length() == 0 ? ""
							: ";") + ps[i];
				}
			}
		}
		panel.add(new JLabel("反填条件:"), new CellConstraints(7, 8, 1, 1));
		feedbackConditionField = new JTextField();
		feedbackConditionField.setEditable(editable);
		// Starts from the first existing feedback's condition, else =Status>=-1; addFeedbackRow
		// copies this text into each new feedback row.
		if (tgtTable.MetaFeedbacks.Count() > 0) {
			BillMetaFeedback feedback = tgtTable.MetaFeedbacks.Item(0);
			feedbackConditionField.setText(feedback.FeedbackCondition);
		} else {
			feedbackConditionField.setText("=Status>=-1");
		}
		feedbackConditionField.select(0, 0);
		panel.add(feedbackConditionField, new CellConstraints(9, 8, 1, 1));
		JButton feedbackConditionSelect = new JButton("...");
		feedbackConditionSelect.setEnabled(editable);
		feedbackConditionSelect.addActionListener(new ExpressionDialogListener(this,
				feedbackConditionField, true));
		panel.add(feedbackConditionSelect, new CellConstraints(10, 8, 1, 1));
		// Added to panel here and to toolbar below; a Swing component has one parent, so it ends
		// up only on the toolbar.
		maximizeButton = new JButton("最大化");
		panel.add(maximizeButton, new CellConstraints(6, 2, 1, 1));
		maximizeButton.addActionListener(new OwnerActionListener4(this));
		JPanel container = new JPanel();
		container.setLayout(new FormLayout("fill:pref:grow", // columns
				"fill:pref:none,fill:pref:grow")); // rows
		container.add(panel, new CellConstraints(1, 2, 1, 1));
		JPanel toolbar = new JPanel();
		toolbar.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none","fill:pref:none"));
		toolbar.add(maximizeButton, new CellConstraints(2, 1, 1, 1));
		container.add(toolbar, new CellConstraints(1, 1, 1, 1));
		return container;
	}

	/**
	 * Screen insets, such as a taskbar, of a new Frame's graphics configuration; zero insets when
	 * that throws, for example in a headless environment.
	 */
	static Insets getScreenInsets4() {
		Insets insets = new Insets(0, 0, 0, 0);
		try {
			insets = Toolkit.getDefaultToolkit().getScreenInsets(
					new Frame().getGraphicsConfiguration());
		} catch (Exception e) {
			insets = new Insets(0, 0, 0, 0);
		}
		return insets;
	}

	/**
	 * Fills statusBox with the statuses that appear in the source workflow, as an item's status or
	 * a result's next status, in the order of the bill's status collection; statusKeys gets the
	 * matching keys at the same indexes. A source without a workflow gets no items, so auto-create
	 * cannot pass validateInput.
	 */
	private void loadStatusItems() {
		BillMetaWorkFlow bmwf=srcTable.MetaWorkFlow;
		LinkedHashMap status=new LinkedHashMap();
		if(bmwf!=null){
			for (int i = 0; i < bmwf.Count(); i++) {
				BillMetaWorkFlowItem wfi = bmwf.Item(i);
				if (!status.containsKey(wfi.StatusKey)) {
					status.put(wfi.StatusKey, wfi.StatusKey);
				}
				for (int j = 0; j < wfi.Count(); j++) {
					BillMetaWFResult wfr = wfi.Item(j);
					if (!status.containsKey(wfr.NextStatusKey)) {
						status.put(wfr.NextStatusKey, wfr.NextStatusKey);
					}
				}
			}
		}
		for (Iterator iter = billData.getStatusCollection().values()
				.iterator(); iter.hasNext();) {
			BillMetaStatus bms = (BillMetaStatus) iter.next();
			if (status.containsKey(bms.Key)) {
				statusKeys.add(bms.Key);
				statusBox.addItem(bms.Caption);
			}
		}
	}

	/**
	 * Builds the mapping grid: one fixed header row, five columns and one blank data row numbered
	 * 1, with source and target combo items loaded from getFieldOptions.
	 */
	private void initPushGrid() {
		// gridIndex 0 is how buttonClicked and renumberRows recognise this grid.
		ControlGrid2 cg = new NAControlGrid2(null, null, this, null);
		cg.gridIndex = 0;
		cg.getGrid().setEnabled(editable);
		BillFormTableModel2 bm2 = cg.getGrid().getModel();
		// The header row is inserted before the columns; its five cells are later disabled and
		// given an empty label type where the column left none.
		bm2.insertRow(-1, true);

		bm2.insertColumn(-1, new BillFormColInfo("", "",
				EControlType.etLABEL, null, null));
		// The same column info object is inserted for columns 1 and 3.
		BillFormColInfo bfci_Combo = new BillFormColInfo("", "",
				EControlType.etSEARCHCOMBO, null, null);
		bm2.insertColumn(-1, bfci_Combo);
		bm2.insertColumn(-1, new BillFormColInfo("", "",
				EControlType.etBUTTON, null, null));
		bm2.insertColumn(-1, bfci_Combo);
		bm2.insertColumn(-1, new BillFormColInfo("", "",
				EControlType.etCHECKBOX, null, null));

		pushGrid = cg.getGrid();

		for (int col = 0; col < 5; col++) {
			IUnitType type = pushGrid.getCellInternalType(0, col);
			if (type == null) {
				pushGrid.setCellType(0, col, bm2
						.getEmptyLabelType());
			}
			pushGrid.setCellEnabled(0, col, false);
		}
		bm2.setFixedRowCount(1);
		bm2.setFixedColumnCount(0);
		pushGrid.setFixedRowHeadEnabled(false);
		pushGrid.setColumnWidth(0, 30, false);
		pushGrid.setColumnWidth(1, 240, false);
		pushGrid.setColumnWidth(2, 30, false);
		pushGrid.setColumnWidth(3, 240, false);
		pushGrid.setColumnWidth(4, 40, false);
		pushGrid.setCellValue(0, 1, "源表单字段");
		pushGrid.setCellValue(0, 2, "公式");
		pushGrid.setCellValue(0, 3, "目标单据字段");
		pushGrid.setCellValue(0, 4, "可修改");
		pushGrid.setSelectMode(1);
		pushGrid.setEnableEnterTraversal(false);
		int insert = bm2.insertRow(-1, true);
		pushGrid.setCellValue(insert, 0, insert);
		AutoSearchComboBoxType cb1 = (AutoSearchComboBoxType) pushGrid
				.getModel().getColumnType(1);
		cb1.setEditable(true);
		// Each combo item takes the field key as value, the caption text as display and
		// key,caption as third argument, for example Qty, (表2)数量[Qty] and Qty,(表2)数量[Qty].
		HashMap srcMap = getFieldOptions(srcTable.Key);
		cb1.items.clear();
		for (Iterator iter = srcMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			cb1.addItem((String) entry.getKey(), (String) entry.getValue(),
					((String) entry.getKey()) + "," + entry.getValue());
		}
		AutoSearchComboBoxType cb2 = ((AutoSearchComboBoxType) pushGrid
				.getModel().getColumnType(3));
		cb2.setEditable(true);
		cb2.items.clear();
		HashMap tgtMap = getFieldOptions(tgtTable.Key);
		for (Iterator iter = tgtMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			cb2.addItem((String) entry.getKey(), (String) entry.getValue(),
					((String) entry.getKey()) + "," + entry.getValue());
		}
	}

	/**
	 * Builds the feedback grid: header row and seven columns, with column 1 filled with target
	 * fields, column 2 with the bills upstream of the target and column 4 with two feedback modes;
	 * column 3 gets no items here, and FeedbackGridDataListener is attached to the model.
	 */
	private void initFeedbackGrid() {
		ControlGrid2 cg = new NAControlGrid2(null, null, this, null);
		cg.gridIndex = 1;
		cg.getGrid().setEnabled(editable);
		BillFormTableModel2 bm2 = cg.getGrid().getModel();
		bm2.insertRow(-1, true);

		bm2.insertColumn(-1, new BillFormColInfo("", "",
				EControlType.etLABEL, null, null));
		BillFormColInfo bfci_Combo1 = new BillFormColInfo("", "",
				EControlType.etSEARCHCOMBO, null, null);
		BillFormColInfo bfci_Combo2 = new BillFormColInfo("", "",
				EControlType.etCOMBOBOX, null, null);
		bm2.insertColumn(-1, bfci_Combo1);
		bm2.insertColumn(-1, bfci_Combo2);
		bm2.insertColumn(-1, bfci_Combo1);
		bm2.insertColumn(-1, bfci_Combo2);
		bm2.insertColumn(-1, new BillFormColInfo("", "",
				EControlType.etTEXTBOX, null, null));
		bm2.insertColumn(-1, new BillFormColInfo("", "",
				EControlType.etBUTTON, null, null));

		feedbackGrid = cg.getGrid();

		for (int col = 0; col < 7; col++) {
			IUnitType type = feedbackGrid.getCellInternalType(0, col);
			if (type == null) {
				feedbackGrid.setCellType(0, col, bm2
						.getEmptyLabelType());
			}
			feedbackGrid.setCellEnabled(0, col, false);
		}
		bm2.setFixedRowCount(1);
		bm2.setFixedColumnCount(0);
		feedbackGrid.setColumnWidth(0, 30, false);
		feedbackGrid.setColumnWidth(1, 125, false);
		feedbackGrid.setColumnWidth(2, 120, false);
		feedbackGrid.setColumnWidth(3, 125, false);
		feedbackGrid.setColumnWidth(4, 70, false);
		feedbackGrid.setColumnWidth(5, 100, false);
		feedbackGrid.setColumnWidth(6, 40, false);
		feedbackGrid.setCellValue(0, 0, "序号");
		feedbackGrid.setCellValue(0, 1, "需要反填的字段");
		feedbackGrid.setCellValue(0, 2, "接受反填的单据");
		feedbackGrid.setCellValue(0, 3, "接受反填的字段");
		feedbackGrid.setCellValue(0, 4, "反填方式");
		feedbackGrid.setCellValue(0, 5, "反填条件");
		feedbackGrid.setSelectMode(1);
		feedbackGrid.setFixedRowHeadEnabled(false);
		feedbackGrid.setEnableEnterTraversal(false);
		AutoSearchComboBoxType cb1 = (AutoSearchComboBoxType) feedbackGrid
				.getModel().getColumnType(1);
		cb1.setEditable(true);
		HashMap tgtMap = getFieldOptions(tgtTable.Key);
		for (Iterator iter = tgtMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			cb1.addItem((String) entry.getKey(), (String) entry.getValue(),
					((String) entry.getKey()) + "," + entry.getValue());
		}
		// Bills are listed as Caption(Key), or by key alone when the caption is empty.
		targetBillBox = ((UnitComboBox) feedbackGrid.getModel().getColumnType(2));
		ArrayList names = new ArrayList();
		// The edge set joins stored and designer-side edges from collectEdges.
		collectSourceBills(tgtTable, collectEdges(), names);
		for (int j = 0; j < names.size(); j++) {
			String billKey = (String) names.get(j);
			BillMetaLinkedTable mt = billData.MetaTables
					.Item(billKey).getLinkedTableEx(BillDesignSetting.getResourceResolver());
			targetBillBox.addItem(billKey, ((mt.Caption != null && mt.Caption
					.length() != 0) ? (mt.Caption + "(" + mt.Key + ")") : mt.Key));
		}
		feedbackGrid.getModel().addDataListener(new FeedbackGridDataListener(this));
		UnitComboBox cb2 = ((UnitComboBox) feedbackGrid.getModel().getColumnType(
				4));
		// Only modes 1 and 3 are offered; the item key is EBillFeedbackMode's string, matching
		// what fillMappingGrid writes and saveFeedbacks parses.
		cb2.addItem(EBillFeedbackMode.toString(1), "直接反写");
		cb2.addItem(EBillFeedbackMode.toString(3), "将变化加到原值");
	}

	/**
	 * Rewrites column 0 as 1, 2, 3 down the grid after inserts, deletes and moves, skipping header
	 * row 0; gridIndex 0 picks the push grid, any other value the feedback grid.
	 */
	final void renumberRows(int gridIndex) {
		BillFormGrid2 grid = null;
		if (gridIndex == 0) {
			grid = pushGrid;
		} else {
			grid = feedbackGrid;
		}
		if (grid == null) {
			return;
		}
		for (int row = 1, rowCount = grid.getRowCount(); row < rowCount; row++) {
			grid.setCellValue(row, 0, row);
		}
		grid.updateUI();
	}

	/**
	 * Lists a bill's selectable fields location by location from 0 to GetTableCount inclusive, so
	 * fields are grouped by table; label controls and label-type grid columns are left out, and
	 * fields at other locations never appear. The empty key, shown as 空, is added last as the
	 * blank choice. The map is cached and shared, so callers must not change it.
	 */
	final HashMap getFieldOptions(String billKey) {
		if (fieldMapCache.containsKey(billKey)) {
			return (HashMap) fieldMapCache.get(billKey);
		}
		BillMetaLinkedTable mt = billData.MetaTables
				.Item(billKey).getLinkedTableEx(BillDesignSetting.getResourceResolver());
		BillMetaFieldCollection fields = mt.MetaFields;
		LinkedHashMap result = new LinkedHashMap();
		for (int j = 0; j <= mt.GetTableCount(); j++) {
			for (int k = 0; k < fields.Count(); k++) {
				BillMetaField field = null;
				if ((field = fields.Item(k)).getDBLocation() == j
						&& field.ControlType != EControlType.etLABEL
						&& (field.ControlType != EControlType.etGRID || field.getMetaUIGridCell().CellType != EGridColType.eGCT_LABEL)) {
					// A field Qty with caption 数量 at location 2 displays as (表2)数量[Qty]; a null
					// caption leaves the middle empty.
					result.put(field.Key, "(表" + field.getDBLocation() + ")"
							+ (field.Caption == null ? "" : field.Caption) + "["
							+ field.Key + "]");
				}
			}
		}
		result.put("", "空");
		fieldMapCache.put(billKey, result);
		return result;
	}

	/**
	 * Of the BillFormUnitListener methods here and in the later block, only buttonClicked(int,
	 * int, int) has a body that acts; the others ignore the event or return null.
	 */
	@Override
	public final void activeRowChange(int gridIndex, int currRow, int newRow) {
	}

	@Override
	public final Integer[] blurQuery(int gridIndex, int row, int col,
			IBlurQuery bq, String filter) {
		return null;
	}

	@Override
	public final Integer[] blurQuery(String table, IBlurQuery iBlurQuery, String filter) {
		return null;
	}

	@Override
	public final void buttonClicked(String key) {
	}

	@Override
	public final void cellDblClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void checkBoxClicked(int gridIndex, int row, int col,
			boolean checked, boolean check_ok) {
	}

	@Override
	public final void cltDblClick(String key) {
	}

	@Override
	public final void cltRClick(String key) {
	}

	@Override
	public final void dicBrowseButtonClick(int gridIndex, int row, int col,
			RefParameter siteStatus) {
	}

	@Override
	public final void dicBrowseButtonClick(String key, RefParameter siteStatus) {
	}

	@Override
	public final void editButtonClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void editButtonClick(String key) {
	}

	@Override
	public final void editPicButtonClick(int gridIndex, int row, int col) {
	}

	@Override
	public final void editPicButtonClick(String key) {
	}

	@Override
	public final void fireGridColumnResized(int gridIndex, int col, int width) {
	}

	@Override
	public final void fireGridResize(int gridIndex, int width, int height) {
	}

	@Override
	public final void fireGridRowResized(int gridIndex, int row, int height) {
	}

	@Override
	public final void fireNeedOwnerData(String key, Object value, RefParameter context) {
	}

	@Override
	public final void fireNeedOwnerData(int gridIndex, int row, int col, Object value,
			RefParameter context) {
	}

	@Override
	public final void fireRowCheckChanged(int gridIndex, int row, boolean checked) {
	}

	@Override
	public final void fireTabItemChanged(String key, String from) {
	}

	@Override
	public final void fireTrigger(String key) {
	}

	@Override
	public final IExpEvaluate getExpEvaluate() {
		return null;
	}

	@Override
	public final JComponent getParentWnd() {
		return null;
	}

	@Override
	public final void gotoPage(int gridIndex, int pageIndex, int pageCount) {
	}

	@Override
	public final void gridRowExpand(int gridIndex, int row, int col, boolean expand) {
	}

	@Override
	public final void isTransFocusCellAllowed(int gridIndex, int row, int col,
			RefParameter allowed) {
	}

	@Override
	public final void keyChar(int gridIndex, int row, int col, char ch) {
	}

	@Override
	public final void keyEnter(String key) {
	}

	@Override
	public final void needDicFilter(String key, RefParameter filter) {
	}

	@Override
	public final void needDicFilter(int gridIndex, int row, int col,
			RefParameter filter) {
	}

	@Override
	public final void needDynamicData(int gridIndex) {
	}

	@Override
	public final Object popupDicBrowse(int gridIndex, int row, int col, Integer[] itemIds,
			String text, String caption) {
		return null;
	}

	@Override
	public final Object popupDicBrowse(String key, Integer[] itemIds, String text,
			String caption) {
		return null;
	}

	@Override
	public final void transferFocus(String key) {
	}

	@Override
	public final void unitChanged(String key) {
	}

	@Override
	public final void unitChanged(int gridIndex, int row, int col) {
	}

	@Override
	public final void unitChanging(String key) {
	}

	@Override
	public final void unitChanging(int gridIndex, int row, int col) {
	}

	/**
	 * Handles the ... buttons by editing the cell left of the button; with buttons in columns 2
	 * and 6 that is the source expression or the feedback condition. The current value opens
	 * ExpressionInputDialog with the source bill's fields as context, and its expression is read
	 * back right after construction and written into that cell.
	 */
	@Override
	public final void buttonClicked(int gridIndex, int row, int col)
			throws IOException {
		if (gridIndex == 0) {
			String value = VariantConvertor.toString(pushGrid.getModel()
					.getValueAt(row, col - 1));
			CurrentBillExpressionPara para = new CurrentBillExpressionPara(
					BillDesignSetting.getMetaData(), srcTable.Key,
					srcTable.MetaFields, PushDesignMainPane.getResolver());
			ExpressionInputDialog eid = new ExpressionInputDialog(
					(Frame) SwingUtilities.getAncestorOfClass(Frame.class, this),
					value, para);
			value = eid.getExpression();
			// A result that is not a source field is added to the combo so the cell can show it.
			if (!srcTable.MetaFields.exists(value)) {
				AutoSearchComboBoxType cb1 = (AutoSearchComboBoxType) pushGrid
						.getModel().getColumnType(col - 1);
				cb1.setEditable(true);
				cb1.addItem(value, value, value);
			}
			pushGrid.setCellValue(row, col - 1, value);
			pushGrid.repaint();
		} else if (gridIndex == 1) {
			String value = VariantConvertor.toString(feedbackGrid.getModel()
					.getValueAt(row, col - 1));
			// The feedback condition is also edited against the source bill's fields.
			CurrentBillExpressionPara para = new CurrentBillExpressionPara(
					BillDesignSetting.getMetaData(), srcTable.Key,
					srcTable.MetaFields, PushDesignMainPane.getResolver());
			ExpressionInputDialog eid = new ExpressionInputDialog(
					(Frame) SwingUtilities.getAncestorOfClass(Frame.class, this),
					value, para);
			value = eid.getExpression();
			feedbackGrid.setCellValue(row, col - 1, value);
			feedbackGrid.repaint();
		}
	}

	// Appends a growing counter to the key until no UI operation uses it.
	private static String uniqueOptKey(BillMetaData metaData, String from, String to, String bus) {
		int count = 0;
		String optKey = from + "_" + to + bus;
		while (true) {
			// Because each pass appends to the previous candidate, base A_B_Push is tried as
			// A_B_Push, then A_B_Push1, then A_B_Push12.
			optKey = optKey + (count == 0 ? "" : String.valueOf(count));
			if (!metaData.getUIOptCollection().exists(optKey)) {
				return optKey;
			}
			count++;
		}
	}

	// Registers the bill-mgt entries of both bills in the shared bill-no/row table.
	private static void updateBillNoRowTable(BillMetaData billData, String srcKey, String tgtKey) {
		BillMetaLinkedTable noRowTable;
		// On first use the shared table is built in memory: a detail table stored as
		// SCM_StockMigrateBillNoRow at database location 2, with int fields DtlID, CorpID,
		// BillType, BillID and RowNo and a 30-character No, none shown in the UI, each also a
		// management field, with BillType flagged as the bill-type field.
		if (!billData.MetaTables.exists("StockMigrateBillNoRow")) {
			BillMetaTable mt = new BillMetaTable();
			mt.Key = "StockMigrateBillNoRow";
			mt.Caption = "";
			mt.TableType = EBillTableType.ebttDetail;
			noRowTable = new BillMetaLinkedTable();
			noRowTable.Key = "StockMigrateBillNoRow";
			noRowTable.Caption = "";
			noRowTable.getTablePropItem(2).TableName = "SCM_StockMigrateBillNoRow";
			noRowTable.TableType = EBillTableType.ebttDetail;
			BillMetaField dtlIdField = new BillMetaField();
			dtlIdField.Key = "DtlID";
			dtlIdField.FieldType = EBillFieldType.ebftInt;
			dtlIdField.setDBLocation(2);
			dtlIdField.DBColumnName = "BillDtlID";
			dtlIdField.setUILocation(EBillFieldLocation.ebflNone);
			noRowTable.MetaFields.Add(dtlIdField);
			BillMetaMgtField dtlIdMgt = new BillMetaMgtField();
			dtlIdMgt.Key = "DtlID";
			noRowTable.MgtFields.Add(dtlIdMgt);
			BillMetaField corpIdField = new BillMetaField();
			BillMetaMgtField corpIdMgt = new BillMetaMgtField();
			corpIdField.Key = "CorpID";
			corpIdField.FieldType = EBillFieldType.ebftInt;
			corpIdField.setDBLocation(2);
			corpIdField.DBColumnName = "CorpID";
			corpIdField.setUILocation(EBillFieldLocation.ebflNone);
			noRowTable.MetaFields.Add(corpIdField);
			corpIdMgt.Key = "CorpID";
			noRowTable.MgtFields.Add(corpIdMgt);
			BillMetaField billTypeField = new BillMetaField();
			BillMetaMgtField billTypeMgt = new BillMetaMgtField();
			billTypeField.Key = "BillType";
			billTypeField.FieldType = EBillFieldType.ebftInt;
			billTypeField.setDBLocation(2);
			billTypeField.DBColumnName = "BillType";
			billTypeField.setUILocation(EBillFieldLocation.ebflNone);
			billTypeMgt.Key = "BillType";
			billTypeMgt.IsBillTypeField = true;
			noRowTable.MetaFields.Add(billTypeField);
			noRowTable.MgtFields.Add(billTypeMgt);
			BillMetaField billIdField = new BillMetaField();
			BillMetaMgtField billIdMgt = new BillMetaMgtField();
			billIdField.Key = "BillID";
			billIdField.FieldType = EBillFieldType.ebftInt;
			billIdField.setDBLocation(2);
			billIdField.DBColumnName = "BillID";
			billIdField.setUILocation(EBillFieldLocation.ebflNone);
			billIdMgt.Key = "BillID";
			noRowTable.MetaFields.Add(billIdField);
			noRowTable.MgtFields.Add(billIdMgt);
			BillMetaField noField = new BillMetaField();
			BillMetaMgtField noMgt = new BillMetaMgtField();
			noField.Key = "No";
			noField.FieldType = EBillFieldType.ebftVarchar;
			noField.CharLen = 30;
			noField.setDBLocation(2);
			noField.DBColumnName = "No";
			noField.setUILocation(EBillFieldLocation.ebflNone);
			noMgt.Key = "No";
			noRowTable.MetaFields.Add(noField);
			noRowTable.MgtFields.Add(noMgt);
			BillMetaField rowNoField = new BillMetaField();
			BillMetaMgtField rowNoMgt = new BillMetaMgtField();
			rowNoField.Key = "RowNo";
			rowNoField.FieldType = EBillFieldType.ebftInt;
			rowNoField.setDBLocation(2);
			rowNoField.DBColumnName = "RowNo";
			rowNoField.setUILocation(EBillFieldLocation.ebflNone);
			rowNoMgt.Key = "RowNo";
			noRowTable.MetaFields.Add(rowNoField);
			noRowTable.MgtFields.Add(rowNoMgt);
			// The new table joins billData here; noRowTable is saved with its management entries
			// at the end of the method.
			mt.setLinkedTable(noRowTable);
			billData.addMetaTable(mt);
		} else {
			noRowTable = billData.MetaTables.Item("StockMigrateBillNoRow")
					.getLinkedTableEx(BillDesignSetting.getResourceResolver());
		}
		BillMetaLinkedTable srcLinked = null;
		BillMetaLinkedTable tgtLinked = null;
		if (billData.MetaTables.exists(srcKey)) {
			srcLinked = billData.MetaTables.Item(srcKey).getLinkedTableEx(BillDesignSetting.getResourceResolver());
		}
		if (billData.MetaTables.exists(tgtKey)) {
			tgtLinked = billData.MetaTables.Item(tgtKey).getLinkedTableEx(BillDesignSetting.getResourceResolver());
		}
		// Each bill's key fields give the field list and prime table index of its management
		// entry; the source is handled first, then the target.
		RefParameter srcPrimeIndex = new RefParameter();
		RefParameter srcFieldKeys = new RefParameter();
		findKeyFields(srcLinked, srcPrimeIndex, srcFieldKeys);
		replaceBillMgt(noRowTable, srcKey, (Integer) srcPrimeIndex.refValue, (String) srcFieldKeys.refValue);
		RefParameter tgtFieldKeys = new RefParameter();
		RefParameter tgtPrimeIndex = new RefParameter();
		findKeyFields(tgtLinked, tgtPrimeIndex, tgtFieldKeys);
		replaceBillMgt(noRowTable, tgtKey, (Integer) tgtPrimeIndex.refValue, (String) tgtFieldKeys.refValue);
		try {
			noRowTable.save(BillDesignSetting.getResourceResolver());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the management entry for srcKey at primeIndex: a matching entry, with the bill key
	 * compared without case, is removed, and its key and non-empty field lists carry over. A free
	 * key is then found by trying mgtKey, mgtKey1, mgtKey2 and so on. Without an old entry,
	 * FieldKeys come from fieldKeys and TgtFieldKeys default to CorpID;BillID;DtlID;No;RowNo, the
	 * shared table's own fields in matching order.
	 */
	private static void replaceBillMgt(BillMetaLinkedTable table, String srcKey, int primeIndex, String fieldKeys) {
		String mgtKey = srcKey;
		String oldFieldKeys = "";
		String oldTgtFieldKeys = "";
		for (int i = 0; i < table.MetaBillMgts.Count(); i++) {
			BillMetaBillMgt mgt = table.MetaBillMgts.Item(i);
			if (srcKey.equalsIgnoreCase(mgt.SrcBillKey) && primeIndex == mgt.PrimeTableIndex) {
				mgtKey = mgt.Key;
				oldFieldKeys = mgt.getFieldKeys();
				oldTgtFieldKeys = mgt.getTgtFieldKeys();
				table.MetaBillMgts.Remove(mgt.Key);
			}
		}
		int suffix;
		for (suffix = 0; table.MetaBillMgts.exists(suffix == 0 ? mgtKey : mgtKey + suffix); suffix++) {
		}
		String newKey = suffix == 0 ? mgtKey : mgtKey + suffix;
		BillMetaBillMgt mgt = new BillMetaBillMgt();
		mgt.Key = newKey;
		mgt.SrcBillKey = srcKey;
		if (oldFieldKeys.length() != 0) {
			mgt.FieldKeys = BillHelper.GetInternStringArrayFromStr(oldFieldKeys);
		} else {
			mgt.FieldKeys = BillHelper.GetInternStringArrayFromStr(fieldKeys);
		}
		if (oldTgtFieldKeys.length() != 0) {
			mgt.TgtFieldKeys = BillHelper.GetInternStringArrayFromStr(oldTgtFieldKeys);
		} else {
			mgt.TgtFieldKeys = BillHelper.GetInternStringArrayFromStr("CorpID;BillID;DtlID;No;RowNo");
		}
		mgt.PrimeTableIndex = primeIndex;
		table.MetaBillMgts.Add(mgt);
	}

	// Finds the table index holding the detail id and the keys of CorpID, BillID, DtlID, No and RowNo.
	private static void findKeyFields(BillMetaLinkedTable table, RefParameter primeIndex, RefParameter fieldKeys) {
		String billIdKey = null;
		String noKey = null;
		String corpIdKey = null;
		// Stays 1 when no location holds a BillDtlID column.
		primeIndex.refValue = 1;
		int tableCount = table.GetTableCount();
		// First pass: the first fields, in Elements order and at any location, whose column is
		// BillID, whose column or key is No, and whose column is CorpID.
		for (Map.Entry entry : table.MetaFields.Elements.entrySet()) {
			BillMetaField field = (BillMetaField) entry.getValue();
			if ("BillID".equalsIgnoreCase(field.DBColumnName) && billIdKey == null) {
				billIdKey = field.Key;
			}
			if (("No".equalsIgnoreCase(field.DBColumnName) || "No".equalsIgnoreCase(field.Key)) && noKey == null) {
				noKey = field.Key;
			}
			if ("CorpID".equalsIgnoreCase(field.DBColumnName) && corpIdKey == null) {
				corpIdKey = field.Key;
			}
		}
		boolean found = false;
		String dtlIdKey = null;
		String rowNoKey = null;
		// Second pass, location by location from 1: fields at the current location overwrite the
		// keys, and the first location with a BillDtlID column becomes the prime index and ends
		// the search.
		for (int location = 1; location <= tableCount; location++) {
			for (Map.Entry entry : table.MetaFields.Elements.entrySet()) {
				BillMetaField field = (BillMetaField) entry.getValue();
				if ("BillDtlID".equalsIgnoreCase(field.DBColumnName) && field.getDBLocation() == location) {
					found = true;
					dtlIdKey = field.Key;
				}
				if ("RowNo".equalsIgnoreCase(field.DBColumnName) && field.getDBLocation() == location) {
					rowNoKey = field.Key;
				}
				if ("BillID".equalsIgnoreCase(field.DBColumnName) && field.getDBLocation() == location) {
					billIdKey = field.Key;
				}
				if ("No".equalsIgnoreCase(field.DBColumnName) && field.getDBLocation() == location) {
					noKey = field.Key;
				}
				if ("CorpID".equalsIgnoreCase(field.DBColumnName) && field.getDBLocation() == location) {
					corpIdKey = field.Key;
				}
			}
			if (found) {
				primeIndex.refValue = location;
				break;
			}
		}
		// Worked case: location 1 with columns BillID, No and CorpID under keys BillID, BillNo and
		// Corp, and location 2 with BillDtlID and RowNo under keys DtlID and RowNo, gives prime
		// index 2 and Corp;BillID;DtlID;BillNo;RowNo. Without a detail id the BillID key repeats
		// in third place, and a missing RowNo becomes the literal 1.
		fieldKeys.refValue = corpIdKey + ";" + billIdKey + ";" + (dtlIdKey != null ? dtlIdKey : billIdKey) + ";" + noKey + ";"
				+ (rowNoKey != null ? rowNoKey : "1");
	}

	/**
	 * Adds the UI operations for newly applied edges. The global Push and Quote UI operations and
	 * the Map and QuoteView operations are created once each; then each edge found in billData
	 * gets a Push operation on its source and, unless one exists, a Quote operation keyed
	 * <src>_<tgt>_Quote on its target.
	 */
	private static void addPushOpts(BillMetaData billData, HashMap newEdges) {
		BillMetaUIOpt pushOpt = new BillMetaUIOpt();
		if (!billData.getUIOptCollection().exists("Push")) {
			pushOpt.Key = "Push";
			pushOpt.Caption = "下推";
			pushOpt.Icon = "Push";
			pushOpt.ShortCuts = "Alt+P";
			pushOpt.IsInWorkFlow = false;
			billData.getUIOptCollection().Add(pushOpt);
		}
		if (!billData.getUIOptCollection().exists("Quote")) {
			BillMetaUIOpt quoteOpt = new BillMetaUIOpt();
			quoteOpt.Key = "Quote";
			quoteOpt.Caption = "上引";
			quoteOpt.Icon = "Quote";
			quoteOpt.ShortCuts = "Alt+Q";
			quoteOpt.IsInWorkFlow = false;
			billData.getUIOptCollection().Add(quoteOpt);
		}
		if (!billData.getOptCollection().exists("Map")) {
			BillMetaOpt mapOpt = new BillMetaOpt();
			mapOpt.Key = "Map";
			mapOpt.OptInUI = true;
			mapOpt.OptProgID = "BillUILib.BillUIMap";
			mapOpt.PreCondition = "";
			billData.getOptCollection().Add(mapOpt);
		}
		if (!billData.getOptCollection().exists("QuoteView")) {
			BillMetaOpt quoteViewOpt = new BillMetaOpt();
			quoteViewOpt.Key = "QuoteView";
			quoteViewOpt.OptInUI = true;
			quoteViewOpt.CanBeReserve = false;
			quoteViewOpt.OptProgID = "BillUILib.BillUIDocument";
			billData.getOptCollection().Add(quoteViewOpt);
		}
		for (Iterator iter = newEdges.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			BillMetaEdge edge = (BillMetaEdge) entry.getValue();
			String srcKey = edge.SrcBillKey;
			String tgtKey = edge.TgtBillKey;
			String key = edge.Key;
			String edgeKey;
			// An edge without a key is looked up as <src>_<tgt>_Edge.
			if (key != null && key.length() != 0) {
				edgeKey = key;
			} else {
				edgeKey = srcKey + "_" + tgtKey + "_Edge";
			}
			if (billData.MetaEdgeCollection.exists(edgeKey)) {
				// Multi-bill sources push without a status precondition, mapping from the target's
				// GetTgtPushStartRow() row and resetting row numbers; each SetSubOptDataIdxes
				// string lists one index per semicolon-separated sub-operation, four here.
				if (billData.MetaTables.Item(srcKey).TableType == EBillTableType.ebttMultiBill) {
					BillMetaUIOpt opt = new BillMetaUIOpt();
					opt.Key = uniqueOptKey(billData, srcKey, tgtKey, "_Push");
					opt.Icon = "Push";
					opt.Caption = "下推" + billData.MetaTables.Item(tgtKey).Caption;
					opt.PreCondition = "EdgeEnable(" + edgeKey + ")";
					opt.ObjectCategory = srcKey;
					opt.SetSubOptKeys("Map(" + edgeKey + ",,=GetTgtPushStartRow());ResetRowNo;SetBillEditStatus;EditBill");
					opt.SetSubOptDataIdxes("0;1;1;1");
					opt.IsInWorkFlow = false;
					billData.getUIOptCollection().Add(opt);
					if (!billData.getUIOptCollection().exists(srcKey + "_" + tgtKey + "_Quote")) {
						BillMetaUIOpt quoteOpt = new BillMetaUIOpt();
						quoteOpt.Key = srcKey + "_" + tgtKey + "_Quote";
						quoteOpt.Icon = "Quote";
						quoteOpt.Caption = "上引" + billData.MetaTables.Item(srcKey).Caption;
						quoteOpt.ObjectCategory = tgtKey;
						quoteOpt.SetSubOptKeys("DoEvaluateFormula(ShowMulti(" + srcKey
								+ ", {MidEvalExp({LoadObject()})+showBill(true,true)+SetFormSize(8000,11000)+showmodalFinish()}))");
						quoteOpt.SetSubOptDataIdxes("0");
						quoteOpt.IsInWorkFlow = false;
						quoteOpt.NeedRowCheck = false;
						quoteOpt.PreCondition = "And(GetStatus()=\"" + BillDesignSetting.getInitStatus()
								+ "\", Not(ReadOnly()), EdgeEnable(" + edgeKey + "))";
						billData.getUIOptCollection().Add(quoteOpt);
					}
				} else {
					// Other sources push only when the bill has the audited status, is read-only
					// and the edge is enabled, and the Map call carries the same audited-status
					// test.
					BillMetaUIOpt opt = new BillMetaUIOpt();
					opt.Key = uniqueOptKey(billData, srcKey, tgtKey, "_Push");
					opt.Icon = "Push";
					opt.Caption = "下推" + billData.MetaTables.Item(tgtKey).Caption;
					opt.PreCondition = "And(GetStatus()=\"" + BillDesignSetting.getAuditedStatus()
							+ "\", ReadOnly(), EdgeEnable(" + edgeKey + "))";
					opt.ObjectCategory = srcKey;
					opt.SetSubOptKeys("Map(" + edgeKey + ",=GetStatus()=\"" + BillDesignSetting.getAuditedStatus()
							+ "\");SetBillEditStatus;EditBill");
					opt.SetSubOptDataIdxes("0;1;1");
					opt.IsInWorkFlow = false;
					billData.getUIOptCollection().Add(opt);
					// The push on the <src>View table only needs the edge enabled.
					BillMetaUIOpt viewOpt = new BillMetaUIOpt();
					viewOpt.Key = uniqueOptKey(billData, srcKey + "View", tgtKey, "_Push");
					viewOpt.Icon = "Push";
					viewOpt.Caption = "下推" + billData.MetaTables.Item(tgtKey).Caption;
					viewOpt.ObjectCategory = srcKey + "View";
					viewOpt.PreCondition = "EdgeEnable(" + edgeKey + ")";
					viewOpt.SetSubOptKeys("Map(" + edgeKey + ",=GetStatus()=\"" + BillDesignSetting.getAuditedStatus()
							+ "\");SetBillEditStatus;EditBill");
					viewOpt.SetSubOptDataIdxes("0;1;1");
					viewOpt.IsInWorkFlow = false;
					billData.getUIOptCollection().Add(viewOpt);
					// The quote operation opens the source's View table under an Audited condition
					// and shows it with a toolbar that includes the view's Push operation; it is
					// offered only at the initial status on an editable bill.
					if (!billData.getUIOptCollection().exists(srcKey + "_" + tgtKey + "_Quote")) {
						BillMetaUIOpt quoteOpt = new BillMetaUIOpt();
						quoteOpt.Key = srcKey + "_" + tgtKey + "_Quote";
						quoteOpt.Icon = "Quote";
						quoteOpt.Caption = "上引" + billData.MetaTables.Item(srcKey).Caption;
						quoteOpt.ObjectCategory = tgtKey;
						quoteOpt.SetSubOptKeys("QuoteView(" + srcKey + "View);Condition(Audited);"
								+ "LoadObject;ShowBill(ReSetCondition:Push:" + srcKey + "View_" + tgtKey
								+ "_Push:ManagePrint:|:NewPrint:NewPrintDefault:NewPrintSelect:||:|:NewPrePrint:NewPrePrintDefault:NewPrePrintSelect:||:UIClose)");
						quoteOpt.SetSubOptDataIdxes("0;1;1;1");
						quoteOpt.IsInWorkFlow = false;
						quoteOpt.NeedRowCheck = false;
						quoteOpt.PreCondition = "And(GetStatus()=\"" + BillDesignSetting.getInitStatus()
								+ "\", Not(ReadOnly()), EdgeEnable(" + edgeKey + "))";
						billData.getUIOptCollection().Add(quoteOpt);
					}
				}
			}
			// Runs for every newEdges entry, whether or not it was found in billData.
			if (edge.hasFocusFld()) {
				updateBillNoRowTable(billData, edge.SrcBillKey, edge.TgtBillKey);
			}
		}
	}

	/**
	 * Walks edges backwards from sKey: any edge ending at sKey is followed to its source. Any edge
	 * whose source is dKey ends the search with true. skippedEdges records the "<sKey>_<dKey>"
	 * pair of every call in the search, so a later call for a pair already visited returns false
	 * at once.
	 * Only graph items of kind 1 are treated as edges.
	 */
	private static boolean isFeedbackReachable(GraphManager gm, String sKey, String dKey, HashMap skippedEdges) {
		boolean reachable = false;
		Iterator ditems = gm.nodeIterator();
		if (skippedEdges.containsKey(sKey + "_" + dKey)) {
			return false;
		}
		// Marking the pair before the edge loop keeps a cycle such as A to B to A from recursing
		// forever.
		skippedEdges.put(sKey + "_" + dKey, Boolean.FALSE);
		// Stops at the first recursive call that returns true; the iteration order of gm's items
		// decides which branch is tried first.
		while (!reachable && ditems.hasNext()) {
			DrawableItem item = (DrawableItem) ditems.next();
			if (item.getKind() == 1) {
				BillMetaEdge itemedge = (BillMetaEdge) item.userData;
				// Worked case: with edges A to B and B to C, a search for C and A ends true at
				// once on A to B; a search for C and D follows B to C to a call for B, then A to B
				// to a call for A, and both end false.
				if (dKey.equalsIgnoreCase(itemedge.SrcBillKey)) {
					return true;
				} else if (sKey.equalsIgnoreCase(itemedge.TgtBillKey)) {
					reachable = isFeedbackReachable(gm, itemedge.SrcBillKey, dKey, skippedEdges);
				}
			}
		}
		return reachable;
	}

	/**
	 * Strips only leading semicolons: ;;Save;|| becomes Save;||, and trailing ones stay.
	 */
	private static String trimLeadingSemicolons(String s) {
		int i;
		for (i = 0; i < s.length() && ';' == s.charAt(i); i++) {
		}
		return StringUtil.mid(s, i);
	}

	/**
	 * Edges offered to the feedback-bill search: those in billData plus those in
	 * PushDesignMainPane.getPropertyMap(), skipping null entries and any key listed by
	 * PushDesignMainPane.getItemList().
	 */
	private BillMetaEdgeCollection collectEdges() {
		BillMetaEdgeCollection edges = new BillMetaEdgeCollection();
		for (int i = 0; i < billData.MetaEdgeCollection.Count(); i++) {
			BillMetaEdge itemedge = billData.MetaEdgeCollection.Item(i);
			if (itemedge != null && !PushDesignMainPane.getItemList().contains(itemedge.Key)) {
				edges.Add(itemedge);
			}
		}
		HashMap newEdges = PushDesignMainPane.getPropertyMap();
		for (Iterator iter = newEdges.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			BillMetaEdge itemedge = (BillMetaEdge) entry.getValue();
			if (itemedge != null && !PushDesignMainPane.getItemList().contains(itemedge.Key)) {
				edges.Add(itemedge);
			}
		}
		return edges;
	}

	/**
	 * Adds to result, depth first, the source of each edge ending at mt and then the sources
	 * further upstream; result.contains keeps each bill once. A report target's direct sources are
	 * not added, but the walk still continues from them.
	 */
	private void collectSourceBills(BillMetaLinkedTable mt, BillMetaEdgeCollection billEdges, ArrayList
			result) {
		BillMetaTable srcMt = null;
		for (int i = 0; i < billEdges.Count(); i++) {
			BillMetaEdge itemedge = billEdges.Item(i);
			if (itemedge.TgtBillKey.equalsIgnoreCase(mt.Key) && !result.contains(itemedge.SrcBillKey)) {
				if (mt.TableType != EBillTableType.ebttReport) {
					result.add(itemedge.SrcBillKey);
				}
				srcMt = billData.MetaTables.Item(itemedge.SrcBillKey);
			}
			if (srcMt != null) {
				collectSourceBills(srcMt.getLinkedTable(), billEdges, result);
			}
		}
	}

	/**
	 * Moves a push-grid row one place down by copying it into the row insertRow(row + 1, true)
	 * returns, removing the original and selecting row + 1. Only gridIndex 0 acts, and the header
	 * row 0 and the last row are left alone.
	 */
	final void moveRowDown(int gridIndex, int row) {
		if (row <= 0) {
			return;
		}
		if (gridIndex == 0) {
			if (row + 1 < pushGrid.getRowCount()) {
				int newRowIndex = row + 1;
				int newIndex = pushGrid.insertRow(newRowIndex, true);
				pushGrid.setCellValue(newIndex, 0, newIndex);
				pushGrid.setCellValue(newIndex, 2, "...");
				pushGrid.setSelectedRow(newIndex);
				pushGrid.updateUI();
				pushGrid.ensureVisibleRow(newIndex);
				// Columns 0 and 2 are skipped because the number and the ... button were already
				// set on the new row.
				for (int i = 0, cc = pushGrid.getModel().getColumnCount(); i < cc; i++) {
					if (i == 0 || i == 2) {
						continue;
					}
					Object value = pushGrid.getModel().getValueAt(row, i);
					pushGrid.setCellValue(newIndex, i, value);
				}
				// Renumbering afterwards brings column 0 back into step after the removal.
				pushGrid.removeRow(row);
				renumberRows(gridIndex);
				pushGrid.setSelectedRow(row + 1);
				pushGrid.repaint();
			}
		}
	}

	@Override
	public final void fireGridRightClick(int gridIndex, int row, int col, int x, int y) {
	}

	@Override
	public final void fireInternalError(String tabkey, int gridIndex, String column) {
	}

	@Override
	public final void fireInternalError(int gridIndex, int row, int col, int errorType, String error) {
	}

	@Override
	public final void removeInternalError(String tabkey, int gridIndex) {
	}

	@Override
	public final void removeInternalError(int gridIndex, int row, int col, int errorType) {
	}

	@Override
	public final void fireGridColumnHide(int gridIndex, int col, boolean hide) {
	}

	@Override
	public final void fireGridColumnSwap(int gridIndex, int colFrom, int colTo) {
	}

	@Override
	public final void needAllDynamicData(int gridIndex) {
	}

	@Override
	public final IDictionary needMultiDictionary(String key, RefParameter refParam) {
		return null;
	}

	@Override
	public final IDictionary needMultiDictionary(int gridIndex, int row, int col,
			RefParameter refParam) {
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(int gridIndex, int row, int col, BillFormCell2 cell,
			RefParameter refParam) {
		return null;
	}

	@Override
	public final String fireNeedCustomToolTip(IBillFormControl control, RefParameter refParam) {
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(String key) {
		return null;
	}

	@Override
	public final String getBlurQueryPropKeys(int gridIndex, int row, int col) {
		return null;
	}

	@Override
	public final void fireRestoreGridStatus(int gridIndex, int status) {
	}

	@Override
	public final void dataChanged(int gridIndex, int row, int col, Object value) {
	}

	@Override
	public final void fireNodeSelChanged(String field) {
	}

	@Override
	public final void fireTransitionSelChanged(String field) {
	}

	@Override
	public final void fireDiagramSelected(String field) {
	}

	@Override
	public final void fireDoPropertyAction(String field) {
	}

	@Override
	public final void fireCalcDropItems(String field, List from, List to, RefParameter refParam) {
	}

	@Override
	public final Object fireNeedDynamicContent(String field, Object item) {
		return null;
	}

	@Override
	public final IBillViewer getIBillViewer() {
		return null;
	}

	@Override
	public final void needDicWhereClause(String key, RefParameter refParam) {
	}

	@Override
	public final void needDicWhereClause(int gridIndex, int row, int col,
			RefParameter refParam) {
	}

	@Override
	public final void activeGridInPanel(int gridIndex) {
	}

	@Override
	public final IDictionary needDictionary(int gridIndex, int row, int col,
			RefParameter refParam, boolean applyWhere) {
		return null;
	}

	@Override
	public final IDictionary needDictionary(String key, RefParameter refParam,
			boolean applyWhere) {
		return null;
	}

	/**
	 * Appends a blank mapping row; only row 1, the focus-field row, starts with its can-change box
	 * set.
	 */
	static int addPushRow(PushPropertyDialog dialog) {
		int row = dialog.pushGrid.insertRow(-1, true);
		dialog.pushGrid.setCellValue(row, 0, row);
		dialog.pushGrid.setCellValue(row, 2, "...");
		if (row == 1) {
			dialog.pushGrid.setCellValue(row, 4, 1);
		}
		dialog.pushGrid.setSelectedRow(row);
		dialog.renumberRows(0);
		dialog.pushGrid.updateUI();
		dialog.pushGrid.ensureVisibleRow(row);
		return row;
	}

	/**
	 * Removes the selected push row, then renumbers the rest.
	 */
	static void deletePushRow(PushPropertyDialog dialog) {
		int selectedRow = dialog.pushGrid.getSelectedRow();
		dialog.pushGrid.removeRow(selectedRow);
		dialog.renumberRows(0);
	}

	/**
	 * Always moves a row of the push grid, whatever gridIndex is passed.
	 */
	static void movePushRowDown(PushPropertyDialog dialog, int gridIndex, int row) {
		dialog.moveRowDown(0, row);
	}

	/**
	 * Moving a row up is moving the row above it down: row 3 calls moveRowDown for row 2, which
	 * swaps rows 2 and 3, and the selection returns to row 2. The row - 1 > 0 test keeps row 1
	 * from moving into the header.
	 */
	static void movePushRowUp(PushPropertyDialog dialog, int gridIndex, int row) {
		if (row - 1 > 0) {
			dialog.moveRowDown(0, row - 1);
			dialog.pushGrid.setSelectedRow(row - 1);
			dialog.pushGrid.ensureVisibleRow(row - 1);
		}
	}

	/**
	 * A new feedback row takes the basic panel's feedback condition as its default.
	 */
	static int addFeedbackRow(PushPropertyDialog dialog) {
		int row = dialog.feedbackGrid.insertRow(-1, true);
		dialog.feedbackGrid.setCellValue(row, 0, row);
		dialog.feedbackGrid.setCellValue(row, 5, dialog.feedbackConditionField.getText());
		dialog.feedbackGrid.setCellValue(row, 6, "...");
		dialog.renumberRows(1);
		dialog.feedbackGrid.updateUI();
		dialog.feedbackGrid.ensureVisibleRow(row);
		return row;
	}

	static void deleteFeedbackRow(PushPropertyDialog dialog) {
		int selectedRow = dialog.feedbackGrid.getSelectedRow();
		dialog.feedbackGrid.removeRow(selectedRow);
		dialog.renumberRows(1);
	}

	/**
	 * Shows the first rule that fails and returns false. Row 1 of the push grid is the focus-field
	 * pair: both sides or neither, and when set both must be existing fields, not expressions, of
	 * amount, decimal, money or int type.
	 */
	static boolean validateInput(PushPropertyDialog dialog) {
		String srcFocus = VariantConvertor.toString(dialog.pushGrid.getModel().getValueAt(1, 1));
		String tgtFocus = VariantConvertor.toString(dialog.pushGrid.getModel().getValueAt(1, 3));
		if ((srcFocus.length() > 0) ^ (tgtFocus.length() > 0)) {
			JOptionPane.showMessageDialog(dialog, "关注字段不能只设置单边！", "提示信息", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (srcFocus.length() > 0 && (!dialog.srcTable.MetaFields.exists(srcFocus) || !dialog.tgtTable.MetaFields.exists(tgtFocus))) {
			JOptionPane.showMessageDialog(dialog, "关注字段不能是常量或不存在！", "提示信息", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (srcFocus.length() > 0) {
			BillMetaField srcField = dialog.srcTable.MetaFields.Item(srcFocus);
			if (srcField.FieldType != EBillFieldType.ebftAmount && srcField.FieldType != EBillFieldType.ebftDecimal
					&& srcField.FieldType != EBillFieldType.ebftMoney && srcField.FieldType != EBillFieldType.ebftInt) {
				JOptionPane.showMessageDialog(dialog, "源表单关注字段需要是数字类型的!", "提示信息", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		if (tgtFocus.length() > 0) {
			BillMetaField tgtField = dialog.tgtTable.MetaFields.Item(tgtFocus);
			if (tgtField.FieldType != EBillFieldType.ebftAmount && tgtField.FieldType != EBillFieldType.ebftDecimal
					&& tgtField.FieldType != EBillFieldType.ebftMoney && tgtField.FieldType != EBillFieldType.ebftInt) {
				JOptionPane.showMessageDialog(dialog, "目标单据关注字段需要是数字类型的!", "提示信息", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// With auto-create on, no mapped source field may sit at database location 0.
		if (dialog.autoCreateCheck.isSelected()) {
			for (int row = 1; row < dialog.pushGrid.getRowCount(); row++) {
				String srcKey = VariantConvertor.toString(dialog.pushGrid.getModel().getValueAt(row, 1));
				BillMetaField field;
				if (!StringUtil.isBlankOrNull(srcKey) && (field = dialog.srcTable.MetaFields.Item(srcKey)) != null
						&& field.getDBLocation() == 0) {
					JOptionPane.showMessageDialog(dialog, "自动下推时源单据字段必须有数据源!!!", "提示信息", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		// Rows from 2 need both sides; row 1 may be blank on both, as checked above.
		for (int row = 2; row < dialog.pushGrid.getRowCount(); row++) {
			if (("" + dialog.pushGrid.getModel().getValueAt(row, 1)).length() == 0) {
				JOptionPane.showMessageDialog(dialog, "第" + row + "行的源表单字段或公式未设置.", "提示信息", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (("" + dialog.pushGrid.getModel().getValueAt(row, 3)).length() == 0) {
				JOptionPane.showMessageDialog(dialog, "第" + row + "行的目标单据字段未设置.", "提示信息", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// An index of -1 only occurs when statusBox has no items, since a filled combo selects its
		// first item.
		if (dialog.autoCreateCheck.isSelected() && dialog.statusBox.getSelectedIndex() == -1) {
			JOptionPane.showMessageDialog(dialog, "请设置自动生成目标单据的状态条件.", "提示信息", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Each feedback row needs the field, the receiving bill and the receiving field; mode and
		// condition are not checked.
		for (int row = 1; row < dialog.feedbackGrid.getRowCount(); row++) {
			if (("" + dialog.feedbackGrid.getModel().getValueAt(row, 1)).length() == 0) {
				JOptionPane.showMessageDialog(dialog, "第" + row + "行需要反填的字段没有设置.", "提示信息", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (("" + dialog.feedbackGrid.getModel().getValueAt(row, 2)).length() == 0) {
				JOptionPane.showMessageDialog(dialog, "第" + row + "行接受反填的单据没有设置.", "提示信息", JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (("" + dialog.feedbackGrid.getModel().getValueAt(row, 3)).length() == 0) {
				JOptionPane.showMessageDialog(dialog, "第" + row + "行接受反填的字段没有设置.", "提示信息", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the form into the edge and buffers it; nothing reaches the metadata until applyEdges
	 * runs.
	 */
	static void savePushSettings(PushPropertyDialog dialog) {
		String srcKeys = "";
		String tgtKeys = "";
		String canChange = "";
		// Worked case: rows Qty to Qty checked and Price to Price unchecked give Qty;Price,
		// Qty;Price and True;False once the leading semicolon is dropped.
		for (int row = 1; row < dialog.pushGrid.getRowCount(); row++) {
			srcKeys = srcKeys + ";" + VariantConvertor.toString(dialog.pushGrid.getModel().getValueAt(row, 1));
			tgtKeys = tgtKeys + ";" + VariantConvertor.toString(dialog.pushGrid.getModel().getValueAt(row, 3));
			canChange = canChange + ";" + (VariantConvertor.toInt(dialog.pushGrid.getModel().getValueAt(row, 4)) == 0 ? "False" : "True");
		}
		srcKeys = StringUtil.mid(srcKeys, 1);
		tgtKeys = StringUtil.mid(tgtKeys, 1);
		canChange = StringUtil.mid(canChange, 1);
		dialog.edge.CanBeOverFormula = dialog.canBeOverFormulaField.getText().trim();
		dialog.edge.Enable = dialog.enableBox.getSelectedIndex() == 0;
		dialog.edge.IsAssimilation = dialog.assimilationBox.getSelectedIndex() == 0;
		// A minimum of 0 is stored as empty, and both limits lose any -MapData("<target>") term,
		// so for target B the maximum Qty-MapData("B") is stored as Qty.
		String minFormula = dialog.minFormulaField.getText().trim();
		dialog.edge.m_sMinPushFormula = "0".equals(minFormula) ? ""
				: StringUtil.replace(minFormula, "-MapData(\"" + dialog.edge.TgtBillKey + "\")", "");
		String maxFormula = dialog.maxFormulaField.getText().trim();
		dialog.edge.m_sMaxPushFormula = StringUtil.replace(maxFormula, "-MapData(\"" + dialog.edge.TgtBillKey + "\")", "");
		dialog.edge.MapCondition = dialog.mapConditionField.getText().trim();
		// A non-empty condition gets a leading =, so Status>1 is stored as =Status>1.
		if (!StringUtil.isBlankOrNull(dialog.edge.MapCondition) && dialog.edge.MapCondition.charAt(0) != '=') {
			dialog.edge.MapCondition = "=" + dialog.edge.MapCondition;
		}
		dialog.edge.SetFieldKeys(srcKeys, tgtKeys, canChange);
		// The focus-field flag comes from row 1's source column; addPushOpts reads it to decide
		// whether to update the bill-no/row table.
		dialog.edge.hasFocusFld = !StringUtil.isBlankOrNull(VariantConvertor.toString(dialog.pushGrid.getModel().getValueAt(1, 1)));
		String autoCreate;
		// Rebuilds the whole auto-create string: other edges' entries first, then
		// edgeKey:statusKey when checked, for example E1:Audited;E2:Draft.
		if (dialog.autoCreateCheck.isSelected()) {
			autoCreate = dialog.otherPushOpts + (dialog.otherPushOpts.trim().length() == 0 ? "" : ";") + dialog.edge.Key + ":"
					+ (String) dialog.statusKeys.get(dialog.statusBox.getSelectedIndex());
		} else {
			autoCreate = dialog.otherPushOpts;
		}
		// Buffered by edge key, replacing any earlier save of the same edge; the auto-create
		// string is buffered per source table.
		pendingEdges.put(dialog.edge.Key, dialog.edge);
		dialog.edgesBySrcBill.put(dialog.edge.SrcBillKey, dialog.edge);
		pendingAutoCreate.put(dialog.srcTable.Key, autoCreate);
	}

	/**
	 * Builds a new feedback collection from each grid row that has a receiving bill and buffers it
	 * for the target table, replacing any earlier buffer.
	 */
	static void saveFeedbacks(PushPropertyDialog dialog) {
		BillMetaFeedbackCollection feedbacks = new BillMetaFeedbackCollection();
		for (int row = 1; row < dialog.feedbackGrid.getRowCount(); row++) {
			BillMetaFeedback feedback = new BillMetaFeedback();
			feedback.MgtFieldKey = "" + dialog.feedbackGrid.getModel().getValueAt(row, 1);
			if (dialog.feedbackGrid.getModel().getValueAt(row, 2) != null) {
				feedback.BillKey = "" + dialog.feedbackGrid.getModel().getValueAt(row, 2);
				feedback.BillFieldKey = "" + dialog.feedbackGrid.getModel().getValueAt(row, 3);
				feedback.FeedbackMode = EBillFeedbackMode.parse("" + dialog.feedbackGrid.getModel().getValueAt(row, 4));
				feedback.FeedbackCondition = "" + dialog.feedbackGrid.getModel().getValueAt(row, 5);
				// Key is <target>_<bill>_FeedBack<field>; a repeated key gets 1000 - row appended,
				// so a duplicate at row 3 ends in 997.
				String key = dialog.edge.TgtBillKey + "_" + feedback.BillKey + "_FeedBack" + feedback.MgtFieldKey;
				if (feedbacks.exists(key)) {
					key = key + (1000 - row);
				}
				feedback.Key = key;
				feedbacks.Add(feedback);
			}
		}
		feedbacks.FeedBackDataBase = dialog.directFeedbackCheck.isSelected();
		// Also set on the target's current collection, so a dialog reopened before applyEdges
		// shows the choice.
		dialog.tgtTable.MetaFeedbacks.FeedBackDataBase = dialog.directFeedbackCheck.isSelected();
		pendingFeedbacks.put(dialog.tgtTable.Key, feedbacks);
	}

	/**
	 * OK: finishes the grid edits, checks the input and buffers the settings, then closes. A failed
	 * check keeps the dialog open; a read-only dialog just closes.
	 */
	final void loadSettings() {
		if (editable) {
			// Commits any cell still being edited so the checks and saves read the final values.
			pushGrid.endEditing();
			feedbackGrid.endEditing();
			// Without any mapping row there is nothing to check or save, and the dialog stays open.
			if (pushGrid.getRowCount() <= 1) {
				JOptionPane.showMessageDialog(pushGrid.toHostComponent(), "未设置下推字段！", "提示信息", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (!validateInput(this)) {
				return;
			}
			// Reached only after validation passes; the push settings are buffered before the
			// feedbacks.
			savePushSettings(this);
			saveFeedbacks(this);
		}
		dispose();
	}

	/**
	 * Toggles between the usable screen area, the screen minus its insets, and the saved restore
	 * bounds, updating the button text. Maximizing places the dialog at the insets' top-left
	 * corner: a 1920x1080 screen with a 40px bottom inset gives bounds 0, 0, 1920, 1040.
	 */
	static void toggleMaximize(PushPropertyDialog dialog) {
		Insets insets = getScreenInsets4();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		screen.width -= insets.left + insets.right;
		screen.height -= insets.top + insets.bottom;
		if (dialog.maximized) {
			dialog.maximized = false;
			dialog.setBounds(dialog.restoreX, dialog.restoreY, dialog.restoreWidth, dialog.restoreHeight);
			dialog.maximizeButton.setText("最大化");
			return;
		}
		dialog.maximized = true;
		int width = screen.width;
		int height = screen.height;
		dialog.setBounds(insets.left + screen.width / 2 - width / 2, insets.top + screen.height / 2 - height / 2,
				width, height);
		dialog.maximizeButton.setText("恢复");
	}
}
