package org.zenrizo.gen.extension;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.zenrizo.gen.extension.chain.DefaultPostGeneration;
import org.zenrizo.gen.extension.chain.IPostGeneration;
import org.zenrizo.gen.extension.vm.DefaultTemplateLoader;
import org.zenrizo.gen.extension.vm.IOverdoneCodeStrategy;
import org.zenrizo.gen.extension.vm.ITemplateLoader;
import org.zenrizo.tools.factory.ETools;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Defines an entry point for extensions.
 * 
 */
public final class Extension {

	/**
	 * Private constructor as this class must contain only static members.
	 */
	private Extension() {
		// Default constructor
	}

	/**
	 * The template loader to use.
	 */
	private static ITemplateLoader templateLoader;

	/**
	 * Defined the code strategies used when generating code on overdone file.
	 */
	private static Map<String, IOverdoneCodeStrategy> overdoneStrategies;

	/**
	 * The post-generation actions to execute right after writing generated file to disk.
	 */
	private static List<IPostGeneration> postGenerationActions;

	/**
	 * The class loader that will be used to find the loaded Acceleo plug-ins.
	 */
	private static ClassLoader classLoader;

	/**
	 * The number of thread used to generation.
	 */
	private static int threadsNumber;

	/**
	 * The number of EObjects to be handled per thread.
	 */
	private static int eObjectsPerThread;

	// START STATIC PART
	static {
		// Initialize the template loader
		templateLoader = new DefaultTemplateLoader();

		// The default number of threads is the number of processors available + 1
		threadsNumber = Runtime.getRuntime().availableProcessors() + 1;

		// The default number of EObjects to be dispatched to a thread
		eObjectsPerThread = 20;
	}

	// END STATIC PART

	/**
	 * Adds an overdone strategy to the list of strategies that can be used.
	 * 
	 * @param fileExt
	 *            the extension
	 * @param strategy
	 *            the strategy to add.
	 */
	public static void addOverdoneStrategy(String fileExt, IOverdoneCodeStrategy strategy) {
		// If there are no overdoneStrategies defined yet
		if (overdoneStrategies == null) {
			// Instantiate the Map
			overdoneStrategies = new HashMap<String, IOverdoneCodeStrategy>();
		}
		// Add the overdone strategy
		overdoneStrategies.put(fileExt, strategy);
	}

	/**
	 * Returns the overdone code strategy for the given file name.
	 * 
	 * @param fileExt
	 *            the extension of the file for which to get the strategy
	 * @return the overdone code strategy tied to the given extension if there is one. Null otherwise.
	 */
	public static IOverdoneCodeStrategy getOverdoneStrategy(String fileExt) {
		// Null both when nothing was ever added and when fileExt has no strategy. A later add for
		// the same extension replaces the earlier one.
		IOverdoneCodeStrategy ret = null;
		// If overdoneStrategies has been defined
		if (overdoneStrategies != null) {
			// Use it
			ret = overdoneStrategies.get(fileExt);
		}

		// Done.
		return ret;
	}

	/**
	 * Adds a post generation action that will be executed right after writing generated file to disk.
	 * 
	 * @param postGeneration
	 *            the post generation to add.
	 * @return true if correctly added, false otherwise.
	 */
	public static boolean addPostGenerationAction(IPostGeneration postGeneration) {
		// If there are no postGenerationActions defined yet
		if (postGenerationActions == null) {
			// Initialize the list
			initPostGenerationActions();
		}
		// The first add also creates the list with a DefaultPostGeneration at its head, so added
		// actions come after it. Duplicates are kept.
		return postGenerationActions.add(postGeneration);
	}

	/**
	 * Gets the post generation actions.
	 * 
	 * @return the post generation actions
	 */
	public static List<IPostGeneration> getPostGenerationActions() {
		// If there are no postGenerationActions defined yet
		if (postGenerationActions == null) {
			// Initialize the list
			initPostGenerationActions();
		}
		// The live list is returned, not a copy, so callers' changes affect every later
		// generation.
		return postGenerationActions;
	}

	/**
	 * Initialises the postGenerationActions list.
	 * 
	 * @return true if correctly initialized, false otherwise.
	 */
	private static boolean initPostGenerationActions() {
		// Instantiate the list
		postGenerationActions = new LinkedList<IPostGeneration>();

		// Add default actions
		return postGenerationActions.add(new DefaultPostGeneration());
	}

	/**
	 * Gets the templateLoader used in this generation.
	 * 
	 * @return the template loader
	 */
	public static ITemplateLoader getTemplateLoader() {
		// Defaults to DefaultTemplateLoader, and is null only if set so.
		return templateLoader;
	}

	/**
	 * Sets the templateLoader to use.
	 * 
	 * @param templateLoader
	 *            the template loader to set
	 */
	public static void setTemplateLoader(ITemplateLoader templateLoader) {
		Extension.templateLoader = templateLoader;
	}

	/**
	 * Acceleo uses EMF which needs a resourceSet to load EMT, MT and models.
	 * 
	 * @return the ResourceSet used to load the ETools of the execution of this artifact.
	 */
	public static ResourceSet getResourceSet() {
		// The ResourceSet is held by ETools; this class keeps no copy of it.
		return ETools.getResourceSet();
	}

	/**
	 * Sets the ResourceSet used to load the ETools of the execution of this artifact.
	 * 
	 * @param resourceSet
	 *            the resourceSet to set
	 */
	public static void setResourceSet(ResourceSet resourceSet) {
		ETools.setResourceSet(resourceSet);
	}

	/**
	 * Gets the ClassLoader.
	 * 
	 * @return the classLoader
	 */
	public static ClassLoader getClassLoader() {
		// Falls back to the context class loader of the first calling thread and keeps it for all
		// threads. Setting null makes the next call fall back again.
		if (classLoader == null) {
			classLoader = Thread.currentThread().getContextClassLoader();
		}
		return classLoader;
	}

	/**
	 * Sets the ClassLoader.
	 * 
	 * @param classLoader
	 *            the classLoader to set
	 */
	public static void setClassLoader(ClassLoader classLoader) {
		Extension.classLoader = classLoader;
	}

	/**
	 * Gets the threadsNumber.
	 * 
	 * @return the threadsNumber
	 */
	public static int getThreadsNumber() {
		// Defaults to availableProcessors() + 1, e.g. 5 on a four-core machine. AcceleoGenerate
		// reads it at each generate call.
		return threadsNumber;
	}

	/**
	 * Sets the threadsNumber.
	 * 
	 * @param threadsNumber
	 *            the threadsNumber to set
	 */
	public static void setThreadsNumber(int threadsNumber) {
		// No range check: zero or negative values are passed on as given.
		Extension.threadsNumber = threadsNumber;
	}

	/**
	 * Gets the number of EObjects that have to be treated in each thread.
	 * 
	 * @return the number of EObjects per thread
	 */
	public static int getEObjectsPerThread() {
		// Defaults to 20.
		return eObjectsPerThread;
	}

	/**
	 * Sets the number of EObjects that have to be treated in each thread.
	 * 
	 * @param objectsPerThread
	 *            the number to set.
	 */
	public static void setEObjectsPerThread(int objectsPerThread) {
		Extension.eObjectsPerThread = objectsPerThread;
	}

}
