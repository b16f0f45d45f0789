/*
 * Abstract node base whose constructor sets kind to 35 and leaves getLength to subclasses.
 */
package unnamed;

/**
 * 长度基类
 */
public abstract class LengthBase extends RoundedBoxNode {
	public LengthBase() {
		kind = 35;
	}

	/**
	 * 获得长度
	 */
	public abstract int getLength();
}
