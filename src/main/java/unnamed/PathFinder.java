/*
 * Finds one path through a flow graph by depth-first search. findPath tries the source nodes in
 * list order and stops at the first one that reaches the target, copying that search's stack of
 * nodes and links into the result. visitNode marks each node and link it enters with temp flag 1
 * and never clears the mark, so within one call a node reached from an earlier source is not
 * entered again from a later one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PathFinder
{
    public GraphModel graph;

    public PathFinder(GraphModel graph)
    {
        this.graph = null;

        this.graph = graph;
    }

    public final ArrayList findPath(List srcNodes, FlowNode tgtNode)
    {
        ArrayList result = new ArrayList();
        Iterator it = srcNodes.iterator();
        // Returns an empty list when srcNodes is empty or when no source reaches the target.
        do
        {
            if (!it.hasNext())
            {
                break;
            }

            FlowNode srcNode = (FlowNode)it.next();

            LinkedStack stack = new LinkedStack();
            boolean foundPath = visitNode(stack, srcNode, tgtNode);
            if (!foundPath)
            {
                continue; // 如果没找到
            }

            if (stack.stack != null && !stack.stack.isEmpty())
            {
                for (Iterator iterator = stack.stack.iterator(); iterator.hasNext();)
                {
                    result.add(iterator.next());
                }
            }
            break;

        }
        while (true);
        return result;
    }

    //
    // 深度优先查找从当前节点到目标节点的路径
    //
    private boolean visitNode(LinkedStack outputStack, FlowNode currSource, FlowNode curTarget)
    {
        boolean result = false;

        // The target check comes before the visited check, so a target that is already flagged is
        // still accepted.
        if (currSource == curTarget)
        {
            outputStack.push(currSource); // 把当前节点压入堆栈
            currSource.setTempFlag(1); // 设置当前节点被标志为已访问过
            result = true;
        }
        else
        {
            if (currSource.isOutputLinkEmpty() || currSource.getTempFlag() != 0) // 当前源节点的没有输出Link，或该节点已标记过，则直接返回结果
            {
                return result;
            }

            outputStack.push(currSource); // 把当前节点压入堆栈
            currSource.setTempFlag(1); // 设置当前节点被标志为已访问过

            boolean deepResult = false;
            // 依次把当前节点的输出Link压入堆栈，再从Link的下游节点继续访问
		    for (Iterator iterator = currSource.outputIterator(); iterator.hasNext();)
		    {
		        AbstractLinkElement outLink = (AbstractLinkElement)iterator.next(); // 获取当前节点的输出Link
		        outputStack.push(outLink);
		        outLink.setTempFlag(1); // 设置当前节点的输出Link已访问过
		        if (deepResult = visitNode(outputStack, outLink.getToNode(), curTarget))
		        {
		            break;
		        }
		        else
		        {
		            outputStack.pop(); // 没有找到终点，弹出该Link
		            continue;
		        }
		    }

            // The node keeps its flag after being popped, so a dead end is not searched twice.
            // Example: for A→B→C with target C, the stack ends holding A, A-B, B, B-C and C.
            if (!deepResult)
            {
                outputStack.pop(); // 如果最后都没有找到终点，弹出当前节点
                return result;
            }
            result = true;
        }
        return result;
    }
}
