/*
 * A panel that holds an optional main JUIOptButton and an optional JArrowButton in two grid
 * columns; showPopup opens the popup menu under whichever button exists. One
 * DropDownButtonMouseHandler gets mouse events from both buttons and popup events from the menu.
 * setPopupMenu and addItem move that handler to the current menu and keep the arrow's refPopupMenu
 * and text in step. Text and icon calls fall back to "" or null without a main button, but opt-key
 * and opt-enabled calls go straight to the main button.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.common.BillFormSkin;
import com.vellelia.myerp.billmeta.BillMetaUIOpt;
import com.vellelia.myerp.billui.uiopt.IUIOperation;
import com.vellelia.myerp.common.ui.IBillFormToolBar;
import com.vellelia.myerp.ui.override.JYIGOPanel;
import com.vellelia.myerp.ui.override.JYIGOPopupMenu;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import unnamed.DropDownButtonBorder;
import unnamed.DropDownButtonMouseHandler;

public class JDropDownButton extends JYIGOPanel implements IDropDownButton {

  public int defaultIndex                         = -1;
  public JYIGOPopupMenu   popupMenu                     = null; // 下拉菜单
  private String         optKey                         = "";
  public JUIOptButton     mainButton                     = null; // 按钮主体
  public boolean          mainButtonAvailable            = false; // 是否主体可用
  public JArrowButton     arrowButton                    = null; // 菜单触发箭头
  private boolean          mainButtonVisible              = true;
  private boolean          arrowButtonVisible             = true;

  private int              buttonStyle                    = 0;
  /**
   * Shared by both buttons and the popup menu.
   */
  private DropDownButtonMouseHandler popupListener     = new DropDownButtonMouseHandler(this, (byte) 0);
  private ActionListener   actionListener                 = null;
  private BillMetaUIOpt   metaUIOpt                      = null;

  /**
   * Only items from addItem are counted; entries already in a menu passed to setPopupMenu are not.
   */
  private ArrayList        items                          = new ArrayList();
	@Override
	public void setMainButtonAvailable(boolean isMainButtonAvailable) {
		this.mainButtonAvailable=isMainButtonAvailable;
	}

  public JDropDownButton(ActionListener l, boolean mainButtonVisible, boolean arrowButtonVisible, Icon icon,
      JYIGOPopupMenu menu, int hotKey, int buttonStyle, IBillFormToolBar toolBar) {
    // Forwards every flag and uses empty text.
    this(l, mainButtonVisible, arrowButtonVisible, "", icon, menu, hotKey, buttonStyle, toolBar);
  }

  /**
   * 只带箭头按钮的下拉按钮, 不使用监听器
   */
  public JDropDownButton(ActionListener l, boolean mainButtonVisible, boolean arrowButtonVisible, String text,
      JYIGOPopupMenu menu, int hotKey, int buttonStyle, IBillFormToolBar toolBar) {
    // Only text, menu and style are kept: no listener, no main button, an arrow button and hot key
    // 1.
    this(null, false, true, text, null, menu, 1, buttonStyle, toolBar);
  }

  private JDropDownButton(ActionListener l, boolean mainButtonVisible, boolean arrowButtonVisible, String text, Icon icon,
      JYIGOPopupMenu menu, int hotKey, int buttonStyle, IBillFormToolBar toolBar) {
    new DropDownButtonBorder(this);
    this.actionListener = l;
    String proportion = "fill:pref:grow";
    // Two equally growing columns: the main button goes in column 1 and the arrow in column 2.
    FormLayout layout = new FormLayout(proportion + "," + proportion, // columns
        "fill:pref:grow"); // rows
    setBorder(null);

    setLayout(layout);
    this.mainButtonVisible = mainButtonVisible;
    this.arrowButtonVisible = arrowButtonVisible;
    this.buttonStyle = buttonStyle;
    // The menu is set before any button exists, so the arrow picks it up when it is created.
    setPopupMenu(menu);
    refindMainButton(text, icon, hotKey);
  }

  /**
   * 创建主按钮和箭头按钮, 并把它们放进面板
   */
  private void refindMainButton(String text, Icon icon, int hotKey) {
    if (this.mainButtonVisible && this.mainButton == null) {
      this.mainButton = new JUIOptButton(this.actionListener, text, icon, buttonStyle);
      this.mainButton.popupMainButton = (true);
    }
    if (this.arrowButtonVisible && this.arrowButton == null) {
      // The arrow is linked to the main button when there is one.
      this.arrowButton = new JArrowButton(hotKey, this.mainButton == null ? null : this.mainButton);

      this.arrowButton.setPreferredSize(new Dimension(20, 20));
      this.arrowButton.setMinimumSize(new java.awt.Dimension(20, 20));

      this.arrowButton.refPopupMenu = (this.popupMenu);
      // getText reads the main button, so the arrow gets its text, or "" when there is no main
      // button.
      this.arrowButton.text = (this.getText());
    }
    // Cleared first so the panel holds only these two buttons.
    this.removeAll();
    if (this.mainButton != null) {
      JComponent main = this.mainButton.toComponent();
      this.add(main, new CellConstraints(1, 1, 1, 1));
      if (this.buttonStyle == 1) {
        this.mainButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        this.mainButton.setHorizontalTextPosition(SwingConstants.CENTER);
      }
    }
    if (this.arrowButton != null) {
      JComponent arrow = this.arrowButton;
      this.add(arrow, new CellConstraints(2, 1, 1, 1));
    }
    if (this.mainButton != null) {
      this.mainButton.setFocusable(false);
      this.mainButton.addMouseListener(this.popupListener);
    }
    if (this.arrowButton != null) {
      this.arrowButton.setFocusable(false);
      // Replaces the 20x20 preferred size set above; the minimum stays 20x20.
      this.arrowButton.setPreferredSize(new java.awt.Dimension(13, 1));
      this.arrowButton.addMouseListener(this.popupListener);
    }
    this.doLayout();
    // Opacity follows the skin's toolbar transparency flag.
    this.setOpaque(!BillFormSkin.toolBarButtonTransparent);
    if (this.arrowButton != null)
      this.arrowButton.setOpaque(!BillFormSkin.toolBarButtonTransparent);
  }

  public final void showPopup() {
    if (popupMenu == null) {
      return;
    }
    if (mainButton != null) {
      // The popup opens at the left edge, just below the button.
      popupMenu.show(mainButton.toComponent(), 0, mainButton.getHeight());
    } else if (arrowButton != null) {
      popupMenu.show(arrowButton, 0, arrowButton.getHeight());
    }
  }

  // Implement UIOptButton

  @Override
