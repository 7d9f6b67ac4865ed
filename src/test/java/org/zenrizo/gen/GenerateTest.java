/*
 * Tests template generation end to end. Template text is written to temporary files and parsed by
 * EMT, applied to the shop model under src/test/resources, and the files named by the returned
 * paths are read back and compared. Several tests change global Extension settings (template
 * loader, class loader, thread count, slice size), and tearDown sets them back to fixed values
 * after each test. Every generate call gets the same launcher mode 3.
 */
package org.zenrizo.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;

import fr.brarivan.acceleo.gen.template.eval.ILauncherManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.zenrizo.engine.EMT;
import org.zenrizo.gen.extension.Extension;
import org.zenrizo.gen.extension.vm.DefaultTemplateLoader;
import org.zenrizo.template.ResourceSet;
import org.zenrizo.template.core.Template;
import org.zenrizo.tools.resources.Resources;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Generation from templates through AcceleoGenerate and the EMT engine.
 */
public class GenerateTest {

	/**
	 * The metamodel file; the first and last tests also use it directly as the model, so its
	 * EClasses become the objects.
	 */
	private static final String SHOP_ECORE = "src/test/resources/shop.ecore";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * ILauncherManager takes a lambda here, so it is a single-method interface that returns the
	 * mode.
	 */
	private final ILauncherManager mode = () -> 3;

	private AcceleoGenerate generator;

	private File root;

	@Before
	public void setUp() throws Exception {
		// Only a path: returned paths and error.log are checked against this "out" folder of the
		// temporary folder.
		root = new File(tmp.getRoot(), "out");
		generator = new AcceleoGenerate();
		generator.setGenRootDir(root.getPath());
	}

	@After
	public void tearDown() {
		// These settings are global, so without this reset a test's loader, class loader or thread
		// split would carry into the next test.
		Extension.setTemplateLoader(new DefaultTemplateLoader());
		Extension.setClassLoader(null);
		Extension.setThreadsNumber(Runtime.getRuntime().availableProcessors() + 1);
		Extension.setEObjectsPerThread(20);
	}

	/**
	 * Each call writes to a new file, so every template text gets its own path.
	 */
	private String template(String text) throws Exception {
		File file = tmp.newFile();
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}

	private EMT emt(String text) throws Exception {
		// The class loader is read from Extension at call time, so a test must set it before
		// calling this.
		return new EMT(Extension.getResourceSet(), Resources.getResourceURI(template(text)), Extension.getClassLoader());
	}

	private EcoreModel shop() {
		return new EcoreModel(Extension.getResourceSet(), Resources.getResourceURI(SHOP_ECORE),
				Resources.getResourceURI("src/test/resources/shop.xmi"));
	}

	private String read(String path) throws Exception {
		return Files.readString(new File(path).toPath());
	}

	/**
	 * Makes assertions independent of the temporary folder, e.g. root/shop/Shop.java becomes
	 * "shop/Shop.java".
	 */
	private List<String> relative(List<String> paths) {
		List<String> ret = new ArrayList<String>();
		for (String path : paths) {
			ret.add(root.toPath().relativize(new File(path).toPath()).toString());
		}
		return ret;
	}

	/**
	 * A many-valued path such as products.name gives its values' string forms joined with ", ".
	 */
	private static final String SHOP_TEMPLATES = "[template Shop shop.txt]\n${products.name}[/template]\n"
			+ "[template Item ${name}.txt]\n${name}: ${tags}[/template]\n";

	@Test
	public void generatesFromTemplateAndModelFiles() throws Exception {
		String emt = template("metamodel org.eclipse.emf.ecore.EcorePackage\n"
				+ "[template EClass ${ePackage.name}/${name}.java]\nclass ${name} { // ${eStructuralFeatures.name}\n}\n[/template]\n");
		List<String> paths = generator.generate(emt, SHOP_ECORE, mode);
		// The order is model order, which EMT keeps by gathering slice results in submission
		// order.
		assertEquals(List.of("shop/Shop.java", "shop/Item.java", "shop/Product.java"), relative(paths));
		assertTrue(new File(paths.get(0)).isAbsolute());
		// eStructuralFeatures.name on Shop gives "name, products".
		assertEquals("class Shop { // name, products\n}\n", read(paths.get(0)));
	}

	@Test
	public void generatesFromEcoreModelWithAndWithoutRecursion() throws Exception {
		EMT emt = emt(SHOP_TEMPLATES);
		// A template file with no metamodel line gives a null package class.
		assertEquals(null, emt.getMetamodel().getPackageClass());
		EcoreModel shop = shop();
		// The root package's namespace, not its subpackage's
		assertEquals("http://zenrizo.org/shop", shop.getNsURI());
		List<String> paths = generator.generate(emt, shop, true, mode);
		// With recursion, the root is followed by its contents, and pen and ink each match the
		// Item template through their EClass or a super type.
		assertEquals(List.of("shop.txt", "pen.txt", "ink.txt"), relative(paths));
		assertEquals("pen, ink", read(paths.get(0)));
		assertEquals("pen: blue, cheap", read(paths.get(1)));
		// ink has no tags, so the empty many-valued feature leaves nothing after the colon.
		assertEquals("ink: ", read(paths.get(2)));
		// Without recursion only the root is used, so only shop.txt is written.
		assertEquals(List.of("shop.txt"), relative(generator.generate(emt, shop(), false, mode)));
	}

