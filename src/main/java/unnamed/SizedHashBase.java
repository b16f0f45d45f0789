package unnamed;

/**
 * The table is sized at twice the number of entries in BufferSizes.sizes.
 */
public abstract class SizedHashBase extends HashTableBase {
    
	protected SizedHashBase() {
        super((BufferSizes.sizes.length << 1));
    }
}
