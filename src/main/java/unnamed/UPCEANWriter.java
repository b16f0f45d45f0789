package unnamed;

/**
 * The quiet zone (sidesMargin, in modules) is twice the length of UPCEANReader.START_END_PATTERN.
 */
public abstract class UPCEANWriter extends OneDimensionalCodeWriter {
    
	protected UPCEANWriter() {
        super((UPCEANReader.START_END_PATTERN.length << 1));
    }
}
