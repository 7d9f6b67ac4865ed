package org.zenrizo.template;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered set of template resources.
 */
public class ResourceSet {

	/**
	 * The resources, in order.
	 */
	private final List<Resource> resources = new ArrayList<Resource>();

	/**
	 * Gets the resources.
	 * 
	 * @return the live list of the resources, in order
	 */
	public List<Resource> getResources() {
		return resources;
	}
}
