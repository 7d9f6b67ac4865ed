package org.zenrizo.gen;

import fr.brarivan.acceleo.gen.template.eval.ILauncherManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.zenrizo.engine.EMT;
import org.zenrizo.engine.IModel;
import org.zenrizo.gen.extension.Extension;
import org.zenrizo.gen.merge.MergeTools;
import org.zenrizo.tools.resources.Resources;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

/**
 * Writes the files produced by an EMT engine under genRootDir. A file that already exists is
 * merged with the new content first, so that the user code it holds is carried over.
 */
public class AcceleoGenerate {

	/**
	 * Root directory where the files will be generated.
	 */
	private String genRootDir;

	/**
	 * The constructor
	 */
	public AcceleoGenerate() {
		// The default location of the generated files is a "generated" directory in the working directory
		genRootDir = System.getProperty("user.dir") + File.separator + "generated";
	}

	/**
	 * Generates code from a given Eobject.
	 * 
	 * @param emt
	 *            the EMT engine to be used
	 * @param eObj
	 *            the root EObject
	 * @param recursive
	 *            <code>true</code> will recursively apply the given template on all the
	 *            children
	 * @param mode
	 *            the associated mode
	 * @return the list of generated files absolute path
	 * @throws Exception
	 */
	public List<String> generate(EMT emt, EObject eObj, boolean recursive, ILauncherManager mode) throws Exception {
		List<String> res = new ArrayList<String>();

		// Both settings are refreshed on every call, as in the model variant, so changes made to
		// Extension take effect on the next generation.
		emt.setThreadsNumber(Extension.getThreadsNumber());
		emt.setEObjectsPerThread(Extension.getEObjectsPerThread());
		// The map goes from a file name, relative to genRootDir, to its generated content.
		Map<String, String> generatedFiles = emt.gen(eObj, recursive);
		for (String fileName : generatedFiles.keySet()) {
			// writeFile can return two paths, the lost-code file and the output file, hence
			// addAll.
			res.addAll(writeFile(fileName, generatedFiles.get(fileName), mode));
		}

		return res;
	}

	/**
	 * Generates code from a given model.
	 * 
	 * @param emt
	 *            the EMT engine to be used
	 * @param model
	 *            the model
	 * @param recursive
	 *            <code>true</code> will recursively apply the given template on all the
	 *            children
	 * @param mode
	 *            the associated mode
	 * @return the list of generated files absolute path
	 * @throws Exception
	 */
	public List<String> generate(EMT emt, IModel model, boolean recursive, ILauncherManager mode) throws Exception {
		List<String> res = new ArrayList<String>();

		// we update both numbers for each generation in order to support some dynamic usage of
		// these static values.
		emt.setThreadsNumber(Extension.getThreadsNumber());
		emt.setEObjectsPerThread(Extension.getEObjectsPerThread());

		// EXECUTE
		Map<String, String> generatedFiles = emt.gen(model, recursive);
		// The logs are read after gen. Any non-empty text counts as reported errors.
		String errors = emt.getLogs().toString();

		// SHOW ERROR LOGS IF REQUIRED
		if (errors.length() > 0) {
			// The log is error.log directly under the root, and the message names that file.
			String errorLogName = new File(genRootDir, "error.log").getAbsolutePath(); //$NON-NLS-1$
			// The path returned here is dropped, so the error log never appears in the returned
			// list.
			writeFile("error.log", errors, mode); //$NON-NLS-1$
			System.out.println(AcceleoGenerateMessages.getString(
					"AcceleoGenerate.ErrorsReported", new Object[] {errorLogName })); //$NON-NLS-1$
		}

		// WRITE FILES
		for (String fileName : generatedFiles.keySet()) {
			res.addAll(writeFile(fileName, generatedFiles.get(fileName), mode));
		}

		return res;
	}

