/*
 * Holds tree settings, event names and an in-memory store of JSON nodes. Each node may carry a
 * "children" array, so the store forms a tree. Callers reach a node by a path of zero-based
 * positions, one per level. getTreeNodeByPath walks that path, and addDataStore and
 * getTreeNodeChilds build on it to attach or read a node's children. The int[] overloads box their
 * input through toIntegerArray and then run the same Integer[] logic.
 */
package com.vellelia.myerp.web.unitdata;

import com.vellelia.myerp.web.util.json.JScript;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class WebTree extends WebPanel
{
	
	private Boolean rootVisible;

	/**
	 * 是否使用子节点
	 */
	private Boolean useAsChild;

	/**
	 * ***** new Ext.tree.TreePanel() new Ext.tree.AsyncTreeNode() properties
	 ********
	 */

	/**
	 * 是否可勾选 默认null
	 */
	private Boolean checkable;

	/**
	 * 是否只能选择叶子节点
	 */
	private Boolean onlyLeafSelected;

	private JScript url;

	private String treeData;

	/**
	 * Top-level array of node objects. It is the starting point for every path lookup, so it must
	 * be set before any path method is called.
	 */
	private JSONArray treeDataStore;

	private String root;

	/**
	 * id
	 */
	private Integer rootId;

	private String rootText;

	private String eventExpand;

	private String eventClick;

	private String filter;
	
	private Boolean animate = null;
	
	private Boolean useArrows = null;


	public Boolean getAnimate()
	{
		return animate;
	}

	public void setAnimate(Boolean animate)
	{
		this.animate = animate;
	}

	public Boolean getUseArrows()
	{
		return useArrows;
	}

	public void setUseArrows(Boolean useArrows)
	{
		this.useArrows = useArrows;
	}

	public void setTreeDataStore(JSONArray dataStore)
	{
		this.treeDataStore = dataStore;
	}

	/**
	 * 在给定的路径中添加子节点
	 * 
	 * @param index
	 *            表示某个node的路径 例如:{0},{3,2},{2,4,1}
	 * @param children
	 *            加入所查找的的node的子节点
	 */
	public void addDataStore(Integer[] index, JSONArray children)
	{
		// Any existing "children" value on the node is overwritten. A path that lands on a null
		// element leaves the tree unchanged.
		JSONObject tmp = getTreeNodeByPath(index);
		if (tmp != null)
		{
			tmp.put("children", children);
		}
	}

	/**
	 * 获取某个node 的所有子节点
	 * 
	 * @param index
	 * @return node 的子节点 index 长度为0 返回null
	 */
	public JSONArray getTreeNodeChilds(Integer[] index)
	{
		JSONObject tmp = getTreeNodeByPath(index);
		if (tmp == null)
		{
			return null;
		}
		else
		{
			// Returns null when the path is empty, when it ends on a null element, or when the
			// node has no "children" array.
			return tmp.optJSONArray("children");
		}
	}

	public JSONArray getTreeNodeChilds(int[] index)
	{
		return getTreeNodeChilds(toIntegerArray(index));
	}

	/**
	 * 根据路径查找一个Node
	 * 
	 * @param index
	 *            node 的路径
	 * @return 返回所查找node
	 */
	public JSONObject getTreeNodeByPath(Integer[] index)
	{
		// The path {3,2} takes element 3 of the top-level store, then element 2 of that node's
		// "children". Each step re-points currentDataStore at the next level down.
		JSONArray currentDataStore = treeDataStore;
		// Stays null for an empty path, so an empty path returns null.
		JSONObject current = null;
		for (int number : index)
		{
			// This is reached when an earlier node on the path had no "children" array but the
			// path goes deeper.
			if (currentDataStore == null)
			{
				throw new IllegalArgumentException("currentDataStore is null!");
			}
			if (number < 0)
			{
				throw new IllegalArgumentException("index < 0!");
			}
			Object tmp = currentDataStore.get(number);
			current = (tmp == null) ? null : currentDataStore.getJSONObject(number);
			if (current == null)
			{
				return null;
			}
			// optJSONArray gives null when the key is missing or is not an array, which the check
			// above catches on the next step.
			currentDataStore = current.optJSONArray("children");
		}
		return current;
	}

	public JSONObject getTreeNodeByPath(int[] index)
	{
		return getTreeNodeByPath(toIntegerArray(index));
	}

	private static Integer[] toIntegerArray(int[] i)
	{
		Integer[] integer = new Integer[i.length];
		// Starts at -1 because it is pre-incremented, so the first value lands in slot 0.
		int j = -1;
		for (int temp : i)
		{
			++j;
			integer[j] = temp;
		}
		return integer;
	}

	public String getFilter()
	{
		return filter;
	}

	public void setFilter(String filter)
	{
		this.filter = filter;
	}

	public Boolean getCheckable()
	{
		return checkable;
	}

	public void setCheckable(Boolean checkable)
	{
		this.checkable = checkable;
	}

	public Boolean getOnlyLeafSelected()
	{
		return onlyLeafSelected;
	}

	public void setOnlyLeafSelected(Boolean onlyLeafSelected)
	{
		this.onlyLeafSelected = onlyLeafSelected;
	}

	public String getRoot()
	{
		return root;
	}

	public void setRoot(String root)
	{
		this.root = root;
	}

	public Integer getRootId()
	{
		return rootId;
	}

	public void setRootId(Integer rootId)
	{
		this.rootId = rootId;
	}

	public String getRootText()
	{
		return rootText;
	}

	public void setRootText(String rootText)
	{
		this.rootText = rootText;
	}

	public JScript getUrl()
	{
		return url;
	}

	public void setUrl(JScript url)
	{
		this.url = url;
	}

	public String getTreeData()
	{
		return treeData;
	}

	public void setTreeData(String treeData)
	{
		this.treeData = treeData;
	}

	public Boolean getUseAsChild()
	{
		return useAsChild;
	}

	public void setUseAsChild(Boolean asChild)
	{
		useAsChild = asChild;
	}

	public Boolean getRootVisible()
	{
		return rootVisible;
	}

	public void setRootVisible(Boolean rootVisible)
	{
		this.rootVisible = rootVisible;
	}

	public String getEventClick()
	{
		return eventClick;
	}

	public void setEventClick(String eventClick)
	{
		this.eventClick = eventClick;
	}

	public String getEventExpand()
	{
		return eventExpand;
	}

	public void setEventExpand(String eventExpand)
	{
		this.eventExpand = eventExpand;
	}

}
