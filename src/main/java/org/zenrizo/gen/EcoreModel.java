/*
 * Loads an Ecore metamodel file into the resource set, registers its root package and every nested
 * subpackage in the global package registry under their namespace URIs, then loads the model file.
 * getNsURI reports the root package's URI and getRoots lists the model's top-level objects. The
 * "ecore" and "xmi" extensions are first bound to factories in the global registry, so both files
 * can be parsed.
 */
package org.zenrizo.gen;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zenrizo.engine.IModel;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

public class EcoreModel implements IModel {

	private String nsURI;

	private Resource resource;

	public EcoreModel(ResourceSet resourceSet, URI ecoreURI, URI modelURI) {

		/*
		 * Register the resource factories for the "ecore" and "xmi" extensions.
		 */
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(
				"ecore", new EcoreResourceFactoryImpl());
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(
				"xmi", new XMIResourceFactoryImpl());

		/*
		 * Register the package of the metamodel and all its subpackages.
		 */
		Resource eCoreResource = resourceSet.getResource(ecoreURI, true);
		// An empty metamodel resource skips registration entirely, leaving nsURI null.
		if (eCoreResource.getContents().size() > 0) {
			EObject result = eCoreResource.getContents().get(0);
			List<EObject> ePackageList = new ArrayList<EObject>();
			ePackageList.add(result);
			// Breadth-first walk over the package tree. nsURI holds the URI of the root package.
			while (ePackageList.size() > 0) {
				// Items are taken from the front and subpackages appended to the back, so for root
				// A with subpackages B and C the order is A, B, C, then B's children.
				Object current = ePackageList.remove(0);
				if (current instanceof EPackage) {
					EPackage ePackage = (EPackage) current;
					// If the first content object is not an EPackage, nsURI stays null.
					if (current == result) {
						this.nsURI = ePackage.getNsURI();
					}
					EPackage.Registry.INSTANCE.put(ePackage.getNsURI(), ePackage);
					Iterator<EPackage> itSubPackage = ePackage.getESubpackages().iterator();
					while (itSubPackage.hasNext()) {
						EPackage subPackage = itSubPackage.next();
						ePackageList.add(subPackage);
					}
				}
			}
		}

		// Loaded after registration, so the model's namespace can be resolved through the global
		// package registry.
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
