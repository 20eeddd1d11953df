package ncsa.tools.common.eclipse.descriptors.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.test.PluginRegistry;

import org.junit.BeforeClass;
import org.junit.Test;

public class BaseDescriptorHelperTest {

	private static final String EXT_PT = "ncsa.tools.tests.samples";

	@BeforeClass
	public static void installRegistry() {
		PluginRegistry.install();
	}

	@Test
	public void descriptorsAreFoundByIdTagAndAttribute() throws Exception {
		BaseDescriptor[] all = BaseDescriptorHelper.getDescriptorsForId(EXT_PT, ColorDescriptor.class);
		assertEquals(2, all.length);
		assertTrue(all[0] instanceof ColorDescriptor);

		ColorDescriptor beta = BaseDescriptorHelper.getDescriptorById("ncsa.tools.tests.beta", EXT_PT, ColorDescriptor.class);
		assertEquals("Beta", beta.getName());
		assertEquals("blue", beta.color);

		assertEquals("ncsa.tools.tests.alpha", BaseDescriptorHelper.getDescriptor("alpha", EXT_PT, BaseDescriptor.class).getId());
		assertEquals("alpha", BaseDescriptorHelper.getDescriptorForAttribute("color", "red", EXT_PT, BaseDescriptor.class).getTag());
		assertEquals("beta", BaseDescriptorHelper.getTagForClass("java.util.ArrayList", EXT_PT));
		assertTrue(BaseDescriptorHelper.exists("beta", EXT_PT));
	}

	@Test
	public void unknownExtensionsAreReported() {
		// a tag is not an id
		try {
			BaseDescriptorHelper.getDescriptorById("alpha", EXT_PT, BaseDescriptor.class);
			fail("an unknown id must throw");
		} catch (UnknownExtensionException expected) {
		}
		try {
			BaseDescriptorHelper.createNew("gamma", EXT_PT);
			fail("an unknown tag must throw");
		} catch (UnknownExtensionException expected) {
		}
		assertNull(BaseDescriptorHelper.getDescriptor("gamma", EXT_PT));
		assertFalse(BaseDescriptorHelper.exists("alpha", "ncsa.tools.tests.none"));
	}

	@Test
	public void createNewInstantiatesTheNamedClass() throws Exception {
		Object alpha = BaseDescriptorHelper.createNew("alpha", EXT_PT);
		assertTrue(alpha instanceof SampleTool);
		Object beta = BaseDescriptorHelper.createNewById("ncsa.tools.tests.beta", EXT_PT);
		assertTrue(beta instanceof ArrayList);
	}

	@Test
	public void resourceUrlResolvesInTheContributingBundle() throws Exception {
		URL url = BaseDescriptorHelper.getResourceUrl("ncsa.tools.tests.alpha", EXT_PT, "file");
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
		try {
			assertEquals("sample resource", in.readLine());
		} finally {
			in.close();
		}
		assertNull(BaseDescriptorHelper.getResourceUrl("ncsa.tools.tests.beta", EXT_PT, "file"));
	}
}
