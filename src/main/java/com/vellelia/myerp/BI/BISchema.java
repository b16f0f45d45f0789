package com.vellelia.myerp.BI;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * The BI schema (BISchema.xml) of a configuration: its cubes with their dimensions and measures.
 */
public class BISchema {

	public static final String xml = "BISchema.xml";

	private String configPath;

	private XMLFile file;

	public BISchema(String configPath) {
		this.configPath = configPath;
	}

	/**
	 * Reads BISchema.xml from the configuration folder; false when it cannot be read.
	 */
	public boolean load() {
		file = new XMLFile(new BILocalFileResolver(configPath));
		return file.readFile(xml, "Schema");
	}

	private ArrayList<Element> cubeElements() {
		return file.readChildList(file.getDocumentElement(), "Cube");
	}

	private Element cube(String name) {
		for (Element e : cubeElements()) {
			if (e.getAttribute("name").equals(name)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * The names of the cubes in schema order.
	 */
	public ArrayList getCubes() {
		ArrayList<String> names = new ArrayList<String>();
		for (Element e : cubeElements()) {
			names.add(e.getAttribute("name"));
		}
		return names;
	}

	/**
	 * The caption of the cube, or "" when there is no such cube.
	 */
	public String getCubeCaption(String name) {
		Element e = cube(name);
		return e == null ? "" : e.getAttribute("caption");
	}

	/**
	 * The dimension names of the cube; empty when there is no such cube.
	 */
	public ArrayList getCubeDimensions(String name) {
		return childNames(cube(name), "Dimension");
	}

	/**
	 * The measure names of the cube; empty when there is no such cube.
	 */
	public ArrayList getCubeMeasures(String name) {
		return childNames(cube(name), "Measure");
	}

	private ArrayList childNames(Element cube, String tag) {
		ArrayList<String> names = new ArrayList<String>();
		for (Element e : file.readChildList(cube, tag)) {
			names.add(e.getAttribute("name"));
		}
		return names;
	}
}
