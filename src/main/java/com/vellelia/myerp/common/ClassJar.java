package com.vellelia.myerp.common;

/**
 * One jar entry of a ClassJarSet: the package prefixes (each ending in '.') whose classes the jar
 * files provide.
 */
public class ClassJar {
	public final String[] packages;

	public final String[] files;

	public ClassJar(String[] packages, String[] files) {
		this.packages = packages;
		this.files = files;
	}
}
