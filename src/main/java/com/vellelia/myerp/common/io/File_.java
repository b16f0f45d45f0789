package com.vellelia.myerp.common.io;

/**
 * A file of the cached file tree.
 */
class File_ extends Element {

	public File_(String name, String path) {
		this.name = name;
		this.path = path;
	}

	@Override
	public boolean isFile() {
		return true;
	}
}
