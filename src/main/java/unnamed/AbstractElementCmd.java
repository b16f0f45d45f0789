/*
 * Undoable command that adds one flow node to a graph model and removes it again. doCmd builds the
 * node through the subclass's createElement only on its first run, giving it bounds, ID, key and
 * caption; on every run it adds the node to the model and refreshes the view. undoCmd finds the
 * node by key in the model's node map and removes it from both the node list and the map.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

public abstract class AbstractElementCmd implements IBaseCmd
{

    public boolean doCmd()
    {
        GraphModel model = this.context.getModel();

        // A redo after an undo reuses the node kept in element, so the same object, with any later
        // edits, goes back into the model.
        if (this.element == null)
        {
            this.element = createElement();
            model.setBounds(this.element, this.left, this.top, this.rowSpan,
                this.columnSpan);
            element.setID(this.id);
            element.setKey(this.key);
            element.setCaption(this.caption);
        } 

        model.addNode(this.element);
        this.context.refresh();
        return true;
    }

    public boolean undoCmd()
    {
        GraphModel model = this.context.getModel();
        // The lookup is by key, so undo removes whatever node is mapped under this key; when none
        // is, it only refreshes.
        String tmpName = this.key;
        FlowNode targetNode = (FlowNode)model.nodeMap.get(tmpName);

        if (targetNode != null)
        {
            model.nodes.remove(targetNode);
            model.nodeMap.remove(tmpName);
        }
        this.context.refresh();
        return false;
    }

    public abstract FlowNode createElement();

    public AbstractElementCmd(GraphScrollPane context, int id, String key,
        String caption, int left, int top, int rowSpan, int columnSpan, int order)
    {
        this.context = context;
        this.id = id;
        this.key = key;
        this.caption = caption;
        this.order = order;
        this.left = left;
        this.top = top;
        this.rowSpan = rowSpan;
        this.columnSpan = columnSpan;
    }

    protected GraphScrollPane context = null;
    private FlowNode element = null;
    protected String key = null;
    protected String caption = null;
    protected int order = -1;

    private int id = -1;
    private int left = 0;
    private int top = 0;
    private int rowSpan = 0;
    private int columnSpan = 0;
}
