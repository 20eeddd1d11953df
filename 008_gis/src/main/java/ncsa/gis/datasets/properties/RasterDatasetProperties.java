/*
 * Adds a free-form map of string attributes to the GIS dataset properties, serialised as the XML
 * attributes of a single attributes child element. The map is filled by setAttrib, setAttribs or
 * initializeFromElement and is only merged into, never cleared.
 */
package ncsa.gis.datasets.properties;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.QName;

public class RasterDatasetProperties extends GISDatasetProperties implements
        AttributeDatasetProperties {
    private final Logger logger = Logger.getLogger(this.getClass());

    public final static String TAG_ATTRIBS = "attributes";

    public final static String TAG_SELF = "raster-dataset-properties";

    private Map<String, String> attribs;

    /**
     * Constructor
     */
    public RasterDatasetProperties() {
        // Only this constructor creates the map up front; the stream constructor relies on
        // initializeFromElement to create it.
        this.attribs = new HashMap<String, String>();
    }

    /**
     * Constructor reading the XML parameters from a stream
     * 
     * @throws DocumentException
     */
    public RasterDatasetProperties(InputStream input) throws DocumentException {
        super();
        this.initializeFromElement(XmlUtils.dom4jElementFromStream(input));
    }

    public String getAttrib(String key) {
        return this.attribs.get(key);
    }

    public void setAttrib(String key, String value) {
        this.attribs.put(key, value);
    }

    public Map<String, String> getAttribs() {
        // Returns the live map, so changes the caller makes alter this object's state.
        return this.attribs;
    }

    @Override
    public Element asElement() {
        Element el = super.asElement();
        el.setName(TAG_SELF);

        // The attributes element is written even for an empty map, and HashMap iteration fixes no
        // attribute order.
        Element attribEl = el.addElement(TAG_ATTRIBS);
        for (String key : attribs.keySet()) {
            attribEl.addAttribute(key, attribs.get(key));
        }

        return el;
    }

    @Override
    public void initializeFromElement(Element e) {
        super.initializeFromElement(e);

        Element attribsEl = e.element(TAG_ATTRIBS);
        // Needed because the stream constructor calls super() and never runs the map-creating
        // constructor, so the map is null on first entry.
        if (this.attribs == null) this.attribs = new HashMap<String, String>();
        if (attribsEl != null) {
            List attribsAsAttributes = attribsEl.attributes();
            if (attribsAsAttributes != null) {
                for (Iterator iterator = attribsAsAttributes.iterator(); iterator.hasNext();) {
                    Attribute attribute = (Attribute) iterator.next();
                    QName qname = attribute.getQName();
                    // Only the local name is kept, so a namespace prefix on the attribute is
                    // dropped from the key.
                    String key = qname.getName();
                    String value = attribute.getValue();
                    this.attribs.put(key, value);
                }
            }
        }
    }

    public void setAttribs(Map<String, String> newAttribs) {
        // Entries are merged: with {a=1, b=2} and new {b=3, c=4} the result is {a=1, b=3, c=4}.
        for (Iterator iterator = newAttribs.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            this.attribs.put(key, newAttribs.get(key));
        }
    }
}
