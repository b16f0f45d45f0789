package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.diccombo.DicProfileWrapper;
import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitDict;
import com.vellelia.myerp.billform.intf.IUnitListener;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.common.web.JSONUtil;
import com.vellelia.myerp.itemservice.IDictionary;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.UICommand;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;
import com.vellelia.myerp.mid.web.util.MAPCompUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Answers a dictionary type-ahead request and writes a JSON array of nodes to the context. A blank
 * match value browses the children of a tree node; otherwise it runs a blur query.
 */
public final class WebQueryDicDataFunction implements IMidFunctionImpl {
	private WebQueryDicDataFunction(WebFormula formula) {
	}

	@Override
	public final Object eval(MBillContext context, String name, Object[] args) throws Throwable {
		try {
			BillViewer viewer = (BillViewer) WebBillViewerContainer.findViewer(context.getEnv().getClientID(),
					VarUtil.toString(context.getParameter("viewID")));
			if (viewer == null) {
				UICommand.overSessionDefault();
			}

			final String fieldKey = VarUtil.toString(args[0]);
			int varBlurTo;
			int varBlurFrom = varBlurTo = 0;
			boolean multiPages = true;
			ControlUnit headCtrl;
			IUnitType unitType = null;
			IUnitDict unitDict = null;
			IDictionary dictionary = null;
			BillMetaField metaField = null;
			String blurQueryPropKeys = null;
			boolean threeState = false;
			BillFormTableModel2 gridModel;
			if (args.length > 2) {
				varBlurFrom = VarUtil.toInt(args[1]);
			}

			if (args.length > 2) {
				varBlurTo = VarUtil.toInt(args[2]);
			} else {
				varBlurTo = 500;
			}

			// With default bounds this gives 500. Bounds 100 to 150 give 50, and equal bounds fall
			// back to 500.
			int pageSize = varBlurTo - varBlurFrom;
			if (pageSize == 0) {
				pageSize = 500;
			}
			
			// A key containing ";" addresses a grid cell as grid;row;column, and the column is
			// mapped to its real index. Any other key names a head control.
			if (fieldKey.indexOf(";") >= 0) {
				final String[] parts = StringUtil.split(fieldKey, ";");
				final int gridfmkey = VarUtil.toInt(parts[0]);
				final int row = VarUtil.toInt(parts[1]);
				final int realCol = MAPCompUtil.getRealColumn(viewer, gridfmkey, row, VarUtil.toInt(parts[2]));
				final BillFormGrid2 grid = viewer.getBillForm().getGrid(gridfmkey);
				final BillFormCell2 cell = grid.getCell(row, realCol);
				final IUnitListener unitListener = grid.getModel().getCellListener4Editing(row, realCol, cell);
				ControlGrid2 cg = viewer.BFUI().getGridControl(gridfmkey);
				cg.prepareEditor(row, realCol, unitListener);
				unitType = viewer.BFUI().getCellUnitType(gridfmkey, row, realCol);
				unitDict = (IUnitDict) unitType;
				dictionary = unitDict.getDictionary();
				gridModel = viewer.BFUI().getGrid(gridfmkey).getModel();
				metaField = (BillMetaField) gridModel.getColumnMetaData(realCol);
				blurQueryPropKeys = unitListener.getBlurQueryPropKeys();
				threeState = metaField.getMetaUIGridCell().ThreeState;
				unitDict.refreshFilterIfNeeded(unitListener, false);
			} else {
				headCtrl = viewer.BFUI().getHeadCtrl(fieldKey);
				headCtrl.prepareEnv();
				unitType = headCtrl.getType();
				unitDict = (IUnitDict) unitType;
				dictionary = unitDict.getDictionary();
				metaField = viewer.getMetaTable().MetaFields.Item(fieldKey);
				blurQueryPropKeys = headCtrl.getBlurQueryPropKeys();
				threeState = metaField.getMetaUIDictionary().ThreeState;
			}

			final DicProfileWrapper dicProfile = unitDict.getModel().getDicProfile();
			final IFilterData filter = dicProfile.getFilter();
			final EnumItemMatchMask treeMask = dicProfile.treeMask;
			final String itemPropKey;
			// Item property fields identify items by their property key; all other fields use ID.
			if (metaField.FieldType == EBillFieldType.ebftItemProp) {
				itemPropKey = metaField.getItemPropKey();
			} else {
				itemPropKey = "ID";
			}

			final Object value = viewer.getValue(metaField);

			

			String matchValue = URLDecoder.decode(VarUtil.toString(context.getParameter("blurMatchValue")), "UTF-8");
			// Only the first space-separated token is matched, so "abc def" becomes "abc". An
			// all-space value, or one with a leading space, leaves an empty token and selects
			// browse mode.
			boolean hasSpace = matchValue.contains(" ");
			if (hasSpace) {
				if (matchValue.trim().equals("")) {
					matchValue = "";
				} else {
					matchValue = matchValue.split(" ")[0];
				}
			}

			String fieldXattr = metaField.getXattr();
			final String dictXattr = dictionary.getMetaTable().getXattr();
			if (StringUtil.isBlankOrNull(dictXattr) == false) {
				final JSONObject dictXattrJson = JSONObject.fromObject(dictXattr);
				if (dictXattrJson.has("WebMultiPages") == true) {
					multiPages = dictXattrJson.getBoolean("WebMultiPages");
				}
			}

			// The field setting is read second, so it overrides the dictionary's WebMultiPages.
			// Both default to true.
			if (StringUtil.isBlankOrNull(fieldXattr) == false) {
				final JSONObject fieldXattrJson = JSONObject.fromObject(fieldXattr);
				if (fieldXattrJson.has("WebMultiPages") == true) {
					multiPages = fieldXattrJson.getBoolean("WebMultiPages");
				}
			}

			JSONArray result;
			if (StringUtil.isBlankOrNull(matchValue)) {
				
				String nodeId = VarUtil.toString(context.getParameter("__node.id"));
				int parentId = -1;
				// A missing, non-numeric or "0" node id leaves parentId at -1, which means the
				// root level.
				if (!(StringUtil.isBlankOrStrNull(nodeId) || StringUtil.isNumeric(nodeId) == false)) {
					if (!"0".equals(nodeId)) {
						parentId = VarUtil.toInt(nodeId);
					}
				}

				// true when everything is checked or the node or one of its ancestors is checked
				boolean ancestorChecked = false;
				// A single -1 entry means everything is checked. Otherwise the walk moves up
				// through parents, and reaching the top without a checked id leaves the block with
				// the flag false.
				search: {
					if (threeState && value instanceof Integer[]) {
						Integer[] checkedIds = (Integer[]) value;
						if (checkedIds.length == 1 && checkedIds[0] == -1) {
							ancestorChecked = true;
						} else {
							HashSet checkedSet = new HashSet();
							Integer[] checkedItems;
							int count = (checkedItems = checkedIds).length;

							for (int index = 0; index < count; ++index) {
								int checkedId = checkedItems[index];
								checkedSet.add(checkedId);
							}

							int i = parentId;
							if (checkedSet.contains(i)) {
								ancestorChecked = true;
							} else {
								do {
									if (!dictionary.hasParent(i)) {
										break search;
									}

									i = dictionary.getParentID(i);
								} while (!checkedSet.contains(i));

								ancestorChecked = true;
							}
						}
					}
				}

				
				Integer[] children = null;
				int exclude = -1;
				// ItemTreeExclude applies only at the root of non-chain dictionaries. The walk
				// descends while there is exactly one child and stops after entering the excluded
				// id. For root, A, B(excluded) with children C and D, it shows C and D.
				if (StringUtil.isEmpty(metaField.getXattr()) == false && dictionary.isChainDataItem() == false && parentId < 0) {
					JSONObject xattrJson = JSONObject.fromObject(metaField.getXattr());
					if (xattrJson.containsKey("ItemTreeExclude")) {
						exclude = VarUtil.toInt(viewer.evaluateUIExp(xattrJson.getString("ItemTreeExclude")));
					}

					if (exclude > 0) {
						children = dictionary.getChildren(parentId, filter, treeMask);
						while (children.length == 1) {
							int i = children[0];
							children = dictionary.getChildren(i, filter, treeMask);
							if (i == exclude) {
								break;
							}
						}
					}
				}

				if (children == null) {
					children = dictionary.getChildren(parentId, filter, treeMask);
				}

				// Without multiple pages the page size equals the item count, so everything comes
				// back in one page.
				if (multiPages == false) {
					pageSize = children.length;
				}
				
				// When an ancestor is checked in three-state mode, the children themselves are
				// passed as the checked set.
				result = PageFileUtil.buildItemJson(context, itemPropKey, dictionary, children,
						!threeState || ancestorChecked == false ? value : children, pageSize,
						unitDict.getModel().getExpEvaluate());
				Integer[] selected;
				// At the root with a selection, the ancestors of each selected id are expanded so
				// that selected nodes are visible. The top level is then rebuilt in its original
				// order.
				if (parentId < 0 && value instanceof Integer[] && (selected = (Integer[]) value).length > 0) {
					final JSONObject nodeObjectMap = new JSONObject();
					Iterator<JSONObject> iterator = result.iterator();

					while (iterator.hasNext()) {
						JSONObject node = iterator.next();
						nodeObjectMap.put(node.getInt("id"), node);
					}

					final JSONObject nodeChildrenMap = new JSONObject();
					Integer[] selectedIds;
					int selectedCount = (selectedIds = selected).length;

					for (int index = 0; index < selectedCount; ++index) {
						Integer id = selectedIds[index];
						this.attachTreeNodes(dictionary.getParentID(id.intValue()), context, pageSize, unitDict, dictionary,
								threeState, filter, treeMask, itemPropKey, value, ancestorChecked, nodeObjectMap,
								nodeChildrenMap, id);
					}

					final JSONArray orderedResult = new JSONArray();
					Iterator<JSONObject> resultIterator = result.iterator();

					while (resultIterator.hasNext()) {
						JSONObject node = resultIterator.next();
						Integer id = node.getInt("id");
						// JSONObject keys are strings, hence id + "".
						orderedResult.add(nodeObjectMap.get(id + ""));
					}

					result = orderedResult;
				}
			} else {
				if (StringUtil.isBlankOrNull(blurQueryPropKeys)) {
					blurQueryPropKeys = "NAME,CODE";
				}

				ArrayList matchedList = dictionary.blurQuery(matchValue, blurQueryPropKeys, dictionary.getWhereclause(),
						filter, treeMask, true, varBlurFrom, varBlurTo);
				Integer[] matchedIds = (Integer[]) matchedList.toArray(new Integer[0]);
				if (multiPages == false) {
					pageSize = matchedIds.length;
				}

				result = PageFileUtil.buildItemJson(context, itemPropKey, dictionary, matchedIds, value, pageSize,
						viewer.getUIExp());
			}

			DebugUtil.debug("json:\n" + result.toString());
			context.write(result.toString());
			return "";
		} catch (Throwable e) {
			JSONArray errorArray = new JSONArray();
			JSONObject errorNode = new JSONObject();
			errorNode.put("id", -1);
			errorNode.put("text", JSONUtil.toSafeJson(e.getMessage()));
			errorNode.put("leaf", true);
			errorArray.add(UICommand.dealException(errorNode, e));
			DebugUtil.debug("json:\n" + errorArray.toString());
			context.write(errorArray.toString());
			throw rethrow(e);
		}
	}

