/*
 * A tree node holding a code, name, depth, bookmark, amount and display flags, with its children
 * kept in a Vector created on first add. addChild sets neither parent nor depth, so callers assign
 * both. findByDepth walks the descendants recursively and collects those whose stored depth equals
 * the requested value.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.BKBookmark;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

/**
 * 树节点，可按树深度查找后代节点
 */
public final class TreeNode4
{
	public int code = 0;
	public int index = 0;
	String name = null; // 名称
	public TreeNode4 parent = null; // 节点的父节点
	/**
	 * Stays -1 until a caller assigns it; findByDepth compares against this stored value.
	 */
	public int depth = -1; // 本节点在树中的深度
	public BKBookmark bookmark = null; // 本节点的书签
	public BigDecimal amount = BigDecimal.ZERO;
	public java.util.Vector children = null; // 子节点
	public boolean selected = false;
	public String text = null;
	public boolean expanded = false;
	
	public TreeNode4(int c)
	{
		this(c, null);
	}

	public TreeNode4(final int c, final String n)
	{
		code = c;
		name = n;
	}

	public final void addChild(TreeNode4 n)
	{
		if (children == null)
		{
			children = new Vector<TreeNode4>();
		}
		children.add(n);
	}

	/**
	 * 生成“名称=父节点code”格式的标签
	 */
	public final String buildLabel()
	{
		String label = "";
		// The root or an unnamed node yields an empty string; for example, name "a" under a parent
		// with code 7 yields "a=7".
		if (parent != null && name != null && name.length() > 0)
		{
			label = name + "=" + parent.code;
		}
		return label;
	}

	public final boolean hasChildren()
	{
		if (children != null && children.size() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * 获取某个树深度的所有节点
	 * @param d 树深度
	 * @return 该树深度所有节点的集合
	 */
	public final List findByDepth(int d)
	{
		// The node itself is never tested, only its descendants.
		List list = new Vector(); // 用来存放结果
		collectByDepth(this, d, list); // 以本节点为根节点
		return list;
	}

	/**
	 * 递归调用，找出某个树深度的所有后代节点
	 * @param n 根节点
	 * @param d 树深度
	 * @param list 用来存放结果
	 */
	private void collectByDepth(TreeNode4 n, int d, List list)
	{
		List ch = n.children;
		if (ch == null)
		{
			return;
		}
		for (TreeNode4 child : (List<TreeNode4>) ch)
		{
			// Descent stops at a match, so nodes below a matching child are not examined; depth is
			// read from the field, not counted from the root.
			if (child.depth == d)
			{
				list.add(child); // 找到
			}
			else
			{
				collectByDepth(child, d, list); // 未找到，继续递归
			}
		}
	}
}
