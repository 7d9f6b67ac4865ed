package org.zenrizo.engine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.zenrizo.gen.extension.Extension;
import org.zenrizo.template.Resource;
import org.zenrizo.template.core.Template;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * The template engine: reads a template file and generates the text of files from the objects of a
 * model.
 * <p>
 * The template file starts with an optional line "metamodel &lt;package class&gt;", then holds
 * templates "[template &lt;Type&gt; &lt;file name&gt;]...[/template]". The file name and the body of
 * a template are texts whose expressions "${a.b}" read a path of features from the object the
 * template applies to.
 */
public class EMT {

	/**
	 * The metamodel line.
	 */
	private static final Pattern METAMODEL = Pattern.compile("\\A\\s*metamodel\\s+(\\S+)"); //$NON-NLS-1$

	/**
	 * A template: its type, its file name, and its body from the line after its opening tag.
	 */
	private static final Pattern TEMPLATE = Pattern.compile(
			"\\[template\\s+(\\S+)\\s+([^\\]]+)\\]\\R?(.*?)\\[/template\\]", Pattern.DOTALL); //$NON-NLS-1$

	/**
	 * An expression.
	 */
	private static final Pattern EXPRESSION = Pattern.compile("\\$\\{([^}]*)\\}"); //$NON-NLS-1$

	/**
	 * The metamodel named by the template file.
	 */
	private final Metamodel metamodel;

	/**
	 * The templates, in file order.
	 */
	private final org.zenrizo.template.ResourceSet templates = new org.zenrizo.template.ResourceSet();

	/**
	 * The errors of the last generation.
	 */
	private final StringBuffer logs = new StringBuffer();

	/**
	 * The number of threads of a generation.
	 */
	private int threadsNumber = Extension.getThreadsNumber();

	/**
	 * The number of EObjects handled by a task.
	 */
	private int eObjectsPerThread = Extension.getEObjectsPerThread();

	/**
	 * Reads a template file. Its text goes through Extension.getTemplateLoader().load before it is
	 * parsed.
	 * 
	 * @param resourceSet
	 *            the resource set whose URI converter reads the file
	 * @param templateURI
	 *            the template file
	 * @param classLoader
	 *            the class loader of the metamodel's package class
	 * @throws Exception
	 *             if the file cannot be read or the package class cannot be loaded
	 */
	public EMT(ResourceSet resourceSet, URI templateURI, ClassLoader classLoader) throws Exception {
		String text;
		try (InputStream in = resourceSet.getURIConverter().createInputStream(templateURI)) {
			text = Extension.getTemplateLoader().load(new String(in.readAllBytes()));
		}
		Matcher matcher = METAMODEL.matcher(text);
		String packageClass = null;
		if (matcher.find()) {
			packageClass = matcher.group(1);
			// Initialising the package class registers its package with EMF
			Class.forName(packageClass, true, classLoader);
		}
		metamodel = new Metamodel(packageClass);
		matcher = TEMPLATE.matcher(text);
		while (matcher.find()) {
			// The template adds itself to the resource set
			new Template(templates, matcher.group(1), matcher.group(2).trim(), matcher.group(3));
		}
	}

	/**
	 * Gets the metamodel named by the template file.
	 * 
	 * @return the metamodel
	 */
	public Metamodel getMetamodel() {
		return metamodel;
	}

	/**
	 * Gets the errors of the last generation.
	 * 
	 * @return the errors, empty when there were none
	 */
	public StringBuffer getLogs() {
		return logs;
	}

	/**
	 * Sets the number of threads of a generation.
	 * 
	 * @param threadsNumber
	 *            the number of threads
	 */
	public void setThreadsNumber(int threadsNumber) {
		this.threadsNumber = threadsNumber;
	}

	/**
	 * Sets the number of EObjects handled by a thread at a time.
	 * 
	 * @param eObjectsPerThread
	 *            the number of EObjects
	 */
	public void setEObjectsPerThread(int eObjectsPerThread) {
		this.eObjectsPerThread = eObjectsPerThread;
	}

	/**
	 * Generates from the roots of a model.
	 * 
	 * @param model
	 *            the model
	 * @param recursive
	 *            <code>true</code> to generate from all the contents of the roots too
	 * @return the generated contents, by file name relative to the generation root
	 * @throws Exception
	 *             if a generation task fails
	 */
	public Map<String, String> gen(IModel model, boolean recursive) throws Exception {
		return gen(model.getRoots(), recursive);
	}

