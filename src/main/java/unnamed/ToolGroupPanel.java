/*
 * Stacks tool groups with RowStackLayout, each as a GradientButton header that may be accompanied
 * by its component in a scroll pane. groups keeps one ComponentEntry per added group in insertion
 * order. Header clicks and mouse releases come back to this panel through ValueChangeListener and
 * MouseReleaseDispatcher.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.tool.IToolGroupListener;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class ToolGroupPanel extends JPanel {
   
   ArrayList groups = null;
   int itemCount = 0;
   private int spacing = 0;
   private RowStackLayout layout = null;
   private IToolGroupListener listener = null;

   public ToolGroupPanel() {
      this.groups = new ArrayList();
      this.layout = new RowStackLayout(this);
      this.setLayout(this.layout);

      this.addMouseListener(new ToolGroupMouseListener2(this));
   }

   @Override
   public final void paint(Graphics graphics) {
    // Paints the component, then covers the whole area with GradientButton.gradientEndColor,
    // restores the graphics color, and paints the children last so they draw over the fill.
    int width = this.getWidth();
    int height = this.getHeight();
    
      // Fill the background
    super.paintComponent(graphics);      
       Color color = graphics.getColor();
      graphics.setColor(GradientButton.gradientEndColor);
      graphics.fillRect(0, 0, width, height);
      
      graphics.setColor(color);
         
       // Let the children do their painting
       super.paintChildren(graphics);    
   }
   
   public final void addGroup(ComponentEntry2 data) {
      
      // The id equals the index the entry will take in groups, so the first group gets 0 and the
      // second gets 1.
      int id = this.groups.size();
   ComponentEntry componentEntry=null;
   // Only groups that have a component get a scroll pane, and it is added to the panel before the
   // header button.
   if(data.component!=null) {
         JScrollPane sp = new JScrollPane(data.component);
         componentEntry = new ComponentEntry(data,sp);
         this.add(componentEntry.component);
      } else {
         componentEntry = new ComponentEntry(data,null);
      }
      componentEntry.owner = new GradientButton(this, data.name,id,null);
      componentEntry.owner.addActionListener(new ValueChangeListener(this));
      componentEntry.owner.addMouseListener(new MouseReleaseDispatcher(this));
      this.add(componentEntry.owner);
      this.groups.add(componentEntry);
   }
}
