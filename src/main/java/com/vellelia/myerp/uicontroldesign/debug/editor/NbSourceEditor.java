package com.vellelia.myerp.uicontroldesign.debug.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.undo.UndoManager;

/**
 * A Java source editor: an editor pane with a gutter showing line numbers and breakpoints (a
 * click on the gutter toggles the breakpoint of that line) and the line the debugger stands on.
 * Lines are 0-based.
 */
public class NbSourceEditor {

	private static String libPath;

	private static String srcBaseDir;

	private final String sourceFile;

	private final JEditorPane editorPane;

	private final JPanel editor;

	private final Gutter gutter;

	private final UndoManager undoManager = new UndoManager();

	/** line to enabled, in line order */
	private final TreeMap<Integer, Boolean> breakPoints = new TreeMap<>();

	private final List<BreakPointChangeListener> listeners = new ArrayList<>();

	private int debuggerLine = -1;

	private Object debuggerHighlight;

	/**
	 * The class path the sources are compiled against.
	 */
	public static void setLibPath(String path) {
		libPath = path;
	}

	/**
	 * The root folder of the source packages.
	 */
	public static void setSrcBaseDir(String dir) {
		srcBaseDir = dir;
	}

	public NbSourceEditor(String sourceFile) {
		this.sourceFile = sourceFile;
		editorPane = new JEditorPane();
		editorPane.setContentType("text/plain");
		editorPane.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
		editorPane.getDocument().addUndoableEditListener(undoManager);
		editorPane.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				gutter.revalidate();
				gutter.repaint();
			}

			public void removeUpdate(DocumentEvent e) {
				gutter.revalidate();
				gutter.repaint();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		gutter = new Gutter();
		JScrollPane scroll = new JScrollPane(editorPane);
		scroll.setRowHeaderView(gutter);
		editor = new JPanel(new BorderLayout());
		editor.add(scroll, BorderLayout.CENTER);
	}

	public JEditorPane getEditorPane() {
		return editorPane;
	}

	public Component getEditor() {
		return editor;
	}

	public String getText() {
		return editorPane.getText();
	}

	public void setText(String text) {
		editorPane.setText(text);
	}

	public boolean canUndo() {
		return undoManager.canUndo();
	}

	public void discardAllEdits() {
		undoManager.discardAllEdits();
	}

	/**
	 * Writes the text to the source file as UTF-8.
	 */
	public void save() throws IOException {
		Files.write(new File(sourceFile).toPath(), editorPane.getText().getBytes(StandardCharsets.UTF_8));
	}

	public void addBreakPointChangeListener(BreakPointChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Adds a breakpoint; with notify set the listeners are told.
	 */
	public void addBreakPoint(int line, boolean notify, boolean enabled) {
		breakPoints.put(line, Boolean.valueOf(enabled));
		gutter.repaint();
		if (notify) {
			for (BreakPointChangeListener listener : new ArrayList<>(listeners)) {
				listener.breakPointAdded(line);
			}
		}
	}

	private void removeBreakPoint(int line) {
		if (breakPoints.remove(line) != null) {
			gutter.repaint();
			for (BreakPointChangeListener listener : new ArrayList<>(listeners)) {
				listener.breakPointRemoved(line);
			}
		}
	}

	public void removeAllBreakPoints() {
		for (Iterator<Integer> iter = new ArrayList<>(breakPoints.keySet()).iterator(); iter.hasNext();) {
			removeBreakPoint(iter.next().intValue());
		}
	}

	/**
	 * Line to enabled of every breakpoint, or null when there is none.
	 */
	public Hashtable getAllBreakPointLines() {
		if (breakPoints.isEmpty()) {
			return null;
		}
		Hashtable lines = new Hashtable();
		for (Map.Entry<Integer, Boolean> entry : breakPoints.entrySet()) {
			lines.put(entry.getKey(), entry.getValue());
		}
		return lines;
	}

	/**
	 * Marks the line the debugger stands on and scrolls to it; -1 clears the mark.
	 */
	public void setDebuggerCurrentLine(int line) {
		debuggerLine = line;
		Highlighter highlighter = editorPane.getHighlighter();
		if (debuggerHighlight != null) {
			highlighter.removeHighlight(debuggerHighlight);
			debuggerHighlight = null;
		}
		Element root = editorPane.getDocument().getDefaultRootElement();
		if (line >= 0 && line < root.getElementCount()) {
			Element lineElement = root.getElement(line);
			try {
				debuggerHighlight = highlighter.addHighlight(lineElement.getStartOffset(), lineElement.getEndOffset(),
						new DefaultHighlighter.DefaultHighlightPainter(new Color(198, 219, 174)));
				Rectangle rect = editorPane.modelToView(lineElement.getStartOffset());
				if (rect != null) {
					editorPane.scrollRectToVisible(rect);
				}
			} catch (BadLocationException e) {
				debuggerHighlight = null;
			}
		}
		gutter.repaint();
	}

	/**
	 * The row header: line numbers, breakpoint dots and the debugger arrow.
	 */
	private final class Gutter extends JComponent {

		Gutter() {
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					int line = lineAt(e.getY());
					if (line < 0) {
						return;
					}
					if (breakPoints.containsKey(line)) {
						removeBreakPoint(line);
					} else {
						addBreakPoint(line, true, true);
					}
				}
			});
		}

		private int lineHeight() {
			return editorPane.getFontMetrics(editorPane.getFont()).getHeight();
		}

		private int lineAt(int y) {
			int line = (y - editorPane.getInsets().top) / lineHeight();
			return line < editorPane.getDocument().getDefaultRootElement().getElementCount() ? line : -1;
		}

		@Override
		public Dimension getPreferredSize() {
			int lines = editorPane.getDocument().getDefaultRootElement().getElementCount();
			FontMetrics metrics = getFontMetrics(editorPane.getFont());
			return new Dimension(metrics.stringWidth(String.valueOf(lines)) + 24, editorPane.getPreferredSize().height);
		}

		@Override
		protected void paintComponent(Graphics g) {
			Rectangle clip = g.getClipBounds();
			g.setColor(new Color(240, 240, 240));
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
			g.setFont(editorPane.getFont());
			int height = lineHeight();
			int top = editorPane.getInsets().top;
			int ascent = g.getFontMetrics().getAscent();
			int lines = editorPane.getDocument().getDefaultRootElement().getElementCount();
			int first = Math.max(0, (clip.y - top) / height);
			int last = Math.min(lines - 1, (clip.y + clip.height - top) / height);
			for (int line = first; line <= last; line++) {
				int y = top + line * height;
				Boolean enabled = breakPoints.get(line);
				if (enabled != null) {
					g.setColor(enabled.booleanValue() ? new Color(200, 40, 40) : Color.GRAY);
					g.fillOval(2, y + (height - 10) / 2, 10, 10);
				}
				if (line == debuggerLine) {
					g.setColor(new Color(60, 130, 60));
					int cy = y + height / 2;
					g.fillPolygon(new int[] { 2, 12, 2 }, new int[] { cy - 5, cy, cy + 5 }, 3);
				}
				g.setColor(Color.GRAY);
				String text = String.valueOf(line + 1);
				g.drawString(text, getWidth() - 4 - g.getFontMetrics().stringWidth(text), y + ascent);
			}
		}
	}
}
