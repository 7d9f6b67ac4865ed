/*
 * Stand-in: the launcher's module that declares this interface can't be had here, so this file
 * holds only the member that AcceleoGenerate calls. The library's caller implements it.
 */
package fr.brarivan.acceleo.gen.template.eval;

/**
 * Gives the mode of a generation launch.
 */
public interface ILauncherManager {

	/**
	 * Gets the generation mode; in mode 4 the code lost by a merge is not saved.
	 * 
	 * @return the mode
	 */
	int getMode();
}
