package ncsa.tools.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import ncsa.tools.common.exceptions.DeserializationException;
import ncsa.tools.common.types.Property;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void elementRoundTripsThroughAFile() throws Exception {
		Element root = DocumentHelper.createElement("scenario");
		root.addAttribute("name", "Memphis & Shelby <1>");
		Element script = root.addElement("custom-script");
		script.setText("line one\n  line two");
		UserFacingUtils.serializeStringList(root, Arrays.asList(new String[] { "a", "b c" }), "fields");

		String path = new File(tmp.getRoot(), "scenario.xml").getAbsolutePath();
		XmlUtils.dom4jElementToFile(root, path);
		Element read = XmlUtils.dom4jElementFromFile(path);

		assertEquals("Memphis & Shelby <1>", read.attributeValue("name"));
		assertEquals("line one\n  line two", read.elementText("custom-script"));
		assertEquals(Arrays.asList(new String[] { "a", "b c" }), UserFacingUtils.deserializeStringList(read.element("fields")));
		// reading and writing again keeps the same form
		assertEquals(root.asXML(), read.asXML());
	}

	@Test
	public void userFacingBeanRoundTripsAndBadFilesAreReported() throws Exception {
		String path = new File(tmp.getRoot(), "property.xml").getAbsolutePath();
		XmlUtils.serializeUserFacingBeanToFile(new Property("county", "17031", "usa", "location"), path);
		Property read = new Property();
		XmlUtils.deserializeUserFacingBeanFromFile(path, read);
		assertEquals("county", read.getName());
		assertEquals("17031", read.getValue());
		assertEquals("usa", read.getType());
		assertEquals("location", read.getCategory());

		File broken = new File(tmp.getRoot(), "broken.xml");
		FileWriter w = new FileWriter(broken);
		w.write("<property name=");
		w.close();
		try {
			XmlUtils.deserializeUserFacingBeanFromFile(broken, new Property());
			fail("a malformed file must throw");
		} catch (DeserializationException expected) {
		}
	}
}