	/**
	 * Generates from an object.
	 * 
	 * @param eObject
	 *            the object
	 * @param recursive
	 *            <code>true</code> to generate from all its contents too
	 * @return the generated contents, by file name relative to the generation root
	 * @throws Exception
	 *             if a generation task fails
	 */
	public Map<String, String> gen(EObject eObject, boolean recursive) throws Exception {
		return gen(Collections.singletonList(eObject), recursive);
	}

	/**
	 * Cuts the objects into slices of eObjectsPerThread, generates them on threadsNumber threads
	 * and gathers the results in model order.
	 */
	private Map<String, String> gen(List<EObject> roots, boolean recursive) throws Exception {
		logs.setLength(0);
		List<EObject> eObjects = new ArrayList<EObject>();
		for (EObject root : roots) {
			eObjects.add(root);
			if (recursive) {
				root.eAllContents().forEachRemaining(eObjects::add);
			}
		}
		// Each template with its specifics, asked of the loader once per generation
		Map<Template, List<Template>> applied = new LinkedHashMap<Template, List<Template>>();
		for (Resource resource : templates.getResources()) {
			if (resource instanceof Template template) {
				List<Template> list = new ArrayList<Template>();
				list.add(template);
				Collections.addAll(list, Extension.getTemplateLoader().goToSpecifics(template));
				applied.put(template, list);
			}
		}
		ExecutorService pool = Executors.newFixedThreadPool(threadsNumber);
		try {
			List<Future<Map<String, String>>> slices = new ArrayList<Future<Map<String, String>>>();
			for (int i = 0; i < eObjects.size(); i += eObjectsPerThread) {
				List<EObject> slice = eObjects.subList(i, Math.min(i + eObjectsPerThread, eObjects.size()));
				slices.add(pool.submit(() -> genSlice(slice, applied)));
			}
			Map<String, String> ret = new LinkedHashMap<String, String>();
			for (Future<Map<String, String>> slice : slices) {
				ret.putAll(slice.get());
			}
			return ret;
		} finally {
			pool.shutdown();
		}
	}

	/**
	 * Evaluates on each object the templates that apply to it, and their specifics.
	 */
	private Map<String, String> genSlice(List<EObject> eObjects, Map<Template, List<Template>> applied) {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		for (EObject eObject : eObjects) {
			for (Map.Entry<Template, List<Template>> entry : applied.entrySet()) {
				if (applies(entry.getKey(), eObject)) {
					for (Template template : entry.getValue()) {
						ret.put(eval(template, template.getFileName(), eObject), eval(template, template.getBody(), eObject));
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Tells whether the object's EClass, or one of its super types, is the template's type.
	 */
	private static boolean applies(Template template, EObject eObject) {
		EClass eClass = eObject.eClass();
		return template.getType().equals(eClass.getName())
				|| eClass.getEAllSuperTypes().stream().anyMatch(type -> template.getType().equals(type.getName()));
	}

	/**
	 * Replaces each expression of a text by its value on the object.
	 */
	private String eval(Template template, String text, EObject eObject) {
		Matcher matcher = EXPRESSION.matcher(text);
		StringBuffer ret = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(ret, Matcher.quoteReplacement(value(template, matcher.group(1).trim(), eObject)));
		}
		matcher.appendTail(ret);
		return ret.toString();
	}

	/**
	 * Reads a path of features from the object, going on from each value of a many-valued feature;
	 * the values' string forms are joined with ", ". A name that is not a feature is logged and
	 * gives "".
	 */
	private String value(Template template, String path, EObject eObject) {
		List<Object> values = Collections.singletonList(eObject);
		for (String name : path.split("\\.")) { //$NON-NLS-1$
			List<Object> next = new ArrayList<Object>();
			for (Object value : values) {
				EStructuralFeature feature = value instanceof EObject ? ((EObject) value).eClass()
						.getEStructuralFeature(name) : null;
				if (feature == null) {
					logs.append("[template " + template.getType() + "] ${" + path + "}: " + name //$NON-NLS-1$ //$NON-NLS-2$
							+ " is not a feature\n"); //$NON-NLS-1$
					return ""; //$NON-NLS-1$
				}
				Object featureValue = ((EObject) value).eGet(feature);
				if (featureValue instanceof Collection) {
					next.addAll((Collection<?>) featureValue);
				} else if (featureValue != null) {
					next.add(featureValue);
				}
			}
			values = next;
		}
		return values.stream().map(String::valueOf).collect(Collectors.joining(", ")); //$NON-NLS-1$
	}
}
