/*
 * Maps attribute names between a source and a target schema as an ordered list of from/to pairs.
 * Lookups in either direction return the first matching pair, or the input unchanged when nothing
 * matches. asElement writes the schema id and each pair to XML. initializeFromElement resolves the
 * schema through SchemaProvider and reads the pairs back.
 */
package ncsa.gis.types;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ncsa.gis.SchemaProvider;
import ncsa.gis.descriptors.SchemaDescriptor;
import ncsa.gis.exceptions.SchemaCreationException;
import ncsa.tools.common.UserFacing;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class AttributeMap implements UserFacing {

    private final static Logger logger = Logger.getLogger(AttributeMap.class);

    public static final String TAG_SELF = "maeviz-mapping";

    public static final String TAG_SCHEMA = "schema";

    private SchemaDescriptor targetSchema;

    private List<Mapping> mappings = new LinkedList<Mapping>();

    public AttributeMap(Element e) {
        initializeFromElement(e);
    }

    public AttributeMap() {
    }

    public AttributeMap(SchemaDescriptor s) {
        targetSchema = s;
    }

    public List<Mapping> getMappings() {
        return mappings;
    }

    public void addMapping(String from, String to) {
        mappings.add(new Mapping(from, to));
    }

    /**
     * Unmapped names pass through. With the pair ("A", "B"), mapFrom("A") returns "B", while
     * mapFrom("C") returns "C".
     */
    public String mapFrom(String from) {
        Mapping m = findMapByFrom(from);
        if (m == null) {
            return from;
        } else {
            return m.getTo();
        }
    }

    /**
     * This is the reverse lookup, so with the same pair mapTo("B") returns "A".
     */
    public String mapTo(String to) {
        Mapping m = findMapByTo(to);
        if (m == null) {
            return to;
        } else {
            return m.getFrom();
        }
    }

    /**
     * Finds a mapping by its "to" value
     * @param to
     * @return the first matching mapping, or null if none matches
     */
    public Mapping findMapByTo(String to) {
        // Pairs are scanned in insertion order, so when two pairs share a to value the earlier one
        // wins.
        for (Mapping m : mappings) {
            if (m.getTo().equals(to)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Finds a mapping by its "from" value
     * @param from
     * @return the first matching mapping, or null if none matches
     */
    public Mapping findMapByFrom(String from) {
        for (Mapping m : mappings) {
            if (m.getFrom().equals(from)) {
                return m;
            }
        }
        return null;
    }

    public Element asElement() {
        Element result = new DefaultElement(TAG_SELF);

        if (targetSchema != null) {
            // The schema attribute is written only when a target schema is set.
            result.addAttribute(TAG_SCHEMA, targetSchema.getId());
        }

        // Pairs are written in list order, which initializeFromElement preserves when reading them
        // back.
        for (Mapping m : mappings) {
            result.add(m.asElement());
        }

        return result;
    }

    public void initializeFromElement(Element source) {
        String schemaId = source.attributeValue(TAG_SCHEMA);
        try {
            // If the schema cannot be created, the error is logged and targetSchema keeps its
            // previous value, so the pairs are still loaded.
            targetSchema = SchemaProvider.getSchemaDescriptor(schemaId);
        } catch (SchemaCreationException e) {
            logger.error("Could not load schema " + schemaId, e);
        }

        // Only children named "mapping" are read, and they are appended to the existing list
        // rather than replacing it.
        for (Iterator i = source.elementIterator("mapping"); i.hasNext();) {
            Element child = (Element) i.next();
            mappings.add(new Mapping(child));
        }
    }

    /**
     * @return the targetSchema
     */
    public SchemaDescriptor getTargetSchema() {
        return targetSchema;
    }

    /**
     * @param targetSchema the targetSchema to set
     */
    public void setTargetSchema(SchemaDescriptor targetSchema) {
        this.targetSchema = targetSchema;
    }
}
