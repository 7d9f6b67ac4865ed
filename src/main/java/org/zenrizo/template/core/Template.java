package org.zenrizo.template.core;

import org.zenrizo.template.Resource;
import org.zenrizo.template.ResourceSet;

/**
 * A template: the file name and the body generated for each object of a type.
 */
public class Template extends Resource {

	/**
	 * The name of the type the template applies to.
	 */
	private final String type;

	/**
	 * The file name, an expression text.
	 */
	private final String fileName;

	/**
	 * The body, an expression text.
	 */
	private final String body;

	/**
	 * Creates a template at the end of the given resource set.
	 * 
	 * @param container
	 *            the resource set that will hold it
	 * @param type
	 *            the name of the type it applies to
	 * @param fileName
	 *            the file name text
	 * @param body
	 *            the body text
	 */
	public Template(ResourceSet container, String type, String fileName, String body) {
		super(container);
		this.type = type;
		this.fileName = fileName;
		this.body = body;
	}

	/**
	 * Gets the name of the type the template applies to.
	 * 
	 * @return the type name
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the file name text.
	 * 
	 * @return the file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Gets the body text.
	 * 
	 * @return the body
	 */
	public String getBody() {
		return body;
	}
}
