/*
 * Maps each LineShape ordinal to a case number from 1 to 5 for use in switch statements; any shape
 * not listed keeps 0.
 */
package unnamed;

import com.vellelia.myerp.workflow.model.enums.LineShape;

public final class LineShapeSwitchMap {
	public static final int[] map;


	static {
		int[] sa = new int[LineShape.values().length];
		map = sa;
		try {
			// Swallowing NoSuchFieldError lets a LineShape without this constant leave its slot 0
			// instead of failing class loading.
			map[LineShape.BorkenLine.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[LineShape.LineShape1.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[LineShape.LineShape2.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[LineShape.LineShape3.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[LineShape.LineShape4.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
	}
}
