package unnamed;

/**
 * A formula hint entry: the name inserted into the editor, its kind, its description (suffix) and,
 * for methods, its return value (note). The list shows the name.
 */
public final class SyntaxToken implements Cloneable {
    public String text;
    public MemberKind kind;
    public String suffix = "";
    public String note = "";

    public SyntaxToken(String text, MemberKind kind) {
        this.text = text;
        this.kind = kind;
    }

    public SyntaxToken(String text, MemberKind kind, String suffix) {
        this(text, kind);
        this.suffix = suffix;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    @Override
    public String toString() {
        return this.text;
    }
}
