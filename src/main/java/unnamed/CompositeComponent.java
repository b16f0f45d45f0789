/*
 * Groups child diagram boxes: draw renders each child in vector order, and getRoot climbs past
 * nested composites to return the first ancestor that is not a composite.
 */
package unnamed;

import java.awt.Graphics;
import java.util.Vector;

// 由多个子图形组成的图形对象，绘制时依次绘制各子对象
public final class CompositeComponent extends DiagramBox
{
    final DiagramBox getRoot()
    {
        DiagramBox current = this;
        while( ( current.parent instanceof CompositeComponent ) )
        {
            current = current.parent;
        }
        return current.parent;
    }

    @Override
    public final void draw( Graphics graphics )
    {
        for( DiagramBox child : (Vector<DiagramBox>)children )
        {
            child.draw( graphics );
        }
    }
}
