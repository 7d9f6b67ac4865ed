package org.zenrizo.gen.extension.chain;

import java.io.IOException;

/**
 * Defines a post generation action used to copy the buffer to the generated file.
 * 
 */
public interface IPostGeneration {
	/**
	 * Defines the code generation for one file. This is an access to the send buffer in order to modify
	 * the generated code before its writing on the disk.
	 * 
	 * @param path
	 *            defines the path of the generation result.
	 * @param content
	 *            the generated buffer.
	 * @throws IOException
	 *             if the generated file cannot be accessed and written.
	 */
	public void postFileGeneration(String path, StringBuffer content) throws IOException;

	/**
	 * Gets the priority index of the code generation action.
	 * 
	 * @return the priority.
	 */
	public int getPriority();

	/**
	 * Changes the priority index used to describe the priority of execution of this action.
	 * 
	 * @param priority
	 *            the priority to set
	 */
	public void setPriority(int priority);
}
