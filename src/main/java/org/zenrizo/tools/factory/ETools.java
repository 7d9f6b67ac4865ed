package org.zenrizo.tools.factory;

import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * Holds the EMF ResourceSet used to load templates and models.
 */
public final class ETools {

	/**
	 * The shared resource set, created on first use.
	 */
	private static ResourceSet resourceSet;

	/**
	 * Private constructor as this class must contain only static members.
	 */
	private ETools() {
		// Default constructor
	}

	/**
	 * Gets the ResourceSet. The first call with none set creates one that loads every file
	 * extension as XMI, so that models load outside Eclipse.
	 * 
	 * @return the resource set
	 */
	public static ResourceSet getResourceSet() {
		if (resourceSet == null) {
			resourceSet = new ResourceSetImpl();
			resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", //$NON-NLS-1$
					new XMIResourceFactoryImpl());
		}
		return resourceSet;
	}

	/**
	 * Sets the ResourceSet.
	 * 
	 * @param resourceSet
	 *            the resource set to set
	 */
	public static void setResourceSet(ResourceSet resourceSet) {
		ETools.resourceSet = resourceSet;
	}
}