	/**
	 * Generates code from a emtFileName and modelFileName.
	 * 
	 * @param emtFileName
	 *            the emt filename
	 * @param modelFileName
	 *            the model filename
	 * @param mode
	 *            the associated mode
	 * @return the list of generated files absolute path
	 * @throws Exception
	 */
	public List<String> generate(String emtFileName, String modelFileName, ILauncherManager mode)
			throws Exception {
		// Load the EMT and the model
		URI templateURI = Resources.getResourceURI(emtFileName);
		EMT emt = new EMT(Extension.getResourceSet(), templateURI, Extension.getClassLoader());
		URI modelURI = Resources.getResourceURI(modelFileName);
		// The metamodel is resolved through its package class name. Model throws if that class or
		// its eINSTANCE and eNS_URI fields cannot be found.
		Model model = new Model(Extension.getResourceSet(), emt.getMetamodel()
				.getPackageClass(), modelURI);

		// Generation from files is always recursive.
		return generate(emt, model, true, mode);
	}

	/**
	 * Changes the root directory to which will be written the generated files.
	 * 
	 * @param rootDir
	 */
	public void setGenRootDir(String rootDir) {
		// Keeps a trailing separator on the root, e.g. "out" becomes "out/" on Unix. A null
		// rootDir throws NullPointerException.
		if (!rootDir.endsWith(File.separator)) {
			rootDir += File.separator;
		}
		this.genRootDir = rootDir;
	}

	/**
	 * Writes a generated file under the root directory, merging the user codes of an existing version.
	 * 
	 * @param fileName
	 *            the file name, relative to the root directory
	 * @param fileContent
	 *            the generated content
	 * @param mode
	 *            the associated mode
	 * @return the absolute paths of the written files
	 * @throws IOException
	 */
	public List<String> writeFile(String fileName, String fileContent,
			ILauncherManager mode) throws IOException {

		List<String> ret = new ArrayList<String>();

		// Buffer receiving the merged content
		StringBuffer fileContentSB = new StringBuffer(fileContent);

		// Find the generation folder and the output file
		File outDir = new File(genRootDir + File.separator
				+ fileName.substring(0, Math.max(0, fileName.lastIndexOf(File.separatorChar))));
		// The folder above is the part of fileName before its last separator: "a/b/C.java" gives
		// "a/b". "C.java", where lastIndexOf returns -1, gives "", so the root itself. File
		// collapses the doubled separator when genRootDir already ends with one.
		File outFile = new File(genRootDir + File.separator + fileName);

		// Create the generation folder
		outDir.mkdirs();

		if (outFile.exists()) {
			// Load the content of the old version of the file in order to merge the user codes
			StringBuffer oldBuffer = Resources.getAbsolutFileContent(outFile
					.getAbsolutePath());
			// An empty old file is not merged, so the new content simply replaces it.
			if (oldBuffer.length() > 0) {
				// Perform the merge
				String lostCode = MergeTools.merge(outFile, fileContentSB, oldBuffer,
						MergeTools.DEFAULT_USER_BEGIN, MergeTools.DEFAULT_USER_END);
				// Whatever merge leaves in fileContentSB is what is written below. The returned
				// string holds the code it could not carry over.
				if (lostCode.length() > 0) {
					// Keep the code lost by the merge, depending on the mode
					lostCode = '[' + AcceleoGenerateMessages.getString("AcceleoGenerate.LostCode")
							+ "] " + new Date().toString() + '\n' + lostCode + '\n'; //$NON-NLS-1$
					// Only mode 4 drops the lost code. Mode 3 and every other mode write it next
					// to the output as the full path plus "lost", e.g. "Foo.java" becomes
					// "Foo.javalost". FileWriter truncates, so lost code from an earlier run is
					// replaced.
					if (mode.getMode() == 3) {
						File lostCodeFile = new File(outFile.getAbsolutePath().concat("lost")); //$NON-NLS-1$
						FileWriter f = new FileWriter(lostCodeFile);
						try (BufferedWriter out = new BufferedWriter(f)) {
							out.append(lostCode);
						}
						ret.add(lostCodeFile.getAbsolutePath());
					} else if (mode.getMode() == 4) {
						// In this mode the lost code is not saved

					} else {
						File lostCodeFile = new File(outFile.getAbsolutePath().concat("lost")); //$NON-NLS-1$
						FileWriter f = new FileWriter(lostCodeFile);
						try (BufferedWriter out = new BufferedWriter(f)) {
							out.append(lostCode);
						}
						ret.add(lostCodeFile.getAbsolutePath());
					}
				}
			}
		}

		// Write the file content
		Resources.writeFile(outFile, fileContentSB.toString());

		// The output path is always the last entry, after any lost-code path.
		ret.add(outFile.getAbsolutePath());
		return ret;
	}
}
