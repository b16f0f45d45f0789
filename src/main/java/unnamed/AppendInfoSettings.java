package unnamed;

/**
 * Values the append item dialog confirms: the text, formula and key of the item and its wrap,
 * fill-print and draw-before-table flags (1 or 0). A null value leaves the item's own value.
 */
final class AppendInfoSettings {
	String text;
	String formula;
	String key;
	Integer wrap;
	Integer fill;
	Integer priorDraw;
}
