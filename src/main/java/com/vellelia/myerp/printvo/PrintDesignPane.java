/*
 * Renders a print template as an editable design surface and handles its mouse editing, file
 * loading and saving, and in-place cell text editing. The constructor builds a set of
 * mouse-operation state objects, each bound to this pane, and starts in the normal state; the
 * states reach the table, the selection, the press point and each other through the IOptContext
 * getters and setters here. paint fills the pane background, draws the paper in white, then draws
 * every visible cell and every append item by configuring a few shared labels and borders and
 * stamping them through a CellRendererPane. load and save move the template XML through the file
 * resolver when one and a path are given, otherwise straight through the table. startCellEditing
 * and clearCellEditor add and remove the editor's text field as a child of this pane.
 */
package com.vellelia.myerp.printvo;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.App;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import unnamed.TextAppendDrawState;
import unnamed.MoveAppendState;
import unnamed.RubberBandSelectState;
import unnamed.AppendResizeState;
import unnamed.PrintDesignLabel;
import unnamed.PrintTableContextMenu;
import unnamed.DragSelectionState;
import unnamed.PrintRowResizeState;
import unnamed.CellSelectionState;
import unnamed.PrintTableMouseState;
import unnamed.CellBorder;
import unnamed.DrawCellState;
import unnamed.CellSelection;
import unnamed.ColumnResizeState;
import unnamed.PrintCellCursorListener;
import unnamed.AppendInfoPopupMenu;
import unnamed.AppendResizeState2;
import unnamed.PrintDesignMouseListener;
import unnamed.IntPair2;
import unnamed.PrintTableCellEditor;
import unnamed.Formatter2;
import unnamed.PrintDesignLabel2;

@SuppressWarnings("serial")
public class PrintDesignPane extends JComponent implements IOptContext {
	/**
	 * Public so the state and menu objects built around this pane can reach it directly.
	 */
	public AppendInfoPopupMenu appendPopupMenu = null;
	private PrintTable table = null;
	public PrintTableCellEditor cellEditor = null;
	public Component editorComponent = null;
	public boolean editing = false;
	private IPrintDesigner designer = null;
	private Formatter2 cellPainter = new Formatter2();
	private CellRendererPane rendererPane = new CellRendererPane();
	private IFileResolver fileResolver = null;
	private String filePath = "";
	// state machine
	public IOptState selectCellState = null;
	public IOptState createTableState = null;
	public IOptState drawCellState = null;
	public IOptState drawTextState = null;
	public IOptState drawPicState = null;
	private IOptState normalState = null;
	private IOptState selectState = null;
	private IOptState columnResizingState = null;
	private IOptState rowResizingState = null;
	public IOptState moveAppendState = null;
	public IOptState sizingSNAppendState = null;
	public IOptState sizingWEAppendState = null;
	public IOptState currentState = null;
	/**
	 * Reconfigured for every cell and append item during paint, so its widths and colours always
	 * belong to whatever was painted last.
	 */
	private CellBorder selectedBorder = new CellBorder(this, 1, 1, 1, 1, null, Color.lightGray, null);
	/**
	 * Used only as the unselected border of type-2 append items.
	 */
	private CellBorder normalBorder = new CellBorder(this, 1, 1, 1, 1, null, Color.lightGray, null);
	/**
	 * One label reused for all cells and type-1 append items, so every property a cell relies on
	 * must be set again per cell or the previous cell's value carries over.
	 */
	private PrintDesignLabel cellLabel = new PrintDesignLabel(this);
	private PrintDesignLabel2 appendLabel = new PrintDesignLabel2(this);
	/**
	 * Background for selected cells, which takes priority over the one-page row colour.
	 */
	private static Color selectedColor = new Color(0, 127, 192);
	private static Color rowOnePageColor = new Color(192, 127, 127);
	private Color appendBorderColor = new Color(192, 0, 0);
	/**
	 * Shared mutable pair; setStartCellID copies into it rather than replacing it.
	 */
	private IntPair2 startCellID = new IntPair2();
	private Point pressedPoint = null;
	/**
	 * Plain integers stored and returned for the state objects; this pane gives them no meaning
	 * itself.
	 */
	private int optState = 0;
	private int optExtState = 0;
	public PrintTableContextMenu contextMenu;
	/**
	 * Cell under edit, reset to -1 when the editor is cleared.
	 */
	private transient int editRow;
	private transient int editColumn;

