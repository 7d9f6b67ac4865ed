import fr.brarivan.acceleo.gen.template.eval.ILauncherManager;

import org.zenrizo.gen.AcceleoGenerate;

/**
 * Generates a Java class for each class of example/library.ecore through example/classes.emt,
 * under the folder given as argument, and prints the paths of the written files.
 */
public class Example {

	/**
	 * Runs the example.
	 * 
	 * @param args
	 *            the output folder
	 * @throws Exception
	 *             if the generation fails
	 */
	public static void main(String[] args) throws Exception {
		AcceleoGenerate generator = new AcceleoGenerate();
		generator.setGenRootDir(args[0]);
		// Mode 3 keeps the code that a merge can't carry over in "<file>lost"
		ILauncherManager mode = () -> 3;
		for (String path : generator.generate("example/classes.emt", "example/library.ecore", mode)) {
			System.out.println(path);
		}
	}
}
