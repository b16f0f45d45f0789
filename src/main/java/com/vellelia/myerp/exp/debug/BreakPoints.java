/*
 * Keeps one shared list of debug breakpoints for expression evaluation, loaded lazily from
 * BreakPoints.xml in the config directory and written back after each change. Adding, removing and
 * toggling skip-all first notify the registered listeners and then save; save failures are
 * printed, not thrown. The evaluator calls isStep and isStepAfterParasEval for each node. A
 * pending step request in the current debug thread's StepController takes priority, and a hit
 * resets that state. Static helpers parse breakpoint text and match node-path patterns.
 */
package com.vellelia.myerp.exp.debug;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.domformat.AttrSortConfig;
import com.vellelia.myerp.common.domformat.DomAttributeSortPersist;
import com.vellelia.myerp.common.domformat.W3cDocument;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.debug.IBreakPointChangeListener;
import com.vellelia.myerp.exp.SimpleNode;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;

import unnamed.AbstractConfigItem;
import unnamed.BreakPointsXml;
import unnamed.ExpressionCondition;
import unnamed.FieldValueChangeMeta;
import unnamed.SqlFormula;
import unnamed.StepController;

public class BreakPoints {

	public ArrayList breakPoints = new ArrayList();

	public static BreakPoints instance;

	/**
	 * The instance is created on first use; if loading fails, an empty instance is kept, so later
	 * calls never retry the load.
	 */
	public static BreakPoints getInstance() {
		if (instance == null) {
			try {
				instance = load();
			} catch (Throwable t) {
				t.printStackTrace();
				instance = new BreakPoints();
			}
		}
		return instance;
	}

	public boolean skipAll = false;

