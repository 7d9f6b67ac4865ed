/*
 * Tests AcceleoGenerate.writeFile. Covered cases are carrying user-code blocks over on
 * regeneration, the lost-code file in mode 3 but not in mode 4, the default generation root, a
 * per-extension overdone strategy and the order of the post-generation chain. Strategies and
 * actions are registered globally on Extension, so tearDown unregisters the java strategy and
 * filters the action list.
 */
package org.zenrizo.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.zenrizo.gen.extension.Extension;
import org.zenrizo.gen.extension.chain.DefaultPostGeneration;
import org.zenrizo.gen.extension.chain.IPostGeneration;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writing generated files: the merge of user code and the post-generation chain.
 */
public class WriteFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AcceleoGenerate generator;

	private File file;

	@Before
	public void setUp() {
		generator = new AcceleoGenerate();
		generator.setGenRootDir(tmp.getRoot().getPath());
		// Where writeFile("a/B.java", ...) is expected to put the file.
		file = new File(tmp.getRoot(), "a/B.java");
	}

	@After
	public void tearDown() {
		Extension.addOverdoneStrategy("java", null);
		Extension.getPostGenerationActions().removeIf(action -> !(action instanceof DefaultPostGeneration));
	}

	/**
	 * Uses MergeTools' default markers: generated("v2", "body") gives "class B { // v2\n\t// Start
	 * of user code body\n\t// End of user code\n}\n".
	 */
	private static String generated(String version, String... keys) {
		StringBuilder ret = new StringBuilder("class B { // " + version + "\n");
		for (String key : keys) {
			ret.append("\t// Start of user code ").append(key).append("\n\t// End of user code\n");
		}
		return ret.append("}\n").toString();
	}

	private String read(File read) throws Exception {
		return Files.readString(read.toPath());
	}

	@Test
	public void regenerationKeepsUserCodeAndLosesCodeOfRemovedBlocks() throws Exception {
		File lost = new File(file.getPath() + "lost");
		// Deleting both files first makes each mode start with a first generation.
		for (int mode : new int[] {3, 4 }) {
			file.delete();
			lost.delete();
			generator.writeFile("a/B.java", generated("v1", "body", "gone", "blank"), () -> mode);
			// The body block gets real code, the gone block gets code, and the blank block gets
			// only a blank line.
			Files.writeString(file.toPath(), read(file).replace("body\n", "body\n\tint kept;\n")
					.replace("gone\n", "gone\n\tint lost;\n").replace("blank\n", "blank\n\n"));
			// v2 keeps only the body key, so gone and blank have no matching block.
			List<String> paths = generator.writeFile("a/B.java", generated("v2", "body"), () -> mode);

			assertEquals("class B { // v2\n\t// Start of user code body\n\tint kept;\n\t// End of user code\n}\n",
					read(file));
			if (mode == 3) {
				// The gone block, markers included, is lost and keeps the newline merge adds. The
				// blank block is dropped because its code is blank. The lost file's first line is
				// not compared.
				assertEquals(List.of(lost.getAbsolutePath(), file.getAbsolutePath()), paths);
				String lostCode = read(lost);
				assertEquals("\t// Start of user code gone\n\tint lost;\n\t// End of user code\n\n",
						lostCode.substring(lostCode.indexOf('\n') + 1));
			} else {
				assertEquals(List.of(file.getAbsolutePath()), paths);
				assertFalse(lost.exists());
			}
		}
	}

	@Test
	public void defaultRootIsGeneratedInTheWorkingDirectory() throws Exception {
		String workingDir = System.getProperty("user.dir");
		// The finally block restores user.dir. With no root set, files go under "generated" of the
		// working directory.
		System.setProperty("user.dir", tmp.getRoot().getPath());
		try {
			assertEquals(List.of(new File(tmp.getRoot(), "generated/C.txt").getPath()),
					new AcceleoGenerate().writeFile("C.txt", "", () -> 3));
		} finally {
			System.setProperty("user.dir", workingDir);
		}
	}

	@Test
	public void overdoneStrategyOfTheExtensionDecidesWhatIsWritten() throws Exception {
		List<File> files = new ArrayList<File>();
		Extension.addOverdoneStrategy("java", (strategyFile, newCode, oldCode, keptCode) -> {
			files.add(strategyFile);
			newCode.append(oldCode.substring(0, oldCode.indexOf("\n"))).append(keptCode);
		});
		generator.writeFile("a/B.java", generated("v1"), () -> 3);
		// No old file exists yet, so the strategy is not called.
		assertEquals(List.of(), files);
		generator.writeFile("a/B.java", generated("v2"), () -> 3);
		assertEquals(List.of(file.getAbsoluteFile()), files);
		// The strategy appends the old first line plus keptCode, which merge passes as an empty
		// buffer.
		assertEquals(generated("v2") + "class B { // v1", read(file));
	}

	@Test
	public void postGenerationActionsRunByPriorityAroundTheWrite() throws Exception {
		List<String> seen = new ArrayList<String>();
		Extension.addPostGenerationAction(action(0, (path, content) -> seen.add(read(new File(path)))));
		Extension.addPostGenerationAction(action(1, (path, content) -> content.append("// high\n")));
		generator.writeFile("a/B.java", "class B {}\n", () -> 3);
		assertEquals("class B {}\n// high\n", read(file));
		// The low-priority action already sees the appended line in the file, so the write ran
		// between the two actions.
		assertEquals(List.of("class B {}\n// high\n"), seen);
	}

	/**
	 * The body of a post-generation action.
	 */
	private interface Body {
		void run(String path, StringBuffer content) throws Exception;
	}

	private static IPostGeneration action(int priority, Body body) {
		// The subclass provides setPriority, and the overriding postFileGeneration replaces the
		// body that writes.
		IPostGeneration ret = new DefaultPostGeneration() {
			@Override
			public void postFileGeneration(String path, StringBuffer content) {
				try {
					body.run(path, content);
				} catch (Exception e) {
					// The override declares no checked exceptions, so they are wrapped.
					throw new IllegalStateException(e);
				}
			}
		};
		ret.setPriority(priority);
		return ret;
	}
}