	@Test
	public void generatesFromOneObject() throws Exception {
		EObject pen = shop().getRoots().get(0).eContents().get(0);
		assertEquals(List.of("pen.txt"), relative(generator.generate(emt(SHOP_TEMPLATES), pen, true, mode)));
	}

	@Test
	public void missingFeatureIsLoggedToErrorLog() throws Exception {
		// The added template reads price, which is not a feature of the Item objects.
		EMT emt = emt(SHOP_TEMPLATES + "[template Item ${name}.price]\n${price}[/template]\n");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Generation is expected to print the error log's path; the finally block restores
		// System.out even if generate throws.
		System.setOut(new PrintStream(printed, true));
		List<String> paths;
		try {
			paths = generator.generate(emt, shop(), true, mode);
		} finally {
			System.setOut(out);
		}
		// The failing template still writes a file for each item, with "" in place of the
		// expression.
		assertEquals(List.of("shop.txt", "pen.txt", "pen.price", "ink.txt", "ink.price"), relative(paths));
		assertEquals("", read(paths.get(2)));
		File log = new File(root, "error.log");
		assertTrue(printed.toString().contains(log.getAbsolutePath()));
		assertEquals(emt.getLogs().toString(), read(log.getPath()));
		assertTrue(emt.getLogs().toString().startsWith("[template Item] ${price}: price is not a feature\n"));
		// Each gen starts with empty logs
		emt.gen(shop(), false);
		assertEquals("", emt.getLogs().toString());
	}

	@Test
	public void sameFilesWithOneThreadOrSeveral() throws Exception {
		EMT emt = emt(SHOP_TEMPLATES);
		// One thread with slices of 20, then three threads with one object per slice; the paths
		// must match, order included.
		Extension.setThreadsNumber(1);
		Extension.setEObjectsPerThread(20);
		List<String> one = generator.generate(emt, shop(), true, mode);
		Extension.setThreadsNumber(3);
		Extension.setEObjectsPerThread(1);
		assertEquals(one, generator.generate(emt, shop(), true, mode));
	}

	@Test
	public void templateLoaderRewritesTextAndGivesSpecifics() throws Exception {
		// load turns NAME into ${name} before parsing, and goToSpecifics adds one extra template
		// to each parsed template.
		Extension.setTemplateLoader(new DefaultTemplateLoader() {
			@Override
			public String load(String content) {
				return content.replace("NAME", "${name}");
			}

			@Override
			public Template[] goToSpecifics(Template template) {
				// A new set each call keeps the specific out of the EMT's own templates. It is
				// applied wherever the Product template applies, whatever its own type says.
				return new Template[] {new Template(new ResourceSet(), "Item", "${name}.spec", "spec ${name}") };
			}
		});
		List<String> paths = generator.generate(emt("[template Product NAME.txt]\nNAME[/template]\n"), shop(), true, mode);
		// For each object the main template's file comes before the specific's.
		assertEquals(List.of("pen.txt", "pen.spec", "ink.txt", "ink.spec"), relative(paths));
		assertEquals("pen", read(paths.get(0)));
		assertEquals("spec pen", read(paths.get(1)));
	}

	@Test
	public void defaultLoaderGivesTemplatesPlacedBeforeIt() {
		ResourceSet set = new ResourceSet();
		Template first = new Template(set, "A", "a", "");
		DefaultTemplateLoader loader = new DefaultTemplateLoader();
		// Not yet in any set, the loader has nothing before it.
		assertEquals(0, loader.goToSpecifics(first).length);
		// The loader is a Resource, so it can sit in the set between the two templates.
		set.getResources().add(loader);
		Template last = new Template(set, "B", "b", "");
		assertEquals(List.of(first), List.of(loader.goToSpecifics(last)));
	}

	@Test
	public void modelLoadsThroughResourceSetAndMetamodelClassThroughClassLoader() throws Exception {
		// The package class is named directly, so shop.ecore loads as an Ecore instance with
		// EcorePackage's nsURI.
		Model model = new Model(Extension.getResourceSet(), EcorePackage.class.getName(),
				Resources.getResourceURI(SHOP_ECORE));
		assertEquals(EcorePackage.eNS_URI, model.getNsURI());
		assertEquals("shop", ((EPackage) model.getRoots().get(0)).getName());

		List<String> loaded = new ArrayList<String>();
		// Records every class name asked of it.
		Extension.setClassLoader(new ClassLoader(getClass().getClassLoader()) {
			@Override
			public Class<?> loadClass(String name) throws ClassNotFoundException {
				loaded.add(name);
				return super.loadClass(name);
			}
		});
		assertEquals("org.eclipse.emf.ecore.EcorePackage", emt("metamodel org.eclipse.emf.ecore.EcorePackage\n")
				.getMetamodel().getPackageClass());
		assertEquals(List.of("org.eclipse.emf.ecore.EcorePackage"), loaded);
		try {
			// The missing class is still asked of the loader before Class.forName fails.
			emt("metamodel org.zenrizo.Missing\n");
			fail("a missing package class must throw");
		} catch (ClassNotFoundException e) {
			assertEquals(List.of("org.eclipse.emf.ecore.EcorePackage", "org.zenrizo.Missing"), loaded);
		}
	}
}