public void setText(String text) {
    if (mainButton != null) {
      mainButton.setText(text);
      Dimension dim = mainButton.getMaximumSize();
      // Example: a main button 80 wide gives the panel a maximum of 105 by 50.
      dim.width += 25;
      dim.height = 50;
      setMaximumSize(dim);
    }
  }

  @Override
public String getText() {
    if (mainButton != null)
      return mainButton.getText();
    return "";
  }

  @Override
public IUIOptComponent getMainButton() {
    return mainButton;
  }

  @Override
public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (mainButton != null) {
      mainButton.setEnabled(enabled);
    }
    if (arrowButton != null) {
      arrowButton.setEnabled(enabled);
    }
  }

  @Override
public void setIcon(Icon icon) {
    if (mainButton != null) {
      mainButton.setIcon(icon);
    }
  }

  @Override
public Icon getIcon() {
    if (mainButton != null)
      return mainButton.getIcon();
    return null;
  }

  final public void setPopupMenu(JYIGOPopupMenu menu) {
    // A null menu is ignored and the current one kept. The handler is removed before being added,
    // so passing the same menu again still registers it only once.
    if (menu != null) {
      if (popupMenu != null) {
        popupMenu.removePopupMenuListener(popupListener);
      }
      popupMenu = menu;
      popupMenu.removePopupMenuListener(popupListener);
      popupMenu.addPopupMenuListener(popupListener);
      if (arrowButton != null) {
        arrowButton.refPopupMenu = (popupMenu);
        arrowButton.text = (getText());
      }
    }
  }

  // Implement BillFormToolBarButton
  @Override
public int getButtonType() {
    return 1;
  }

  @Override
public String getOptKey() {
    return this.optKey;
  }

  @Override
public IUIOperation getUIOperation() {
    return null;
  }

  @Override
public void setOptKey(String optKey) {
    this.optKey = optKey;
    // Needs a main button; the key is copied onto it as well.
    this.mainButton.setOptKey(optKey);
  }

  @Override
public void setUIOperation(IUIOperation operation) {

  }

  @Override
public JComponent toComponent() {
    return this;
  }

  @Override
public void setOptEnabled(boolean enabled) {
    // Only the main button changes, whereas setEnabled changes both buttons.
    this.mainButton.setEnabled(enabled);
  }

  @Override
public boolean isOptEnabled() {
    return this.mainButton.isEnabled();
  }

  @Override
public void setMetaUIOpt(BillMetaUIOpt metaUIOpt) {
    this.metaUIOpt = metaUIOpt;
  }

  @Override
public BillMetaUIOpt getMetaUIOpt() {
    return metaUIOpt;
  }

  @Override
public boolean isSelected() {
    return false;
  }

  @Override
public void addItem(IBillUIFormMenuItem menuItem) {
    this.items.add(menuItem);
    // The popup is created on first use with the shared handler and linked to the arrow, as
    // setPopupMenu does.
    if (this.popupMenu == null) {
      this.popupMenu = new JYIGOPopupMenu();
      this.popupMenu.addPopupMenuListener(popupListener);
      if (arrowButton != null) {
        arrowButton.refPopupMenu = (popupMenu);
        arrowButton.text = (getText());
      }
    }
    this.popupMenu.add(menuItem.toComponent());
  }

  @Override
public int getItemCount() {
    return this.items.size();
  }

  @Override
public IBillUIFormMenuItem getItemAt(int index) {
    return (IBillUIFormMenuItem) this.items.get(index);
  }

  @Override
public boolean isDropDownButton() {
    return true;
  }

  @Override
public boolean isOnlyGroup() {
    return false;
  }
}
