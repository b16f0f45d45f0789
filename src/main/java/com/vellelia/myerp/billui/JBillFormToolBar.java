/*
 * A toolbar placed in a two-column panel next to an arrow-only chevron button; toComponent returns
 * that panel, not the toolbar. Buttons and menu items are looked up by lowercased opt key in
 * buttonMap, while buttonList keeps toolbar order with a null for each separator. handleChevron
 * finds children that reach past the toolbar bounds, asks the callback for a menu item for each,
 * and shows the chevron only when some child is cut off.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.common.ui.IBillFormToolBar;
import com.vellelia.myerp.ui.override.JYIGOMenuItem;
import com.vellelia.myerp.ui.override.JYIGOPanel;
import com.vellelia.myerp.ui.override.JYIGOPopupMenu;
import com.vellelia.myerp.ui.override.JYIGOTextureToolBar;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JComponent;

import unnamed.ToolBarResizeListener;

public class JBillFormToolBar extends JYIGOTextureToolBar implements IBillFormToolBar {

  /**
   * Index order matches addButton and addSeparator calls; separators appear as null entries.
   */
  private ArrayList buttonList = new ArrayList();

  /**
   * Keys are lowercased, so lookups ignore case, and a later add with the same key replaces the
   * earlier entry.
   */
  private TreeMap buttonMap = new TreeMap();

  private JYIGOPanel panel;

  private JDropDownButton dropDownButton;

  private IBillFormChevronCallback chevronCallback = null;

  private int buttonStyle;

  public JBillFormToolBar(String caption, IBillFormChevronCallback chevronCallback, int buttonStyle) {
    super(caption);
    this.setBorder(null);
    this.buttonStyle = buttonStyle;
    this.chevronCallback = chevronCallback;
    panel = new JYIGOPanel();
    // Column 1 grows from zero width, so the toolbar absorbs shrinking and gets clipped, while
    // column 2 keeps the chevron at its preferred width.
    FormLayout layout = new FormLayout("fill:0px:grow,fill:pref:none", // columns
        "fill:pref:none"); // rows
    panel.setLayout(layout);
    panel.add(this, new CellConstraints(1, 1, 1, 1));

    // Placeholder menu; handleChevron replaces it with the cut-off items.
    JYIGOPopupMenu menu = new JYIGOPopupMenu();
    menu.add(new JYIGOMenuItem("hold"));

    dropDownButton = new JDropDownButton(null, false, true, "", menu, 1, buttonStyle,
        this);

    panel.add(dropDownButton, new CellConstraints(2, 1, 1, 1));
    this.addComponentListener(new ToolBarResizeListener(this));
    this.setFloatable(false);
  }

  /**
   * Leaves the panel, chevron and callback unset, so toComponent returns null.
   */
  public JBillFormToolBar() {
    super();
  }

  @Override
public IUIOptComponent getButton(String optKey) {
    String key = optKey.toLowerCase();
    return (IUIOptComponent) buttonMap.get(key);
  }

  @Override
public void setButtonEnable(String optKey, boolean enabled) {
    IUIOptComponent button = getButton(optKey);
    if (button != null) {
      button.setOptEnabled(enabled);
    }
  }

  @Override
public boolean isButtonEnabled(String optKey) {
    IUIOptComponent button = getButton(optKey);
    if (button != null) {
      return button.isOptEnabled();
    }
    // An unknown key counts as enabled.
    return true;
  }

  @Override
public void addMenuItem(IUIOptComponent menuItem) {
    // Menu items are only registered for lookup, not placed on the toolbar or in buttonList.
    String optKey = menuItem.getOptKey();
    if (optKey != null) {
      String key = optKey.toLowerCase();
      buttonMap.put(key, menuItem);
    }
  }

  @Override
public Component addButton(IUIOptComponent button) {
    // A drop-down's main and arrow buttons become separate toolbar children, so handleChevron can
    // hide them one at a time; the returned component is still the drop-down panel.
    if (button instanceof JDropDownButton) {
      JDropDownButton dropDownButton = (JDropDownButton) button;

      JComponent mainComponent = dropDownButton.mainButton.toComponent();
      JArrowButton arrowButton = dropDownButton.arrowButton;
      if (mainComponent != null)
        super.add(mainComponent);
      if (arrowButton != null)
        super.add(arrowButton);
    } else {
      super.add(button.toComponent());
    }
    String optKey = button.getOptKey();
    if (optKey != null) {
      optKey = optKey.toLowerCase();
      buttonMap.put(optKey, button);
    }
    buttonList.add(button);
    return button.toComponent();
  }

  /**
   * 把被遮住的组件放进下拉菜单, 有被遮住的组件时才显示下拉按钮
   */
  @Override
public void handleChevron() {
    try {
      int componentCount = this.getComponentCount();
      Rectangle bounds = this.getBounds();
      boolean visible = false;
      JYIGOPopupMenu menu = new JYIGOPopupMenu();
      for (int i = 0; i < componentCount; i++) {
        Component component = getComponent(i);
        Rectangle subBounds = component.getBounds();
        Rectangle intersection = subBounds.intersection(bounds);
        // Example with the toolbar at x 0 and 300 wide: a child at x 280 and 40 wide gives an
        // intersection 20 wide, so it is cut off.
        if (intersection.width < subBounds.width) {
          visible = true;
          if (this.chevronCallback != null) {
            // i is the child index; it can differ from the buttonList index, because a drop-down
            // adds two children but one list entry.
            Component menuItem = this.chevronCallback.crateMenuItem(i, component);
            if (menuItem != null)
              menu.add(menuItem);
          }
        }
      }
      if (visible) {
        this.dropDownButton.setVisible(true);
        this.dropDownButton.setPopupMenu(menu);
      } else {
        this.dropDownButton.setVisible(false);
      }

    } catch (Throwable e) {
      // Any failure is only printed, so the chevron keeps its previous state.
      e.printStackTrace();
    }
  }

  @Override
public Component toComponent() {
    return panel;
  }

  @Override
public IUIOptComponent getUIOptButtonAtIndex(int index) {
    return (IUIOptComponent) this.buttonList.get(index);
  }

  @Override
public void addSeparator() {
    // The null placeholder keeps buttonList indexes aligned with add order, so
    // getUIOptButtonAtIndex callers must handle null.
    this.buttonList.add(null);
    super.addSeparator();
  }

  @Override
public int getUIOptButtonCount() {
    return buttonList.size();
  }

  @Override
public void removeAll() {
    buttonList.clear();
    buttonMap.clear();
    super.removeAll();
  }

  @Override
public void setBackColor(Color backColor) {
    super.setBackground(backColor);
  }
}
