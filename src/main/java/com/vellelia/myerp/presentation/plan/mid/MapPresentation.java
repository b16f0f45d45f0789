/*
 * Keeps one shared PresentationInitDatabase, so the plan presentation tables are created at most
 * once per successful run, and reports whether a table key is one of those nine tables.
 */
package com.vellelia.myerp.presentation.plan.mid;

import com.vellelia.myerp.common.intf.IContext;

public class MapPresentation {

	private final static PresentationInitDatabase initDatabase = new PresentationInitDatabase();
	private static final String[] presentationTables = new String[] { "PLAN_CYCLOSTYLE", "PLAN_DISCRETENESS", "PLAN_GRAPHLIST", "PLAN_GRAPHRELATE", "PLAN_LINES", "PLAN_MODELS", "PLAN_POLYGONS", "PLAN_GLOBAL"
			, "PLAN_BGCOLORCONDS" };

	public static void init(IContext ctx) throws Throwable {
		initDatabase.runInitDatabase(ctx);
	}

	/**
	 * Comparison ignores case, so "plan_lines" matches; a null key returns false.
	 */
	public static boolean isPresentationTable(String tableKey) {
		int len = presentationTables.length;
		for (int i = 0; i < len; i++) {
			if (presentationTables[i].equalsIgnoreCase(tableKey)) {
				return true;
			}
		}
		return false;
	}
}