	public PrintDesignPane(IPrintDesigner designer, PrintTable table, IFileResolver resolver, String filePath) {
		this.fileResolver = resolver;
		this.filePath = filePath;
		this.table = table;
		this.designer = designer;
		// set some properties for background painting
		this.setOpaque(true);
		// create table cell editor
		cellEditor = new PrintTableCellEditor(this, this, this.table);
		// Kept hidden until startCellEditing shows it over a cell.
		cellEditor.editorField.setVisible(false);
		// init context menu
		contextMenu = new PrintTableContextMenu(this);

		// mouse for all
		PrintDesignMouseListener listener = new PrintDesignMouseListener(this);
		// One listener serves both button and motion events, so it sees the full
		// press-drag-release sequence.
		this.addMouseListener(listener);
		this.addMouseMotionListener(listener);

		// selectCellState
		selectCellState = new PrintTableMouseState(this);
		// createTableState
		createTableState = new RubberBandSelectState(this);
		// drawCellState
		drawCellState = new DrawCellState(this);
		// drawTextState
		drawTextState = new TextAppendDrawState(this);
		// drawPicState
		drawPicState = new DragSelectionState(this);
		// normalState
		normalState = new PrintCellCursorListener(this);
		// selectState
		selectState = new CellSelectionState(this);
		// columnResizingState
		columnResizingState = new ColumnResizeState(this);
		// rowResizingState
		rowResizingState = new PrintRowResizeState(this);
		// moveAppendState
		moveAppendState = new MoveAppendState(this);
		// sizingSNAppendState
		sizingSNAppendState = new AppendResizeState(this);
		// sizingWEAppendState
		sizingWEAppendState = new AppendResizeState2(this);
		// set current state
		currentState = getNormalState();
	}
	
	/**
	 * Converts a border width, returning 0 for 0 and at least 1 for any other input so a non-zero
	 * border never vanishes after conversion.
	 */
	private static int toPixels(int nPoints) {
		if (nPoints == 0) {
			return 0;
		}
		int ret = Formatter2.lineWidthToPixels(nPoints);
		if (ret <= 0) {
			ret = 1;
		}
		return ret;
	}

