/*
 * A Swing toolbar placed in a two-column FormLayout panel, with a drop-down button beside it that
 * collects any buttons the toolbar's bounds cut off. The constructor builds the panel, and
 * toComponent returns that panel, so callers lay out the panel rather than the toolbar itself. A
 * ChevronResizeListener is attached for resize events, and handleChevron rebuilds the overflow
 * menu from the current buttons. Most IBillFormToolBar methods here are empty or return fixed
 * values; only addButton changes the toolbar.
 */
package unnamed;

import com.vellelia.myerp.billui.IUIOptComponent;
import com.vellelia.myerp.billui.JDropDownButton;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.ui.IBillFormToolBar;
import com.vellelia.myerp.ui.override.JYIGOMenuItem;
import com.vellelia.myerp.ui.override.JYIGOPopupMenu;
import com.vellelia.myerp.ui.override.JYIGOTextureToolBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

public final class BillFormToolBar extends JYIGOTextureToolBar implements IBillFormToolBar {
  private JPanel panel;

  private JDropDownButton dropDownButton;

  private int state;

  public BillFormToolBar() {
    setBorder(null);
    this.state = 0;
    initLayout();
  }

  private void initLayout() {
    this.panel = new JPanel();
    // Column 1 starts at 0px and grows to take the spare width, while column 2 keeps the drop-down
    // at its preferred size. When space runs short, the toolbar is what shrinks.
    FormLayout formLayout = new FormLayout("fill:0px:grow,fill:pref:none", "fill:pref:none");
    this.panel.setLayout(formLayout);
    this.panel.add(this, new CellConstraints(1, 1, 1, 1));
    JYIGOPopupMenu popupMenu = new JYIGOPopupMenu();
    // This placeholder menu lasts only until handleChevron installs a fresh popup menu for
    // overflowing buttons.
    JYIGOMenuItem menuItem = new JYIGOMenuItem("hold");
    popupMenu.add(menuItem);
    this.dropDownButton = new JDropDownButton(null, false, true, "", popupMenu, 1, 0, this);
    this.panel.add(this.dropDownButton, new CellConstraints(2, 1, 1, 1));
    addComponentListener(new ChevronResizeListener(this));
    setFloatable(false);
  }

  public final Component toComponent() {
    return this.panel;
  }

  public final void setBackColor(Color color) {}

  /**
   * Compares each child button's bounds with the toolbar's bounds and copies every button that
   * does not fully fit into a new popup menu. The drop-down shows that menu only when at least one
   * button overflows; otherwise it is hidden. Any exception is logged through DebugUtil, and the
   * drop-down is left as it was.
   */
  public final void handleChevron() {
    try {
      int nCount = getComponentCount();
      Rectangle rectBank = getBounds();
      boolean hasOver = false;
      JYIGOPopupMenu popupMenu = new JYIGOPopupMenu();
      // buttons cut off by the toolbar bounds go into the drop-down menu
      for (int i = 0; i < nCount; i++) {
        if (getComponent(i) instanceof javax.swing.AbstractButton) {
          AbstractButton butTemp = (AbstractButton)getComponent(i);
          Rectangle rectDest = butTemp.getBounds();
          Rectangle rectIntersection = rectDest.intersection(rectBank);
          // Example: on a toolbar with bounds x=0, width 200, a button at x=180 with width 40
          // intersects over only 20 pixels, and 20 < 40 marks it as cut off. A button wholly
          // outside gives a zero or negative intersection width and counts too.
          if (rectIntersection.width < rectDest.width) {
            hasOver = true;
            JYIGOMenuItem menuItem = new JYIGOMenuItem(butTemp.getText());
            ActionListener[] actList = butTemp.getActionListeners();
            // The menu item shares the button's listeners, so choosing it runs the same actions,
            // but the event's source is the menu item.
            for (ActionListener listener : actList) {
              if (listener != null)
                menuItem.addActionListener(listener); 
            } 
            popupMenu.add(menuItem);
          } 
        } 
      } 
      if (hasOver) {
        this.dropDownButton.setVisible(true);
        this.dropDownButton.setPopupMenu(popupMenu);
      } else {
        this.dropDownButton.setVisible(false);
      } 
    } catch (Throwable e) {
      DebugUtil.error(e);
    } 
  }

  public final void setButtonEnable(String key, boolean enabled) {}

  public final boolean isButtonEnabled(String buttonKey) {
    return false;
  }

  public final void addMenuItem(IUIOptComponent mC) {}

  public final int getUIOptButtonCount() {
    return 0;
  }

  public final IUIOptComponent getUIOptButtonAtIndex(int index) {
    return null;
  }

  /**
   * toComponent is called twice. The returned value is the one added only if both calls give the
   * same instance.
   */
  public final Component addButton(IUIOptComponent component) {
    super.add(component.toComponent());
    return component.toComponent();
  }

  public final IUIOptComponent getButton(String buttonKey) {
    return null;
  }
}
