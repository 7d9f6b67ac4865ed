package org.zenrizo.gen.extension.vm;

import java.util.ArrayList;
import java.util.List;

import org.zenrizo.template.Resource;
import org.zenrizo.template.ResourceSet;
import org.zenrizo.template.core.Template;

/**
 * This is the simplest default template loader that does nothing with the content.
 */
public class DefaultTemplateLoader extends Resource implements ITemplateLoader {
	/**
	 * Default behaviour: returns the content unchanged.
	 * @see org.zenrizo.gen.extension.vm.ITemplateLoader#load(String)
	 */
	public String load(String content) {
		return content;
	}
	
	/**
	 * Default behaviour: collects the templates placed before this loader in the template's resource set.
	 * @see org.zenrizo.gen.extension.vm.ITemplateLoader#goToSpecifics(Template)
	 */
	public Template[] goToSpecifics(Template template) {
		List<Template> specifics = new ArrayList<>();
		// The template's container must be a ResourceSet, or this cast throws ClassCastException.
		List<Resource> resources = ((ResourceSet)template.eContainer()).getResources();
		// If this loader is absent from the list, indexOf returns -1 and an empty array results;
		// only resources ahead of it are scanned, in list order.
		for (int i = 0; i < resources.indexOf(this); i++) {
			if (resources.get(i) instanceof Template) {
				specifics.add((Template)resources.get(i));
			}
		}
		return specifics.toArray(new Template[specifics.size()]);
	}

}