	/**
	 * 重载基类方法， 绘制打印设计面板
	 */
	@Override
	public void paint(Graphics g) {
		// 判断是否允许绘制
		if (!App.canPaint()) {
			return;
		}
		// Drawing stops after the base paint when no table is attached, leaving only the
		// component's own painting.
		super.paint(g);
		// 如果打印设计表格为空，则直接返回
		if (table == null) {
			return;
		}
		// 绘制背景和纸张背景
		if (true) {
			// Paper width and height in pixels, swapped for a horizontal template so the white
			// sheet is drawn landscape.
			int w = 0, h = 0;
			// 判断是否允许绘制并且返回纸张宽高度
			if (App.canPaint()) {
				w = Formatter2.sizeToPixels(this.table.getPrinterpaperwidth());
				h = Formatter2.sizeToPixels(this.table.getPrinterpaperheight());
				if (this.table.getTemplatehorizontal() == 1) {
					int tmp = w;
					w = h;
					h = tmp;
				}
				// 保留原来的颜色
				Color oldColor = g.getColor();
				// 绘制设计面板的背景
				g.setColor(this.getBackground());
				// The whole pane is filled first so areas outside the paper show the pane
				// background.
				Dimension dim = this.getSize();
				g.fillRect(0, 0, dim.width, dim.height);
				// 绘制白色的纸张
				g.setColor(Color.white);
				g.fillRect(0, 0, w, h);
				// 恢复原来的颜色
				g.setColor(oldColor);
			}
		}
		// 绘制所有的Cell
		if (true) {
			if (App.canPaint()) {
				this.table.extraceExtendedInfo(false);
				for (int i = 0, n = this.table.getRowCount(); i < n; i++) {
					PrintRow row = this.table.getRow(i);
					for (int j = 0, m = row.getCellCount(); j < m; j++) {
						PrintCell cell = row.getCell(j);
						// Cells covered by another cell's merge are skipped; the merging cell
						// draws over the whole area.
						if (!cell.isMergedToOther(this.table)) {
							Rectangle bound = cell.getDrawBound(this.table);
							// One pixel is added so a cell's right and bottom edges overlap the
							// next cell's left and top edges instead of leaving a gap.
							bound.width++;
							bound.height++;
							// Reset to opaque because append painting below sets the same label to
							// transparent.
							this.cellLabel.setOpaque(true);
							this.cellLabel.setBorder(selectedBorder);
							PrintFormat format = cell.getFormat();
							String fontName = format.getFont().getName();
							// Points to pixels at 96 pixels per inch, e.g. size 12 gives 12 * 96 /
							// 72 = 16 and size 10.5 gives 14.
							int fontSize = (int) (format.getFont().getSize() * 96 / 72);
							int isBold = format.getFont().getBold();
							int isItalic = format.getFont().getItalic();
							int isUnderline = format.getFont().getUnderline();
							int style = isBold + isItalic;
							Font font = new Font(fontName, style, fontSize);
							Color backColor = null;
							if (cell.isSelected()) {
								backColor = selectedColor;
							} else {
								if (true) {
									backColor = format.getdrawBackColor();
								}
							}
							this.cellLabel.setBackground(backColor);
							this.cellLabel.setFont(font);
							Color textColor = format.getDrawTextColor();
							this.cellLabel.setForeground(textColor);
							// Unselected cells in a row marked as one page override their format
							// colour so such rows stand out.
							if (!cell.isSelected() && row.getInonepage() == 1) {
								this.cellLabel.setBackground(rowOnePageColor);
							}
							String text = cell.getDesignDrawText();
							this.cellLabel.setDecoratedText(text, isUnderline != 0, false);
							String strBorderSize = format.getBorder();
							// The border string holds four comma-separated integers in the order
							// left, top, right, bottom.
							String[] tmps = strBorderSize.split(",");
							int borderLeft = Integer.parseInt(tmps[0]);
							int borderTop = Integer.parseInt(tmps[1]);
							int borderRight = Integer.parseInt(tmps[2]);
							int borderBottom = Integer.parseInt(tmps[3]);
							// A zero width is drawn as a width of 1 so every cell still shows a
							// grid line.
							int leftWidth = toPixels(borderLeft == 0 ? 1 : borderLeft);
							int bottomWidth = toPixels(borderBottom == 0 ? 1 : borderBottom);
							int rightWidth = toPixels(borderRight == 0 ? 1 : borderRight);
							int topWidth = toPixels(borderTop == 0 ? 1 : borderTop);
							this.selectedBorder.setBorder(topWidth, leftWidth, bottomWidth, rightWidth, format.getPadding(), format.getBorderStyle());
							this.selectedBorder.setVisibleSides(true, true, true, true);
							// Sides without a real border get a light grey guide line and real
							// borders are black.
							Color tcLeft = (borderLeft == 0 ? Color.lightGray : Color.black);
							Color tcTop = (borderTop == 0 ? Color.lightGray : Color.black);
							Color tcBottom = (borderBottom == 0 ? Color.lightGray : Color.black);
							Color tcRight = (borderRight == 0 ? Color.lightGray : Color.black);
							this.selectedBorder.setColors(tcTop, tcLeft, tcBottom, tcRight, format.getdrawBackColor());
							// The bound grows up and left by one less than the border width, e.g.
							// a 3-pixel left border moves x left by 2 and widens the bound by 2,
							// so thick borders extend outward into the neighbour.
							leftWidth--;
							topWidth--;
							bound.x -= leftWidth;
							bound.y -= topWidth;
							bound.width += leftWidth;
							bound.height += topWidth;
							this.cellLabel.setMargin(cell.getFormat().getPadding());
							switch (format.getHalign()) {
							case 0:
								this.cellLabel.setHorizontalAlignment(SwingConstants.LEFT);
								break;
							case 2:
								this.cellLabel.setHorizontalAlignment(SwingConstants.RIGHT);
								break;
							default:
								this.cellLabel.setHorizontalAlignment(SwingConstants.CENTER);
								break;
							}
							switch (format.getValign()) {
							case 0:
								this.cellLabel.setVerticalAlignment(SwingConstants.TOP);
								break;
							case 2:
								this.cellLabel.setVerticalAlignment(SwingConstants.BOTTOM);
								break;
							default:
								this.cellLabel.setVerticalAlignment(SwingConstants.CENTER);
								break;
							}
							JLabel label = this.cellLabel;
							// The label goes through the renderer pane, so it paints at the given
							// bounds without becoming a child of this pane.
							this.rendererPane.add(label);
							this.rendererPane.paintComponent(g, label, this, bound.x, bound.y, bound.width, bound.height, true);
						}
					}
				}
				// 绘制所有的附加信息
				ArrayList<AppendInfo> append = this.table.getAppendinfo();
				// Append items are drawn after all cells, so they always appear on top of the
				// grid.
				for (Iterator<AppendInfo> iter = append.iterator(); iter.hasNext();) {
					AppendInfo appendInfo = iter.next();
					Rectangle bound = appendInfo.getDrawBound();
					Rectangle rectBound = bound;
					JLabel paintLabel = null;
					int appendType = appendInfo.getAppendtype();
					AppendInfoData appendData = appendInfo.getData();
					// Items without both a format and data draw nothing.
					if (appendInfo.getFormat() != null && appendInfo.getData() != null) {
						JLabel label = null;
						switch (appendType) {
						// Type 1 draws text on a transparent background and shows the red border
						// only when the item is selected.
						case 1:
							label = this.cellLabel;
							this.cellLabel.setBorder(null);
							this.cellLabel.setOpaque(false);
							if (this.table.isAppendSelected(appendInfo)) {
								this.cellLabel.setBorder(selectedBorder);
							}
							AppendInfoFormat format = appendInfo.getFormat();
							String fontName = null;
							// Fallback values are used only when format is null, which the check
							// above already excludes.
							int fontSize = 12;
							int isBold = 0;
							int isItalic = 0;
							int isUnderline = 0;
							boolean isWrap = false;
							if (format != null) {
								fontName = format.getFont().getName();
								fontSize = (int) (format.getFont().getSize() * 96 / 72);
								isBold = format.getFont().getBold();
								isItalic = format.getFont().getItalic();
								isUnderline = format.getFont().getUnderline();
								isWrap = format.getWraptext().equals(1);
							}
							int style = isBold + isItalic;
							Font font = new Font(fontName, style, fontSize);
							this.cellLabel.setFont(font);
							this.cellLabel.setHorizontalAlignment(SwingConstants.LEFT);
							this.cellLabel.setVerticalAlignment(SwingConstants.TOP);
							String text = appendData.getText();
							this.cellLabel.setDecoratedText(text, isUnderline != 0, isWrap);
							// Append borders are always one pixel wide in the fixed red colour,
							// replacing the cell settings left from the loop above.
							this.selectedBorder.setBorder(1, 1, 1, 1, null, null);
							this.selectedBorder.setColors(appendBorderColor, appendBorderColor, appendBorderColor, appendBorderColor, null);
							if (isWrap) {
								// rectBound is the same Rectangle object as bound, so raising its
								// height here also raises the height passed to paintComponent
								// below.
								int height = rectBound.height;
								int wrapWidth = rectBound.width;
								int wrapTextHeight = appendInfo.getWrapTextHeight();
								// -1 marks a height not yet measured; the measured value is stored
								// on the item so later paints skip the HTML layout.
								if (wrapTextHeight == -1) {
									JLabel labelRef = this.cellLabel;
									String paintText = this.cellLabel.getText();
									// An HTML view fixed to the box width with unlimited height
									// gives, as its minimum vertical span, the height the wrapped
									// text needs.
									View htmlView = BasicHTML.createHTMLView(labelRef, paintText);
									htmlView.setSize(wrapWidth, Integer.MAX_VALUE);
									wrapTextHeight = (int) htmlView.getMinimumSpan(View.Y_AXIS);
									appendInfo.setWrapTextHeight(wrapTextHeight);
								}
								// The box only grows to fit wrapped text and never shrinks below
								// its stored height.
								if (wrapTextHeight > height) {
									rectBound.height = wrapTextHeight;
								}
							}
							break;
						// Type 2 takes its content from path first, then formula, then plain text;
						// when all three are blank the label keeps whatever text it held before.
						case 2:
							label = this.appendLabel;
							this.appendLabel.setBorder(null);
							if (this.table.isAppendSelected(appendInfo)) {
								this.appendLabel.setBorder(selectedBorder);
							} else {
								this.appendLabel.setBorder(normalBorder);
							}
							this.selectedBorder.setBorder(1, 1, 1, 1, null, null);
							this.selectedBorder.setColors(appendBorderColor, appendBorderColor, appendBorderColor, appendBorderColor, null);
							String formula = appendData.getFormula();
							String path = appendData.getPath();
							String text1 = appendData.getText();
							if (!StringUtil.isBlankOrNull(path)) {
								this.appendLabel.refreshText(path);
							} else if (!StringUtil.isBlankOrNull(formula)) {
								this.appendLabel.updateText(formula);
							} else if (!StringUtil.isBlankOrNull(text1)) {
								this.appendLabel.setText(text1);
							}
							break;
						// Any other type leaves label null, so the item is not painted.
						default:
							break;
						}
						this.cellLabel.setSize(rectBound.width, rectBound.height);
						paintLabel = label;
					}
					// 如果有实际要绘制的Component,则直接绘制
					if (paintLabel != null) {
						this.rendererPane.add(paintLabel);
						this.rendererPane.paintComponent(g, paintLabel, this, bound.x, bound.y, bound.width, bound.height, true);
					}
				}
			}
		}
	}

