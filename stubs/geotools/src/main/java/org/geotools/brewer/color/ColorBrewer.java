/* Stand-in for GeoTools 2.4's org.geotools.brewer.color.ColorBrewer, written from this program's callers. */
package org.geotools.brewer.color;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Palettes loaded from XML files. A file holds palette elements (at any depth), each with a name,
 * a description and its colours, from light to dark, as attributes or child elements:
 *
 * <pre>
 * &lt;palettes&gt;
 *   &lt;palette name="Blues" description="Light to dark blue"&gt;
 *     &lt;colors&gt;#EFF3FF, #BDD7E7, #6BAED6, #3182BD, #08519C&lt;/colors&gt;
 *   &lt;/palette&gt;
 * &lt;/palettes&gt;
 * </pre>
 *
 * The colours are "#RRGGBB" values separated by commas or spaces, in one element or in several
 * color elements.
 */
public class ColorBrewer {

	public static final int SEQUENTIAL = 1;
	public static final int DIVERGING = 2;
	public static final int QUALITATIVE = 3;

	private final List<BrewerPalette> palettes = new ArrayList<BrewerPalette>();

	/**
	 * Adds the palettes of the file, as palettes of the given type. The stream is closed.
	 */
	public void loadPalettes(InputStream in, int type) throws IOException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			NodeList list = root.getElementsByTagName("*");
			for (int i = 0; i < list.getLength(); i++) {
				Element p = (Element) list.item(i);
				if (p.getNodeName().equalsIgnoreCase("palette")) {
					List<Color> colors = new ArrayList<Color>();
					for (String c : value(p, "colors").split("[,\\s]+")) {
						if (c.length() > 0) {
							colors.add(Color.decode(c));
						}
					}
					for (Element c : children(p, "color")) {
						colors.add(Color.decode(c.getTextContent().trim()));
					}
					palettes.add(new BrewerPalette(value(p, "name"), value(p, "description"), type, colors
							.toArray(new Color[colors.size()])));
				}
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Cannot read the palettes", e);
		} finally {
			in.close();
		}
	}

	/** All palettes loaded, in load order. */
	public BrewerPalette[] getPalettes() {
		return palettes.toArray(new BrewerPalette[palettes.size()]);
	}

	/** The attribute, else the text of the first child element, of that name; else "". */
	private static String value(Element e, String name) {
		if (e.hasAttribute(name)) {
			return e.getAttribute(name).trim();
		}
		List<Element> c = children(e, name);
		return c.isEmpty() ? "" : c.get(0).getTextContent().trim();
	}

	private static List<Element> children(Element e, String name) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equalsIgnoreCase(name)) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
