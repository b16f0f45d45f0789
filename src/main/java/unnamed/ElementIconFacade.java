/*
 * Supplies element and link icons for a diagram. Two static tables map integer type codes to
 * file-name stems, and a PNG named "<stem>_<state>.png" is loaded as a class resource relative to
 * ResourceUtil. The static block fills both tables when the class initializes, so they are ready
 * before getInstance returns. The single instance is created lazily and holds no state of its own.
 */
package unnamed;

import com.vellelia.myerp.billform.classicgraph.element.IElementFacade;
import com.vellelia.myerp.billform.classicgraph.resource.ResourceUtil;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public final class ElementIconFacade implements IElementFacade {
	/**
	 * Created on the first getInstance call. The null check is not synchronized, but because the
	 * class has no instance fields, any extra instance would behave the same.
	 */
	private static ElementIconFacade instance;
	/**
	 * Several codes share one stem: 13 and 35 map to "sub", 14 and 32 to "data_map", and 22 and 33
	 * to "bpautotask".
	 */
	private static Hashtable iconTypes;
	private static Hashtable linkTypes;

	private ElementIconFacade() {
	}

	public static ElementIconFacade getInstance() {
		if (ElementIconFacade.instance == null) {
			ElementIconFacade.instance = new ElementIconFacade();
		}

		return ElementIconFacade.instance;
	}

	@Override
	public final Image getElementIcon(final int type, final int state) {
		// For example, type 3 with state 1 gives "decision_1.png". An unmapped type concatenates
		// null into the name, as in "null_1.png".
		final String fileName = (String) ElementIconFacade.iconTypes.get(Integer.valueOf(type)) + "_" + state + ".png";
		BufferedImage image = null;
		try {
			// The relative name resolves against ResourceUtil's package. A missing file makes
			// getResource return null, and ImageIO.read rejects a null input; that failure is
			// caught below.
			image = ImageIO.read(ResourceUtil.class.getResource(fileName));
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		// Returns null on any load failure, so callers must handle a missing icon.
		return image;
	}

	@Override
	public final Image getLinkIcon(final int type, final int state) {
		// Link codes 1 and 2 both use "transition". For example, type 0 with state 2 gives
		// "association_2.png".
		final String fileName = (String) ElementIconFacade.linkTypes.get(Integer.valueOf(type)) + "_" + state + ".png";
		BufferedImage image = null;
		try {
			image = ImageIO.read(ResourceUtil.class.getResource(fileName));
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return image;
	}

	static {
		// Runs once during class initialization. Any code not put here has no icon stem.
		ElementIconFacade.iconTypes = new Hashtable();
		ElementIconFacade.iconTypes.put(Integer.valueOf(1), "begin");
		ElementIconFacade.iconTypes.put(Integer.valueOf(9), "end");
		ElementIconFacade.iconTypes.put(Integer.valueOf(8), "branch_end");
		ElementIconFacade.iconTypes.put(Integer.valueOf(3), "decision");
		ElementIconFacade.iconTypes.put(Integer.valueOf(5), "fork");
		ElementIconFacade.iconTypes.put(Integer.valueOf(6), "join");
		ElementIconFacade.iconTypes.put(Integer.valueOf(2), "task");
		ElementIconFacade.iconTypes.put(Integer.valueOf(4), "decision_task");
		ElementIconFacade.iconTypes.put(Integer.valueOf(10), "vote_task");
		ElementIconFacade.iconTypes.put(Integer.valueOf(7), "state");
		ElementIconFacade.iconTypes.put(Integer.valueOf(11), "audit");
		ElementIconFacade.iconTypes.put(Integer.valueOf(12), "embbed");
		ElementIconFacade.iconTypes.put(Integer.valueOf(13), "sub");
		ElementIconFacade.iconTypes.put(Integer.valueOf(35), "sub");
		ElementIconFacade.iconTypes.put(Integer.valueOf(31), "variant");
		ElementIconFacade.iconTypes.put(Integer.valueOf(14), "data_map");
		ElementIconFacade.iconTypes.put(Integer.valueOf(32), "data_map");
		ElementIconFacade.iconTypes.put(Integer.valueOf(15), "h_swimline");
		ElementIconFacade.iconTypes.put(Integer.valueOf(16), "v_swimline");
		ElementIconFacade.iconTypes.put(Integer.valueOf(17), "package");
		ElementIconFacade.iconTypes.put(Integer.valueOf(29), "levelline");
		ElementIconFacade.iconTypes.put(Integer.valueOf(30), "layeritem");
		ElementIconFacade.iconTypes.put(Integer.valueOf(18), "bpbegin");
		ElementIconFacade.iconTypes.put(Integer.valueOf(19), "bpend");
		ElementIconFacade.iconTypes.put(Integer.valueOf(20), "bpmanualinput");
		ElementIconFacade.iconTypes.put(Integer.valueOf(21), "bpmanualtask");
		ElementIconFacade.iconTypes.put(Integer.valueOf(22), "bpautotask");
		ElementIconFacade.iconTypes.put(Integer.valueOf(33), "bpautotask");
		ElementIconFacade.iconTypes.put(Integer.valueOf(23), "bpsubprocess");
		ElementIconFacade.iconTypes.put(Integer.valueOf(24), "bpchoice");
		ElementIconFacade.iconTypes.put(Integer.valueOf(25), "bpevent");
		ElementIconFacade.iconTypes.put(Integer.valueOf(26), "bpjoin");
		ElementIconFacade.iconTypes.put(Integer.valueOf(27), "bpfork");
		ElementIconFacade.iconTypes.put(Integer.valueOf(28), "memo");
		ElementIconFacade.iconTypes.put(Integer.valueOf(34), "billentity");
		ElementIconFacade.linkTypes = new Hashtable();
		ElementIconFacade.linkTypes.put(Integer.valueOf(0), "association");
		ElementIconFacade.linkTypes.put(Integer.valueOf(1), "transition");
		ElementIconFacade.linkTypes.put(Integer.valueOf(2), "transition");
		ElementIconFacade.linkTypes.put(Integer.valueOf(3), "mapdata");
	}
}