	@Override
	public Dimension getMaximumSize() {
		// Scrollable paper size in pixels, without the landscape adjustment made in
		// getPreferredSize.
		Dimension dim = this.table.getScrollablePaperSize();
		int w = Formatter2.sizeToPixels(dim.width);
		int h = Formatter2.sizeToPixels(dim.height);
		return new Dimension(w, h);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension dim = this.table.getScrollablePaperSize();
		int w = Formatter2.sizeToPixels(dim.width);
		int h = Formatter2.sizeToPixels(dim.height);
		int tmpW = Formatter2.sizeToPixels(this.table.getPrinterpaperwidth());
		int tmpH = Formatter2.sizeToPixels(this.table.getPrinterpaperheight());
		// For a horizontal template the size is at least the swapped paper, e.g. paper 800 wide by
		// 1100 high with a scroll size of 900 by 900 yields 1100 by 900.
		if (this.table.getTemplatehorizontal() == 1) {
			if(w<tmpH)
				w = tmpH;
			if(h<tmpW)
				h = tmpW;
		}
		return new Dimension(w, h);
	}

	@Override
	public Dimension getMinimumSize() {
		// Fixed floor regardless of the template.
		return new Dimension(200, 100);
	}

	public final PrintTableContextMenu getDesignAttachment() {
		return this.contextMenu;
	}

