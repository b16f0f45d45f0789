/*
 * Builds a tree during parsing. Closed nodes wait on a stack, and a mark records where the
 * children of the currently open node begin. openNode saves the old mark and starts a new one.
 * Each close call restores the saved mark, adopts popped nodes as children of the given node, then
 * pushes that node. Every openNode needs exactly one matching close, or markList runs out.
 */
package unnamed;

import com.vellelia.myerp.exp.Node;

import java.util.ArrayList;
import java.util.List;

public final class NodeStack
{
	private List 	nodeList = new ArrayList();
	private List 	markList = new ArrayList();
	private int		nodeCount = 0;
	private int		markIndex = 0;
	private void pushNode(Node n)
	{
		this.nodeList.add(n);
		this.nodeCount += 1;
	}
	public final Node popNode()
	{
		this.nodeCount -= 1;
		if (this.nodeCount < this.markIndex)
		{
			this.markIndex = ((Integer) this.markList.remove(this.markList.size() - 1)).intValue();
		}
		return (Node) this.nodeList.remove(this.nodeList.size() - 1);
	}
	public final void clearToMark()
	{
		while (this.nodeCount > this.markIndex)
		{
			popNode();
		}
		this.markIndex = ((Integer) this.markList.remove(this.markList.size() - 1)).intValue();
	}
	public final void openNode(Node n)
	{
		this.markList.add(new Integer(this.markIndex));
		this.markIndex = this.nodeCount;
		n.jjtOpen();
	}
	public final void closeNodeCounted(Node n, int num)
	{
		this.markIndex = ((Integer) this.markList.remove(this.markList.size() - 1)).intValue();
		while (num-- > 0)
		{
			Node c = popNode();
			c.jjtSetParent(n);
			// Children are popped newest first, and the post-decremented num puts each one back in
			// its original order. For example, num 3 fills index 2, then 1, then 0.
			n.jjtAddChild(c, num);
		}
		n.jjtClose();
		pushNode(n);
	}
	public final void closeNodeScoped(Node n, boolean condition)
	{
		int num = this.nodeCount - this.markIndex;
		this.markIndex = ((Integer) this.markList.remove(this.markList.size() - 1)).intValue();
		if (!condition)
		{
			return;
		}
		while (num-- > 0)
		{
			Node c = popNode();
			c.jjtSetParent(n);
			n.jjtAddChild(c, num);
		}
		n.jjtClose();
		pushNode(n);
	}
}
