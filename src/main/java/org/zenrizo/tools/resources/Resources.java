package org.zenrizo.tools.resources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.zenrizo.gen.extension.Extension;
import org.zenrizo.gen.extension.chain.IPostGeneration;
import org.eclipse.emf.common.util.URI;

/**
 * File helpers of the generator.
 */
public final class Resources {

	/**
	 * Private constructor as this class must contain only static members.
	 */
	private Resources() {
		// Default constructor
	}

	/**
	 * Gets the URI of a file.
	 * 
	 * @param fileName
	 *            the file path, a relative one being taken from the working directory
	 * @return the file URI
	 */
	public static URI getResourceURI(String fileName) {
		return URI.createFileURI(new File(fileName).getAbsolutePath());
	}

	/**
	 * Reads a file.
	 * 
	 * @param path
	 *            the file path
	 * @return the file's text, in the platform default charset as DefaultPostGeneration writes it
	 * @throws IOException
	 *             if the file cannot be read
	 */
	public static StringBuffer getAbsolutFileContent(String path) throws IOException {
		return new StringBuffer(new String(Files.readAllBytes(Paths.get(path))));
	}

	/**
	 * Runs the post-generation actions on a file, highest priority first; equal priorities keep
	 * the order of Extension.getPostGenerationActions(). The DefaultPostGeneration among them
	 * writes the file.
	 * 
	 * @param file
	 *            the file to write
	 * @param content
	 *            the generated content
	 * @throws IOException
	 *             if an action cannot write the file
	 */
	public static void writeFile(File file, String content) throws IOException {
		List<IPostGeneration> actions = new ArrayList<IPostGeneration>(Extension.getPostGenerationActions());
		// List.sort is stable
		actions.sort(Comparator.comparingInt(IPostGeneration::getPriority).reversed());
		StringBuffer buffer = new StringBuffer(content);
		for (IPostGeneration action : actions) {
			action.postFileGeneration(file.getAbsolutePath(), buffer);
		}
	}
}
