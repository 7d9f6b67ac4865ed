package org.zenrizo.engine;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * A loaded model that an EMT engine generates from.
 */
public interface IModel {

	/**
	 * Gets the namespace URI of the model's metamodel.
	 * 
	 * @return the nsURI
	 */
	String getNsURI();

	/**
	 * Gets the root objects of the model.
	 * 
	 * @return the roots, in the resource's order
	 */
	List<EObject> getRoots();
}
