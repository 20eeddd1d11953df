/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.util), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;

import ncsa.tools.common.UserFacing;
import ncsa.tools.common.exceptions.DeserializationException;
import ncsa.tools.common.exceptions.SerializationException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * Reads and writes dom4j elements and the UserFacing objects saved as elements.
 * <p>
 * Files are written as indented UTF-16 XML (the encoding the repository migrators read them in),
 * keeping text as it is; reading drops the whitespace-only text between elements, so a file read
 * and written again keeps its form.
 */
public class XmlUtils {

	private static SAXReader newReader() {
		SAXReader reader = new SAXReader();
		reader.setStripWhitespaceText(true);
		reader.setMergeAdjacentText(true);
		return reader;
	}

	private static OutputFormat format(String encoding) {
		OutputFormat format = new OutputFormat("  ", true, encoding);
		format.setTrimText(false);
		return format;
	}

	/**
	 * @return the root element of the XML read from the stream; the stream is left open.
	 */
	public static Element dom4jElementFromStream(InputStream in) throws DocumentException {
		return newReader().read(in).getRootElement();
	}

	public static Element dom4jElementFromString(String xml) throws DocumentException {
		return newReader().read(new StringReader(xml)).getRootElement();
	}

	/**
	 * @throws IOException when the file can not be opened.
	 * @throws DocumentException when it holds no well-formed XML.
	 */
	public static Element dom4jElementFromFile(File file) throws DocumentException, IOException {
		InputStream in = new FileInputStream(file);
		try {
			return newReader().read(in, file.toURI().toString()).getRootElement();
		} finally {
			in.close();
		}
	}

	public static Element dom4jElementFromFile(String path) throws DocumentException, IOException {
		return dom4jElementFromFile(new File(path));
	}

	public static Element dom4jElementFromURL(URL url) throws DocumentException {
		return newReader().read(url).getRootElement();
	}

	/**
	 * Writes the element as the root of an XML file, replacing the file.
	 * 
	 * @throws DocumentException when the element can not be made the root of a document.
	 */
	public static void dom4jElementToFile(Element element, String path) throws DocumentException, IOException {
		Document document;
		try {
			document = asDocument(element);
		} catch (IllegalArgumentException e) {
			throw new DocumentException("Can not write " + element.getName() + " as a document", e);
		}
		OutputStream out = new FileOutputStream(path);
		try {
			XMLWriter writer = new XMLWriter(out, format("UTF-16"));
			writer.write(document);
			writer.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the element, indented, to the writer and closes the writer.
	 */
	public static void prettyPrint(Element element, Writer out) throws IOException {
		try {
			XMLWriter writer = new XMLWriter(out, format("UTF-8"));
			writer.write(asDocument(element));
			writer.flush();
		} finally {
			out.close();
		}
	}

	private static Document asDocument(Element element) {
		Document document = element.getDocument();
		if (document != null && document.getRootElement() == element)
			return document;
		return DocumentHelper.createDocument(element.createCopy());
	}

	/**
	 * Writes the object's element to the file at the given path, replacing it.
	 */
	public static void serializeUserFacingBeanToFile(UserFacing bean, String path) throws SerializationException {
		try {
			dom4jElementToFile(bean.asElement(), path);
		} catch (DocumentException e) {
			throw new SerializationException("Could not write " + path, e);
		} catch (IOException e) {
			throw new SerializationException("Could not write " + path, e);
		} catch (RuntimeException e) {
			throw new SerializationException("Could not serialize to " + path, e);
		}
	}

	/**
	 * Sets the object from the root element of the file at the given path.
	 */
	public static void deserializeUserFacingBeanFromFile(String path, UserFacing bean) throws DeserializationException {
		deserializeUserFacingBeanFromFile(new File(path), bean);
	}

	public static void deserializeUserFacingBeanFromFile(File file, UserFacing bean) throws DeserializationException {
		Element root;
		try {
			root = dom4jElementFromFile(file);
		} catch (DocumentException e) {
			throw new DeserializationException("Could not read " + file, e);
		} catch (IOException e) {
			throw new DeserializationException("Could not read " + file, e);
		}
		initialize(bean, root, file);
	}

	public static void deserializeUserFacingBeanFromFile(URL url, UserFacing bean) throws DeserializationException {
		if (url == null)
			throw new DeserializationException("No file to read");
		Element root;
		try {
			root = dom4jElementFromURL(url);
		} catch (DocumentException e) {
			throw new DeserializationException("Could not read " + url, e);
		}
		initialize(bean, root, url);
	}

	private static void initialize(UserFacing bean, Element root, Object source) throws DeserializationException {
		try {
			bean.initializeFromElement(root);
		} catch (RuntimeException e) {
			throw new DeserializationException("Could not initialize from " + source, e);
		}
	}
}
