package org.zenrizo.gen.extension.vm;

import org.zenrizo.template.core.Template;

/**
 * An interface for classes responsible for loading a template, if any.
 */
public interface ITemplateLoader {
	/**
	 * This method allows the user to define a load strategy according to the content of the file.
	 * @param content the contents of the template to be loaded.
	 * @return the new 'templated' version of the same template.
	 */
	String load(String content);

	/**
	 * This will be used in order to obtain the set of the loader's specified templates.
	 * @param template the template whose resource set is searched.
	 * @return An array of those specified templates.
	 */
	Template[] goToSpecifics(Template template);
}
