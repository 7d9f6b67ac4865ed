package org.zenrizo.template;

/**
 * An element of a template resource set.
 */
public class Resource {

	/**
	 * The resource set holding this resource, or null.
	 */
	private ResourceSet container;

	/**
	 * Creates a resource held by no resource set.
	 */
	public Resource() {
		// Default constructor
	}

	/**
	 * Creates a resource at the end of the given resource set.
	 * 
	 * @param container
	 *            the resource set that will hold it
	 */
	public Resource(ResourceSet container) {
		this.container = container;
		container.getResources().add(this);
	}

	/**
	 * Gets the resource set holding this resource.
	 * 
	 * @return the resource set, or null
	 */
	public Object eContainer() {
		return container;
	}
}