	/**
	 * Listeners are notified and the file is saved only when the value actually changes, so
	 * setting the same value twice does nothing.
	 */
	public final void setSkipAll(boolean skipAll) {
		if (this.skipAll != skipAll) {
			this.skipAll = skipAll;
			for (IBreakPointChangeListener listener : (ArrayList<IBreakPointChangeListener>) listeners) {
				listener.SkipAllBreakPointChanged(skipAll);
			}
			try {
				save();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * An entry equal to one already in the list is ignored without notifying anyone or saving, so
	 * the list holds no duplicates by equals.
	 */
	public final void addBreakPoint(AbstractConfigItem breakPoint) {
		for (AbstractConfigItem existing : (ArrayList<AbstractConfigItem>) breakPoints) {
			if (existing.equals(breakPoint)) {
				return;
			}
		}
		breakPoints.add(breakPoint);
		for (IBreakPointChangeListener listener : (ArrayList<IBreakPointChangeListener>) listeners) {
			listener.addBreakPoint(breakPoint);
		}
		try {
			save();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Only the first equal entry is removed; when nothing matches, the method returns false
	 * without notifying listeners or saving.
	 */
	public final boolean removeBreakPoint(AbstractConfigItem breakPoint) {
		for (Iterator iter = breakPoints.iterator(); iter.hasNext();) {
			AbstractConfigItem existing = (AbstractConfigItem) iter.next();
			if (existing.equals(breakPoint)) {
				iter.remove();
				for (IBreakPointChangeListener listener : (ArrayList<IBreakPointChangeListener>) listeners) {
					listener.removeBreakPoint(breakPoint);
				}
				try {
					save();
				} catch (Throwable t) {
					t.printStackTrace();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * A pending step request from the StepController decides first; otherwise an enabled, matching
	 * ExpressionCondition does. For example, with no step pending and one enabled condition
	 * matching nodePath, the result is true and the step state is reset.
	 */
	public boolean isStep(Expression expression, String nodePath) {
		if (skipAll) {
			return false;
		}

		StepController debugState = DebugThreadManager.instance
				.getDebugThread().debugState;

		boolean isBreak;

		if (debugState.isBreakpointHit(expression, nodePath)) {
			isBreak = true;
		} else {
			isBreak = !skipAll && hasBreakPoint2(expression, nodePath);
		}
		if (isBreak) {
			debugState.reset();
		}
		return isBreak;

	}

	/**
	 * Unlike isStep, stored breakpoints are not consulted here; only a pending step request can
	 * cause a break, and an expression with no metaObject never breaks.
	 */
	public boolean isStepAfterParasEval(Expression expression, String nodePath) {
		if (skipAll) {
			return false;
		}

		if (expression.metaObject == null) {
			return false;
		}

		boolean isBreak;

		StepController debugState = DebugThreadManager.instance
				.getDebugThread().debugState;

		if (debugState.isBreakpointHit(expression, nodePath)) {
			isBreak = true;
		} else {
			isBreak = false;
		}
		if (isBreak) {
			debugState.reset();
		}
		return isBreak;
	}

	/**
	 * A breakpoint counts only if it matches and is enabled; entries that are not
	 * ExpressionCondition are skipped.
	 */
	private boolean hasBreakPoint2(Expression expression, String nodePath) {
		for (Object abi : breakPoints) {
			if (abi instanceof ExpressionCondition) {
				ExpressionCondition ec = (ExpressionCondition) abi;
				if (ec.matches(expression, nodePath) && ec.enabled) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches by path text alone, regardless of the enabled flag.
	 */
	public final boolean hasBreakPoint(String nodePath) {
		for (Object abi : breakPoints) {
			if (abi instanceof ExpressionCondition) {
				ExpressionCondition ec = (ExpressionCondition) abi;
				if (ec.matchesText(nodePath)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rewrites the whole list as XML on each call, ordering attributes by the attrsort.txt rules
	 * in the application path; if that file is missing, the FileInputStream throws.
	 */
	public final void save() throws IOException {
		File file = new File(App.getConfigPath(App.getEnv(null))
				+ File.separator + "BreakPoints.xml");
		if (!file.exists()) {
			file.createNewFile();
		}

		Document doc = UtilXml.createDocument();
		BreakPointsXml.writeBreakPoints(this, doc);
		FileOutputStream out = new FileOutputStream(file);
		String filename = DesignerUtil.getAppPath() + File.separator
				+ "attrsort.txt";
		AttrSortConfig config = new AttrSortConfig();
		config.read(new FileInputStream(filename));
		DomAttributeSortPersist persist = new DomAttributeSortPersist(config);
		byte[] data = persist.toBytes(new W3cDocument(doc));
		out.write(data);
		out.close();
	}

	/**
	 * A missing file gives an empty list; parse errors propagate to the caller, which getInstance
	 * catches.
	 */
	public static BreakPoints load() {
		File file = new File(App.getConfigPath(App.getEnv(null))
				+ File.separator + "BreakPoints.xml");
		if (!file.exists()) {
			return new BreakPoints();
		}
		DebugUtil.debug("Load BreakPoint From:" + file.getAbsolutePath());
		Document doc = UtilXml.xmlFile2Document(file);
		BreakPoints result = BreakPointsXml.readBreakPoints(doc);
		return result;
	}

	/**
	 * The node is found by identity among its parent's children. If the parent has 3 children and
	 * the node is at index 2, the loop stops at i=1 and null is returned; a root node also gives
	 * null.
	 */
	public static SimpleNode getNextSibling(SimpleNode node) {
		if (node.jjtGetParent() != null) {
			SimpleNode p = (SimpleNode) node.jjtGetParent();
			int c = p.jjtGetNumChildren();
			for (int i = 0; i < c - 1; i++) {
				if (p.jjtGetChild(i) == node) {
					return (SimpleNode) p.jjtGetChild(i + 1);
				}
			}
		}
		return null;
	}

	/**
	 * Listeners are called in registration order, and registering the same listener twice means it
	 * is called twice.
	 */
	public ArrayList listeners = new ArrayList();

	public final void addChangeListener(IBreakPointChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * The parsers are tried in a fixed order and the first non-null result wins; null is returned
	 * when none of them recognize the text.
	 */
	public static AbstractConfigItem createBreakPoint(String str) {
		AbstractConfigItem ec = ExpressionCondition.parse(str);
		if (ec != null) {
			return ec;
		}
		FieldValueChangeMeta fv = FieldValueChangeMeta.parse(str);
		if (fv != null) {
			return fv;
		}
		SqlFormula sqlFormula = SqlFormula.parse(str);
		if (sqlFormula != null) {
			return sqlFormula;
		}

		return null;
	}

	// A leading "!" negates the match; "*" matches any path
	public static boolean matches(String pattern, String nodePath) {
		// Matching ignores case, and a null pattern matches only a null path. For example, "!*"
		// negates "*" and so matches nothing, and "!!a" matches what "a" matches.
		if (pattern != null && pattern.startsWith("!")) {
			return !matches(pattern.substring(1), nodePath);
		}
		if (pattern == null && nodePath == null
				|| pattern != null
				&& (pattern.equalsIgnoreCase(nodePath) || "*".equals(pattern))) {
			return true;
		}
		return false;
	}
}
