package unnamed;

/**
 * The quiet zone (margin, in modules) is twice the number of entries in UPCEANReader.sizes.
 */
public abstract class UPCEANWriter extends OneDimensionalCodeWriter {
    
	protected UPCEANWriter() {
        super((UPCEANReader.sizes.length << 1));
    }
}