	public final IPrintDesigner getPrintDesigner() {
		return designer;
	}

	public final IPrintDesigner getDesigner() {
		return designer;
	}

	@Override
	public IOptState getCurrentState() {
		return this.currentState;
	}

	@Override
	public void setCurrentState(IOptState optState) {
		this.currentState = optState;
	}

	@Override
	public IOptState getStateSelectCell() {
		return this.selectCellState;
	}

	@Override
	public IOptState getStateCreateTable() {
		return this.createTableState;
	}

	@Override
	public IOptState getStateDrawCell() {
		return this.drawCellState;
	}

	@Override
	public IOptState getStateDrawText() {
		return this.drawTextState;
	}

	@Override
	public IOptState getStateDrawPic() {
		return this.drawPicState;
	}

	@Override
	public IOptState getNormalState() {
		return this.normalState;
	}

	@Override
	public IOptState getSelectState() {
		return this.selectState;
	}

	@Override
	public IOptState getColumnResizing() {
		return this.columnResizingState;
	}

	@Override
	public IOptState getRowResizing() {
		return this.rowResizingState;
	}

	@Override
	public IOptState getStateMoveAppend() {
		return this.moveAppendState;
	}

	@Override
	public IOptState getStateSizingSNAppend() {
		return this.sizingSNAppendState;
	}

