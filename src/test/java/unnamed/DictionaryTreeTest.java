package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billform.diccombo.DicTreeModel;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.IExpEvaluate;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.intf.IFilterData;
import com.vellelia.myerp.itemservice.Dictionary;
import com.vellelia.myerp.itemservice.Item;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The nested set of a dictionary: the tree CDBRights.maintainDictionary builds from codes and
 * numbers (TreeNode3), and the check of a filter on it (ItemTreeAccessor.checkItemPath).
 */
class DictionaryTreeTest {

	private static TreeNode3 node(int id, String code, boolean folder, int cluster) {
		TreeNode3 n = new TreeNode3();
		n.setID(id);
		n.setCode(code);
		n.setHasChildren(folder);
		n.setLevel2(cluster);
		return n;
	}

	/**
	 * As CDBRights does for a dictionary without ParentID (nodes in cluster, code order): a node
	 * goes under the nearest folder of its cluster whose code starts its own, else to the top;
	 * then numbering from -1 and levels from 1. Written per node: ID tleft-tright Llevel ^parent
	 * cluster.
	 */
	@Test
	void treeFromCodesIsNumberedWithLevelsAndParents() {
		TreeNode3 root = new TreeNode3();
		root.setID(0);
		root.setHasChildren(true);
		TreeNode3 byId = new TreeNode3();
		TreeNode3[] nodes = { node(1, "01", true, 1), node(2, "0101", false, 1), node(3, "0102", true, 1),
				node(4, "010201", false, 1), node(5, "02", true, 1), node(6, "0201", false, 2) };
		for (TreeNode3 n : nodes) {
			root.insertByCode(n);
			byId.addChildWithParent(n, false);
		}
		root.assignTreeIndex(new RefParameter(-1));
		root.updateChildLevels(1);

		List<String> tree = new ArrayList<>();
		for (TreeNode3 n : byId.getChildren()) {
			tree.add(n.getID() + " " + n.getTLeft() + "-" + n.getTRight() + " L" + n.getLevel() + " ^"
					+ n.getParent().getID() + " c" + n.getLevel2());
		}
		assertEquals(List.of("1 1-8 L1 ^0 c1", "2 2-3 L2 ^1 c1", "3 4-7 L2 ^1 c1", "4 5-6 L3 ^3 c1",
				"5 9-10 L1 ^0 c1", "6 11-12 L1 ^0 c2"), tree);
		assertEquals(13, root.getTRight());
	}

	/**
	 * A node passes a filter (the sorted tlefts of the matching nodes, as FilterData loads them)
	 * when it matches itself or encloses a matching node; a node without span never passes. An
	 * item filter ("#...") passes by the tree only the tlefts its expression keeps.
	 */
	@Test
	void filterOnTheTreeTakesMatchingNodesAndTheirAncestors() {
		ItemTreeAccessor accessor = new ItemTreeAccessor(null, null, false);
		ArrayList tables = new ArrayList();
		tables.add(new DicCacheTable());
		int[] matching = { 3, 7, 12 };
		int[][] spans = { { 7, 8 }, { 5, 10 }, { 1, 14 }, { 8, 11 }, { 1, 2 }, { 13, 14 }, { 3, 3 } };
		List<Boolean> passed = new ArrayList<>();
		for (int[] span : spans) {
			Item item = new Item("TestDic", "TestDic", null, true, tables);
			item.tLeft = span[0];
			item.tRight = span[1];
			passed.add(accessor.checkItemPath(item, new HashSet(), matching));
		}
		assertEquals(List.of(true, true, true, false, false, false, false), passed);

		Item item = new Item("TestDic", "TestDic", null, true, tables);
		item.tLeft = 5;
		item.tRight = 10;
		assertEquals(false, accessor.checkItemPath(item, new HashSet(), new int[0]));
		// A "#" filter with no expression after the mark passes no node by the tree.
		assertEquals(false, new ItemFilterData(null, "#", null, null).checkByTree(item, null));
	}

	/**
	 * Children loaded through the model's id overload (as the rights tree search loads them) hang
	 * under their parent, so the path to such an id starts at the root.
	 */
	@Test
	void childrenLoadedByIdHangUnderTheirParent() throws Exception {
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object u = unsafe.get(null);
		DicTreeModel model = new DicTreeModel();
		model.setDictionary((Dictionary) u.getClass().getMethod("allocateInstance", Class.class).invoke(u,
				TwoItemDictionary.class));
		assertEquals(2, model.getChildCount(Integer.valueOf(-1)));
		assertEquals(List.of(model.getRoot(), model.getItem(2)), List.of(model.getPathToRoot(Integer.valueOf(2)).getPath()));
	}

	/** A dictionary whose root holds items 1 and 2; it is allocated without running a constructor. */
	static class TwoItemDictionary extends Dictionary {
		TwoItemDictionary() {
			super(null, null, null, null, false);
		}

		public String getCaption() {
			return "TestDic";
		}

		public EnumItemMatchMask getCurMask() {
			return null;
		}

		public Integer[] getChildren(int itemID, IFilterData filter, EnumItemMatchMask mask) {
			return new Integer[] { 1, 2 };
		}

		public String getShowText(Object oValue, IExpEvaluate eval, boolean isBigNode) {
			return "Item " + oValue;
		}
	}
}
