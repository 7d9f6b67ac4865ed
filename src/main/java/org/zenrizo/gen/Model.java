/*
 * Loads a model file into the resource set and reads its namespace URI reflectively from the
 * package class named by metaModelClassName; getRoots lists the model's top-level objects.
 */
package org.zenrizo.gen;

import java.util.ArrayList;
import java.util.List;

import org.zenrizo.engine.IModel;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

public class Model implements IModel {

	private String nsURI;

	private Resource resource;

	public Model(ResourceSet resourceSet, String metaModelClassName, URI modelURI)
			throws Exception {
		Class<?> packageClass = Class.forName(metaModelClassName);
		// A class lacking either public field makes getField throw NoSuchFieldException, so
		// construction fails before the model is loaded.
		Object eInstanceField = packageClass.getField("eINSTANCE"); //$NON-NLS-1$
		nsURI = (String) (packageClass.getField("eNS_URI").get(eInstanceField)); //$NON-NLS-1$
		resource = resourceSet.getResource(modelURI, true);
	}

	public String getNsURI() {
		return nsURI;
	}

	public List<EObject> getRoots() {
		List<EObject> ret = new ArrayList<EObject>();
		for (int i = 0; i < resource.getContents().size(); i++) {
			ret.add(resource.getContents().get(i));
		}
		return ret;
	}
}
