/*
 * A toolbar button model that uses the button name as both its name and label, and loads its
 * normal and pressed icons from name.gif and name_d.gif.
 */
package unnamed;

import java.awt.event.ActionListener;

final class ToolbarImageButton extends ToolButtonModel
{
  ToolbarImageButton(String buttonName,String name,String tip,ActionListener listener)
  {
     this.name=buttonName;
     this.label=buttonName;
     this.tip=tip;
     this.listener=listener;
     this.icon=MainApplet.loadIcon(name+".gif");
     this.pressedIcon=MainApplet.loadIcon(name+"_d.gif");
  }

}
