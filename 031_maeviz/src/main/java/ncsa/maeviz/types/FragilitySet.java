/*
 * Holds a fragility set as two index-aligned lists, labels and fragility curves, plus a string
 * property map, and converts it to and from a dom4j element. asElement writes the properties as
 * attributes, then one label element per label, then each curve's own element.
 * initializeFromElement reads the same layout back and rebuilds the curves through
 * FragilityDatasetFactory. The getters return the live collections, and the setters replace either
 * list on its own, so callers must keep the two lengths matched.
 */
package ncsa.maeviz.types;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;
import ncsa.maeviz.fragilitycurves.FragilityCurve;
import ncsa.tools.common.UserFacing;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class FragilitySet implements UserFacing{
	
    /**
     * Used to report curve elements that cannot be restored during initializeFromElement.
     */
    private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * These tag names are shared by asElement and initializeFromElement, so a change to one side
	 * must be made on the other.
	 */
	private final String TAG_SELF = "fragility-set";
	private final String TAG_LABELS = "fragility-set-labels";
	private final String TAG_LABEL = "fragility-set-label";
	private final String TAG_FRAGS = "fragility-set-fragilities";
    private final String TAG_PROPS = "fragility-set-properties";
	
	private List<String> labels = new LinkedList<String>();
	private List<FragilityCurve> fragilities = new LinkedList<FragilityCurve>();
	private Map<String, String> properties = new HashMap<String, String>();

	/** Default constructor */
	public FragilitySet() {
		// Default constructor with no parameters
	}

	/** Currently always returns an empty array */
	public double[] getValueAt(double x) {
		return new double[0];
	}

	/** Return the array fragilities */
	public List<FragilityCurve> getFragilities() {
		return fragilities;
	}

	/** Set the array fragilities */
	public void setFragilities(List<FragilityCurve> fragilities) {
		this.fragilities = fragilities;
	}

	/** Return the fragility labels */
	public List<String> getLabels() {
		return labels;
	}

	/** Set the fragility labels */
	public void setLabels(List<String> label) {
		this.labels = label;
	}

	public Map<String, String> getProperties() {
		return properties;
	}
	
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	/** Add a fragility curve */
	public void addFragilityCurve(String label, FragilityCurve curve) {
		// Appending to both lists in one call keeps label i paired with curve i.
		labels.add(label);
		fragilities.add(curve);
	}
	
	public String getPropertyValue(String propertyName){
		// Returns null when the property is absent, which callers must handle.
		return properties.get(propertyName);
	}

	public Element asElement() {
		Element e = new DefaultElement(TAG_SELF);
		Element p = e.addElement(TAG_PROPS);
		
        // Each property becomes an attribute of the properties element, so keys must be valid XML
        // attribute names, and the order follows HashMap iteration.
        for (String key : properties.keySet()) {
        	p.addAttribute(key, properties.get(key));
        }
        
        Element l = e.addElement(TAG_LABELS);
        Element label;
        
        for (String s : labels) {
			label = l.addElement(TAG_LABEL);
			label.setText(s);
		}
        
        Element f = e.addElement(TAG_FRAGS);
        
        for (FragilityCurve curve : fragilities) {
			f.add(curve.asElement());
		}
		
		return e;
	}

	/**
	 * Expects a properties child element, while the labels and fragilities sections are optional.
	 * Properties are merged into the existing map, but each list is replaced only when its section
	 * is present.
	 */
	public void initializeFromElement(Element e) {
        List attrs;
		Element p = e.element(TAG_PROPS);
		attrs = p.attributes();
        
        for (Iterator iter = attrs.iterator(); iter.hasNext();) {
            Attribute a = (Attribute) iter.next();
            
            properties.put(a.getName(), a.getValue());
        }
        
		Element l = e.element(TAG_LABELS);
		
		if(l != null){
			labels = new LinkedList<String>();
			Iterator iterator = l.elementIterator(TAG_LABEL);
			
			while (iterator.hasNext()) {
				Element label = (Element) iterator.next();
				labels.add(label.getText());
			}
		}

		Element f = e.element(TAG_FRAGS);
		
		if(f != null){
			fragilities = new LinkedList<FragilityCurve>();
			// Every child element of the fragilities section is treated as a curve, whatever its
			// tag.
			Iterator i = f.elementIterator();
			
			while (i.hasNext()) {
				Element element = (Element) i.next();
	            FragilityDatasetFactory factory = new FragilityDatasetFactory();
	            
	            try {
					FragilityCurve curve = factory.createFragilityCurve(element);
					fragilities.add(curve);
				} catch (UnknownExtensionException e1) {
					// A curve of a type the factory does not recognise is logged and skipped, so
					// fragilities can end up shorter than labels.
					logger.error("could not restore fragility curve -- don't know curve type: " + element.attributeValue("curve-type"), e1);
				}
			}
		}
	}

}