	@Override
	public IOptState getStateSizingWEAppend() {
		return this.sizingWEAppendState;
	}

	@Override
	public IntPair2 getStartCellID() {
		return this.startCellID;
	}

	/**
	 * Values are copied into the existing pair, so the caller's object stays independent and
	 * holders of getStartCellID's result see the change.
	 */
	@Override
	public void setStartCellID(IntPair2 position) {
		this.startCellID.first = position.first;
		this.startCellID.second = position.second;
	}

	@Override
	public PrintTable getTable() {
		return this.table;
	}

	@Override
	public Point getPressedPoint() {
		return this.pressedPoint;
	}

	@Override
	public void setPressedPoint(Point point) {
		this.pressedPoint = point;
	}

	@Override
	public PrintDesignPane getDesignPane() {
		return this;
	}

	@Override
	public CellSelection getselectedPrintCell() {
		return this.table.getSelectedPrintCell();
	}

	@Override
	public void setOptState(int optState) {
		this.optState = optState;
	}

	@Override
	public int getOptState() {
		return this.optState;
	}

	public final void setOptExtState(int optExtState) {
		this.optExtState = optExtState;
	}

	@Override
	public int getOptExtState() {
		return this.optExtState;
	}

	@Override
	public Dimension getClientSize() {
		return this.getSize();
	}

	@Override
	public AppendInfo getSelectedAppend() {
		return this.table.getSelectedAppend();
	}

	@Override
	public void redraw() {
		this.repaint();
	}