	/**
	 * Walks up from id, and ids at or below 0 stop the walk. An ancestor already in the result
	 * receives the stashed subtrees. Otherwise its children are built and stashed under its id,
	 * and the walk continues with its parent.
	 */
	private JSONObject attachTreeNodes(Integer id, MBillContext context, final int pageSize, IUnitDict uiDict,
			IDictionary dictionary, final boolean threeState, final IFilterData filter,
			final EnumItemMatchMask treeMask, final String itemPropKey, final Object value,
			final boolean ancestorChecked, final JSONObject nodeObjectMap, final JSONObject nodeChildrenMap,
			Integer subNodeId) {
		
		if (id <= 0) {
			return nodeObjectMap;
		}else if (nodeObjectMap.containsKey(id + "")) {
			JSONObject node = (JSONObject) nodeObjectMap.get(id + "");
			if (node.containsKey("children")) {
				JSONArray children = (JSONArray) node.get("children");
				Iterator<JSONObject> iterator = children.iterator();

				while (iterator.hasNext()) {
					JSONObject child = iterator.next();
					int childId = child.getInt("id");
					if (nodeChildrenMap.containsKey(childId + "")) {
						JSONArray childNodes = (JSONArray) nodeChildrenMap.remove(childId + "");
						child.put("children", childNodes);
					}
				}
			} else {
				node.put("children", buildChildNodes(context, pageSize, uiDict, dictionary, threeState,
						itemPropKey, value, ancestorChecked, dictionary.getChildren(id, filter, treeMask),
						nodeChildrenMap));
			}
		} else {
			nodeChildrenMap.put(id,
					buildChildNodes(context, pageSize, uiDict, dictionary, threeState, itemPropKey,
							value, ancestorChecked, dictionary.getChildren(id, filter, treeMask), nodeChildrenMap));
			this.attachTreeNodes(dictionary.getParentID(id.intValue()), context, pageSize, uiDict, dictionary,
					threeState, filter, treeMask, itemPropKey, value, ancestorChecked, nodeObjectMap,
					nodeChildrenMap, subNodeId);
		}

		return nodeObjectMap;
	}

	private static JSONArray buildChildNodes(MBillContext context, int pageSize, IUnitDict uiDict,
			IDictionary dictionary, boolean threeState, String itemPropKey, Object value, boolean ancestorChecked,
			Integer[] children, JSONObject nodeChildrenMap) {
		// Stashed subtrees are removed when attached, so each one is attached only once.
		JSONArray nodes = PageFileUtil.buildItemJson(context, itemPropKey, dictionary, children,
				threeState && ancestorChecked ? children : value, pageSize, uiDict.getModel().getExpEvaluate());
		Iterator<JSONObject> iterator = nodes.iterator();

		while (iterator.hasNext()) {
			JSONObject node = iterator.next();
			Integer id = node.getInt("id");
			if (nodeChildrenMap.containsKey(id + "")) {
				node.put("children", (JSONArray) nodeChildrenMap.remove(id + ""));
			}
		}

		return nodes;
	}

	public WebQueryDicDataFunction(WebFormula formula, byte flag) {
		this(formula);
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
