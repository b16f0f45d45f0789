/*
 * A tab container in which each added tab becomes a TabButton along the top plus a content
 * component, paired in a ComponentHolder. doLayout places the buttons left to right at a fixed
 * width. It shows only the selected component below the header and hides the others. Changing the
 * selection or adding a tab triggers revalidation, so the next layout pass applies the change.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.ui.override.JYIGOPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;


public class TabbedPanel extends JYIGOPanel
{
   
    /**
     * ComponentHolder entries in the order they were added; each entry's position matches the
     * index given to its button.
     */
    private ArrayList tabs=null;

    private int selectedIndex=0;

    private Color buttonBackColor=null;

    private Color buttonForeColor=null;

    private Color buttonSelectedBackColor=null;

    private Color buttonSelectedForeColor=null;

    /**
     * Header height in pixels; both the button height and the top of the content area are derived
     * from it.
     */
    private int headerHeight=30;    
    
    private int tabWidth=120;

    private Color panelBackColor=null;

    Color borderColor=null;

    
    public TabbedPanel()
    {
        super();
        this.tabs=new ArrayList();
        
        this.buttonBackColor=new Color(228,243,250);
        this.buttonForeColor=Color.black;
        this.buttonSelectedBackColor=new Color(241,241,241);
        this.buttonSelectedForeColor=Color.black;
        this.panelBackColor=new Color(228,243,250);
        this.borderColor=new Color(152,174,188);
        this.setBackground(this.panelBackColor);        
        this.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
        
    }

    public void paint(final Graphics g) 
    {
        // Painting is skipped entirely while App.canPaint is false. paintBorder is empty, so only
        // the background and the children are drawn.
        if (!App.canPaint()) return;
        super.paintComponent(g);
        paintBorder(g);        
        super.paintChildren(g);
    }


    public void paintBorder(final Graphics g) 
    {
        
    }
    
    public void doLayout()
    {
        Insets insets=this.getInsets();
        int tabCount=this.tabs.size();
        int w=this.getWidth();
        int h=this.getHeight();
        // The content height below the header is clamped at 0. With a height of 400, a header of
        // 30 and insets of 1, it is 400 - 30 - 1 - 1 - 1 = 367.
        int ph=h-this.headerHeight-insets.top-insets.bottom-1;
        if(ph<0)
        {
            ph=0;
        }
        int pw=w-insets.left-insets.right;
        int left=insets.left;
        int top=insets.top;
        ComponentHolder holder=null;
        for(int i=0;i<tabCount;i++)
        {
            holder=(ComponentHolder)this.tabs.get(i);
            // Buttons are tabWidth wide and headerHeight - insets.top - 2 tall, which is 27 pixels
            // with the default values.
            holder.owner.setBounds(left,top,this.tabWidth,this.headerHeight-insets.top-2);
            if(i==this.selectedIndex)
            {
                holder.component.setVisible(true);
                // The content starts at y = headerHeight - insets.top, which is 29 with the
                // defaults, and fills the width inside the insets.
                holder.component.setBounds(insets.left,this.headerHeight-insets.top,pw,ph);
            }
            else
            {
                holder.component.setVisible(false);
            }
            left+=this.tabWidth;
        }
    }
    
    public Color getButtonForeColor()
    {
        return  this.buttonForeColor;
    }
    
    public Color getButtonBackColor()
    {
        return  this.buttonBackColor;
    }

    public Color getButtonSelectedForeColor()
    {
        return  this.buttonSelectedForeColor;
    }
    
    public Color getButtonSelectedBackColor()
    {
        return  this.buttonSelectedBackColor;
    }

    public void setSelectedIndex(int index)
    {
        // Setting the same index does nothing. The index is not checked against the tab count, and
        // a value that matches no tab leaves every content component hidden.
        if(this.selectedIndex!=index)
        {
            this.selectedIndex=index;
            this.revalidate();
            this.repaint();
        }
    }

    public int getSelectedIndex()
    {
        return this.selectedIndex;
    }

    public void addTabPanel(String name, JComponent panel)
    {
        // The new tab's index is the current count, so indexes run 0, 1, 2 in the order tabs are
        // added.
        int index=this.tabs.size();
        TabButton button=new TabButton(this,this,index);
        button.setText(name);
        ComponentHolder holder=new ComponentHolder(this,button,panel);
        this.tabs.add(holder);
        this.add(button);
        this.add(panel);
        this.revalidate();
        this.repaint();
    }

    public int getTabCount()
    {
        return this.tabs.size();
    }

    
    /**
     * Opens a 500 by 400 frame holding three empty tabs; closing the frame ends the program.
     */
    public static void main(String args[])
    {
        JFrame f = new JFrame("test");
        f.setDefaultCloseOperation(f.EXIT_ON_CLOSE);        
        f.setSize(500,400);
        TabbedPanel p = new TabbedPanel();
        p.addTabPanel("Tab1",new JPanel());
        p.addTabPanel("Tab2",new JPanel());
        p.addTabPanel("Tab3",new JPanel());        
       
        f.setContentPane(p);
        f.setVisible(true);
    }

}
