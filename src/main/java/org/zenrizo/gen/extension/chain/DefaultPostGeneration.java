package org.zenrizo.gen.extension.chain;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Defines a generic post generation action used to write the code buffer by default.
 * 
 */
public class DefaultPostGeneration implements IPostGeneration {

	/** The priority index. */
	private int priority;

	/**
	 * Gets the priority index of the code generation action.
	 * 
	 * @return the priority.
	 */
	public int getPriority() {
		// Zero until setPriority is called.
		return priority;
	}

	/**
	 * Flushes the content buffer to the generated file.
	 * 
	 * @param path
	 *            defines the path of the generation result.
	 * @param content
	 *            the generated buffer to flush.
	 * @throws IOException
	 *             if the generated file cannot be accessed and written.
	 */
	public void postFileGeneration(String path, StringBuffer content) throws IOException {
		// The parent folder is the path before the last separator, e.g. "/out/a/C.java" gives
		// "/out/a". A path without a separator gives "", and mkdirs on it creates nothing.
		File outDir = new File(path.substring(0, Math.max(0, path.lastIndexOf(File.separatorChar))));
		File outFile = new File(path);
		outDir.mkdirs();
		// FileWriter truncates any existing file and uses the platform default charset.
		FileWriter f = new FileWriter(outFile);
		// Closed even when the write fails.
		try (BufferedWriter out = new BufferedWriter(f)) {
			out.write(content.toString());
		}
	}

	/**
	 * Changes the priority index used to describe the priority of execution of this action.
	 * 
	 * @param priorityIndex
	 *            the priority to set
	 */
	public void setPriority(int priorityIndex) {
		priority = priorityIndex;
	}

}
