/*
 * Adds to the base dataset properties a count of member datasets and one example element that
 * models the properties of each child dataset. asElement first builds the base element, then adds
 * the count as a num-datasets attribute and a child-properties element holding a copy of the
 * example. initializeFromElement loads the base fields first, then reads these two items back,
 * logging rather than throwing when either is missing or malformed.
 */
package ncsa.gis.datasets.properties;

import java.util.Iterator;
import java.util.NoSuchElementException;

import ncsa.tools.common.util.XmlUtils;

import org.apache.log4j.Logger;
import org.dom4j.DocumentException;
import org.dom4j.Element;

public class CollectionDatasetProperties extends DatasetProperties {
    private final Logger logger = Logger.getLogger(this.getClass());

    private final static String NUM_DATASETS = "num-datasets";
    private final static String CHILD_PROPS = "child-properties";

    /**
     * Stays 0 unless it is set or parsed; a failed parse leaves whatever value the field held
     * before.
     */
    int numberOfDatasets = 0;

    Element childExampleProperties;

    /**
     * @return number of datasets in collection
     */
    public int getNumberOfDatasets() {
        return numberOfDatasets;
    }

    /**
     * Setter for number of datasets
     * 
     * @param numberOfDatasets
     */
    public void setNumberOfDatasets(int numberOfDatasets) {
        this.numberOfDatasets = numberOfDatasets;
    }

    /**
     * @return an element that can be used as a model for all of the child
     *         datasets' properties
     */
    public Element getChildExampleProperties() {
        return childExampleProperties;
    }

    /**
     * Setter for child example properties
     * 
     * @param childExampleProperties
     */
    public void setChildExampleProperties(Element childExampleProperties) {
        this.childExampleProperties = childExampleProperties;
    }

    @Override
    public Element asElement() {
        Element el = super.asElement();

        el.addAttribute(NUM_DATASETS, Integer.toString(this.numberOfDatasets));
        // The child-properties element is written even when no example is set, so a round trip
        // yields an empty container rather than none.
        Element childEl = el.addElement(CHILD_PROPS);
        if (this.childExampleProperties != null) {
            // Serialising and re-parsing gives a detached copy, since dom4j will not add a node
            // that already has a parent, and the stored example may still belong to the tree it
            // was read from.
            String xml = this.childExampleProperties.asXML();
            try {
                Element dom4jEl = XmlUtils.dom4jElementFromString(xml);
                childEl.add(dom4jEl);
            }
            catch (DocumentException e) {
                logger.error("Could not attach child example props", e);
            }
        }

        return el;
    }

    @Override
    public void initializeFromElement(Element e) {
        super.initializeFromElement(e);

        String strNumberOfDatasets = e.attributeValue(NUM_DATASETS);
        try {
            // A missing attribute gives null, which parseInt rejects with NumberFormatException
            // just like non-numeric text.
            this.numberOfDatasets = Integer.parseInt(strNumberOfDatasets);
        }
        catch (NumberFormatException exc) {
            logger.error("Could not parse number of datasets, assuming 0", exc);
        }

        // instantiate child example
        Element childEl = e.element(CHILD_PROPS);
        try {
            if (childEl == null) {
                throw new NoSuchElementException(CHILD_PROPS);
            }
            // Only the first child element is kept; an empty child-properties makes next() throw
            // NoSuchElementException, which the same catch handles as a missing container.
            Iterator i = childEl.elementIterator();
            Object o = i.next();
            if (o != null) {
                this.childExampleProperties = (Element) o;
            }
        }
        catch (NoSuchElementException ex) {
            this.logger.error("Collection Properties do not contain a child properties example", ex);
        }
    }

}
