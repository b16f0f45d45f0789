/*
 * Represents one node in a configuration tree: a whole config, a package inside it, a single
 * source file, a jar, or the client or server jars folder. Each constructor fills only the fields
 * for its kind and then sets key from toString, so key is the display text. resolvePath and
 * toString test the fields in the same order to decide the kind: source, then packagePath,
 * jarName, jarsRoot, and finally config alone.
 */
package unnamed;

import com.vellelia.myerp.mid.Config;

import java.io.File;

public final class ConfigLocation extends NamedItem2 {

	public Config config;

	public String packagePath = null;
	public SourceFileInfo source = null;

	public String jarName = null;
	private boolean clientSide;

	private boolean jarsRoot = false;

	public ConfigLocation(Config config) {
		super("", "", 501);
		this.config = config;
		this.key = this.toString();
	}

	public ConfigLocation(Config config, String packagePath) {
		super("", "", 502);
		this.config = config;
		this.packagePath = packagePath;
		this.key = this.toString();
	}

	public ConfigLocation(SourceFileInfo source) {
		super("", "", 510);
		this.config = source.config;
		this.source = source;
		// The source kind also sets packagePath, so the source check must come first in
		// resolvePath and toString, or a source file would be treated as its package.
		this.packagePath = SourceFileInfo.getPackageName(source.className);
		this.key = this.toString();
	}

	public ConfigLocation(Config config, String jarName, boolean clientSide) {
		super("", "", 511);
		this.config = config;
		this.jarName = jarName;
		this.clientSide = clientSide;
		this.key = this.toString();
	}

	public ConfigLocation(Config config, boolean clientSide) {
		super("", "", 503);
		this.config = config;
		this.jarsRoot = true;
		this.clientSide = clientSide;
		this.key = this.toString();
	}

	public final String resolvePath() {
		String path;
		if (this.source != null) {
			path = this.source.filePath;
		} else if (this.packagePath != null) {
			path = this.config.getPackagePath(this.packagePath);
		} else if (this.jarName != null) {
			// For example, jarName a.jar on the client side resolves to the client jars path, then
			// a separator, then a.jar.
			path = this.clientSide ? this.config.getClientJarsPath() + File.separator + this.jarName : this.config.getServerJarsPath() + File.separator + this.jarName;
		} else if (this.jarsRoot) {
			path = this.clientSide ? this.config.getClientJarsPath() : this.config.getServerJarsPath();
		} else if (this.config != null) {
			path = this.config.path;
		} else {
			path = null;
		}

		return path;
	}

	@Override
	public final String toString() {
		String text;
		if (this.source != null) {

			// For className x.y.Foo the text is Foo.java; a name with no dot gives index -1, so
			// the whole name is kept.
			final int idx2 = this.source.className.lastIndexOf(".");
			text = this.source.className.substring(idx2+1)+".java";

		} else if (this.packagePath != null) {
			text = this.packagePath;
		} else if (this.jarName != null) {
			text = this.jarName;
		} else if (this.jarsRoot) {
			text = this.clientSide ? "clientJars" : "serverJars";
		} else if (this.config != null) {
			String name;
			// A config with a null or empty name is shown with a fixed default label.
			if ((name = this.config.name) == null || name.length() == 0) {
				name = "主配置";
			}

			text = name;
		} else {
			text = null;
		}

		return text;
	}

	@Override
	public final boolean equals(Object o) {

		if (!(o instanceof ConfigLocation)) {
			return false;
		}

		ConfigLocation other = (ConfigLocation) o;
		return equalsNullSafe(this.config, other.config) && equalsNullSafe(this.source, other.source) && equalsNullSafe(this.packagePath, other.packagePath)
				&& equalsNullSafe(this.jarName, other.jarName) && equalsNullSafe(this.jarsRoot, other.jarsRoot) && equalsNullSafe(this.clientSide, other.clientSide);
	}

	@Override
	public final int hashCode() {
		// Objects without a packagePath all share -1. Equal objects have equal config, packagePath
		// and source, the only fields hashed, so this agrees with equals.
		if (packagePath == null) {
			return -1;
		}
		int result = config.hashCode();
		result = 31 * result + packagePath.hashCode();
		result = 31 * result + (source == null ? 0 : source.hashCode());
		return result;
	}


	private static boolean equalsNullSafe(Object first, Object second) {

		return first == second || first != null && first.equals(second);
	}
}
