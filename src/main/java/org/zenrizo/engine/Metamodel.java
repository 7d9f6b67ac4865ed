package org.zenrizo.engine;

/**
 * The metamodel named by a template.
 */
public class Metamodel {

	/**
	 * The name of the metamodel's generated package class, or null.
	 */
	private final String packageClass;

	/**
	 * The constructor
	 * 
	 * @param packageClass
	 *            the package class name, or null when the template names none
	 */
	public Metamodel(String packageClass) {
		this.packageClass = packageClass;
	}

	/**
	 * Gets the name of the metamodel's generated package class.
	 * 
	 * @return the class name, null when the template names no metamodel
	 */
	public String getPackageClass() {
		return packageClass;
	}
}
