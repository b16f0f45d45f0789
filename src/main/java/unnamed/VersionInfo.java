/*
 * Holds a product's identity and version numbers, with -1 marking an unset id or version, and
 * formats the name with its version for display.
 */
package unnamed;

public final class VersionInfo
{
    public int productId;
    public String productName;
    public int baseVersion;
    public int version;
    
    public VersionInfo() {
        this.productId = -1;
        this.baseVersion = -1;
        this.version = -1;
    }
    
    @Override
    public final String toString() {
        return this.productName + "(\u7248\u672c" + this.version + ")";
    }
}