	@Override
	public void resetCursor() {
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * 打开对应xml文件路径并且加载打印设计面板
	 * 
	 * @return 返回true表示加载成功，反之返回false
	 */
	public boolean load() {
		// 用于返回当前方法，表示是否加载成功
		boolean rs = false;
		// The resolver path is used only when a resolver exists and the path is non-empty;
		// otherwise the table reads the path itself.
		if (this.fileResolver != null && !this.filePath.isEmpty()) {
			InputStream ins = null;
			// A throwable from opening or reading leaves rs false, while a result already set
			// before a failing close is kept.
			try {
				ins = this.fileResolver.getInputStream(this.filePath, -1);
				if (ins != null) {
					rs = this.table.readXML(ins);
					ins.close();
				}
			} catch (Throwable e) {
			}
		} else {
			rs = this.table.readXML(this.filePath);
		}
		// Needs a parent container, so load must run after the pane is added; invalidating the
		// parent lets it pick up the new preferred size.
		this.getParent().invalidate();
		return rs;
	}

	/**
	 * 保存对应的文件
	 * 
	 * @return 返回true表示保存成功，反之返回false
	 */
	public boolean save() {
		boolean rs = false;
		if (this.fileResolver != null && !this.filePath.isEmpty()) {
			// Serialising to memory first means nothing is handed to the resolver when writeXML
			// fails.
			ByteArrayOutputStream outs = new ByteArrayOutputStream();
			if (this.table.writeXML(outs)) {
				rs = true;
				try {
					this.fileResolver.write(this.filePath, outs.toByteArray(), -1);
				} catch (Throwable e) {
					rs = false;
				}
			}
		} else {
			// Without a resolver, or with an empty path, the table writes to filePath directly.
			rs = this.table.writeXML(this.filePath);
		}
		return rs;
	}
	
	/**
	 * Always writes straight to the given path, bypassing the resolver, and leaves filePath
	 * unchanged.
	 */
	public boolean saveAs(String path) {
		return this.table.writeXML(path);
	}

	@Override
	public void addAppend(AppendInfo info) {
		this.table.addAppendInfo(info);
	}

	public final void clearCellEditor() {
		if (this.cellEditor != null) {
			if (this.editorComponent != null) {
				// Focus is checked before removal so that, if it was inside this pane, it returns
				// to the pane instead of being lost with the editor.
				Component focusComponent = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				boolean hasFocus = (focusComponent == null) ? false : SwingUtilities.isDescendingFrom(focusComponent, this);
				this.remove(editorComponent);
				if (hasFocus) {
					this.requestFocusInWindow();
				}
			}
			this.table.getCellRect(this.editRow, this.editColumn);
			// Cleared together with editorComponent so a later clear does not remove a stale
			// component.
			this.editRow = -1;
			this.editColumn = -1;
			this.editorComponent = null;
			this.repaint();
		}
	}

	/**
	 * Returns true only when the editor field has been placed over the cell and focused; any
	 * earlier refusal returns false and leaves the current editor as it was.
	 */
	public final boolean startCellEditing(int cellRow, int cellColumn) {
		int rowIndex = cellRow;
		int colIndex = cellColumn;
		PrintTableCellEditor panel = null;
		// A running edit must stop successfully before a new one starts, otherwise no edit begins.
		if (this.cellEditor == null || this.cellEditor.stopCellEditing()) {
			if (this.table.isValid(rowIndex, colIndex)) {
				boolean canEdit = false;
				if (this.table.isValid(rowIndex, colIndex)) {
					PrintCell cell = this.table.getRow(rowIndex).getCell(colIndex);
					// Only cells whose type equals 0 can be edited; a null type counts as not
					// editable.
					Integer cellType = cell.getCellType();
					if (cellType != null) {
						canEdit = cellType.equals(0);
					}
				}
				if (canEdit) {
					panel = this.cellEditor;
					String text = this.table.getCellText(cellRow, cellColumn);
					if (panel != null && panel.isCellEditable(null)) {
						panel.editorField.setVisible(true);
						panel.editorField.setText(text.toString());
						panel.editorField.selectAll();
						panel.row = cellRow;
						panel.column = cellColumn;
						this.editorComponent = panel.editorField;
						if (this.editorComponent != null) {
							// The field becomes a real child of this pane, positioned exactly over
							// the cell rectangle.
							Rectangle cellRect = this.table.getCellRect(cellRow, cellColumn);
							this.editorComponent.setBounds(cellRect);
							this.add(this.editorComponent);
							this.editorComponent.validate();
							this.editorComponent.repaint();
							this.editRow = cellRow;
							this.editColumn = cellColumn;
							this.editorComponent.setFocusable(true);
							this.editorComponent.requestFocus();
							this.editing = true;
							return true;
						} else {
							this.clearCellEditor();
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void setCreateTableEnable(boolean enable) {
		this.designer.getToolBarTableManage().setCreateTableEnabled(enable);
	}

	/**
	 * 按选中的行是否单页
	 */
	public final void setRowsOnePage(boolean onePage) {
		// Each row touched by the selection, including rows reached through merges, gets the
		// one-page flag; paint then shows those rows in the one-page colour.
		CellSelection selected = getselectedPrintCell();
		for (Iterator<?> iter = selected.getMergedRowIndexes().iterator(); iter.hasNext();) {
			int rowIndex = (Integer) iter.next();
			PrintRow mRow = this.table.getRow(rowIndex);
			mRow.setInonepage(onePage ? 1 : 0);
		}
		repaint();
	}

	@Override
	public void setCanSave(boolean canSave) {
		// Sets the savable flag on the table's command invoker.
		PrintCmdInvoker invoker = this.table.getCmdInvoker();
		invoker.savable = canSave;
	}

	/**
	 * Static accessors let code holding a pane read its private table and optState.
	 */
	public static PrintTable getTableOf(PrintDesignPane pane) {
		return pane.table;
	}

	public static int getOptState2(PrintDesignPane pane) {
		return pane.optState;
	}
}
