/*
 * Checks that a parameter's value is a usable dataset for its analysis parameter description.
 * checkIsValid dispatches on the kind of value: datasets are checked against the description's
 * types or format and, for the shapefile format, against the geometry-types element of the
 * description XML. Analysis nodes defer to their own validity, and null passes only when the
 * parameter is optional. Errors go through the inherited error methods, while
 * typeHasAcceptedGeometry lets callers test a schema type's geometry against the same geometry
 * list.
 */
package ncsa.analysis.validators;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ncsa.analysis.types.AnalysisDescription;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.IValidatorListener;
import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.types.ParameterNodeValidator;
import ncsa.gis.Dataset;
import ncsa.gis.SchemaProvider;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.StubDataset;
import ncsa.gis.util.SchemaUtils;

import org.apache.log4j.Logger;
import org.dom4j.Element;

public class SingleDatasetValidator extends ParameterNodeValidator implements
        IValidatorListener {
    private final Logger logger = Logger.getLogger(getClass());
    
    public static final String GEOMETRY_TYPES = "geometry-types";
    public static final String GEOMETRY_TYPE = "geometry-type";

    public SingleDatasetValidator() {

    }

    public SingleDatasetValidator(ParameterNode node) {
        super(node);
    }

    public boolean checkIsValid(Object result) {
        boolean valid = true;
        if (result instanceof Dataset) {
            Dataset d = (Dataset) result;

            // Stub datasets skip every type and geometry check.
            if (d instanceof StubDataset) {
                return true;
            }
            // The non-short-circuit & runs both checks even after a failure, so each one can
            // report its own error.
            valid = valid & validateTypes(d);
            valid = valid & validateGeometry(d);
        }
        else if (result instanceof AnalysisNode) {
            return ((AnalysisNode)result).isValid();
        }
        else if (result instanceof AnalysisDescription) {
        	return true;
        }
        else if (result == null) {
            if (isOptional()) return true;
            fieldRequiredError();
            return false;
        }
        else {
            error("not-dataset", Messages.getString("SingleDatasetValidator.valueMustBeDataset"));
            return false;
        }

        return valid;
    }

	/**
	 * Does the dataset schema of this type have a geometry that can be specified
	 * by this dataset node?
	 * 
	 * @param type - the schema type
	 * @return does it have an accepted geometry
	 */
	public boolean typeHasAcceptedGeometry(String type) {
		
		try {
			// A NullPointerException raised while looking up or matching the schema geometry is
			// logged and treated as no match.
			String geom = SchemaUtils.getGeomForType(type);
			return geometryMatches(geom);
		}
		catch(NullPointerException npe) {
			logger.error("Null pointer exception in schema " + type, npe);
		}
		return false;
    }

	private boolean geometryMatches(String geom) {
		// An unknown geometry, or a description with no geometry-types element, accepts anything.
		if (geom == null) {
			return true;
		}
		
		List geometryTypes = getParameterNode().getDescription().getDescriptionElement().elements(GEOMETRY_TYPES);
		if (geometryTypes.size() == 0) {
			return true;
		}
		// Only the first geometry-types element is read. The geometry must equal the trimmed text
		// of one of its geometry-type children, so children A and B accept B but reject C.
		List gts = ((Element)geometryTypes.get(0)).elements(GEOMETRY_TYPE);
		boolean haveMatch = false;
		for(Iterator i = gts.iterator(); i.hasNext();) {
			Element e = (Element) i.next();
			String geomType = e.getTextTrim();
			if (geom != null && geom.equals(geomType)) {
				haveMatch = true;
			}			
		}
		return haveMatch;
	}

	private boolean validateGeometry(Dataset d) {
		boolean valid = true;
		ParameterDescription pd = getParameterNode().getDescription();
		String format = pd.getFormat();
		List geometryTypes = pd.getDescriptionElement().elements(GEOMETRY_TYPES);
		// Geometry is only enforced for the shapefile format with a geometry list. Then a dataset
		// that is not a FeatureDataset fails, and a feature dataset passes only if its geometry
		// type matches.
		if("shapefile".equals(format) && geometryTypes.size() > 0) {
			valid = false;
			if (d instanceof FeatureDataset) {
				String geomType = ((FeatureDataset)d).getFeatureGeometryType(); 
				
				valid |= geometryMatches(geomType);
			}
			
		}
		return valid;
	}

	private boolean validateTypes(Dataset d) {
		ParameterDescription pd = getParameterNode().getDescription();
		List requiredTypes = pd.getTypes();
		String format = pd.getFormat();
		// With no format there is nothing to compare the dataset type against, so any type passes.
		if (format == null || "".equals(format)) {
			return true;
		}
		if (requiredTypes.size() == 0) {
			// When the description names no types, the types implied by the format are used
			// instead.
			requiredTypes = Arrays.asList(SchemaProvider.getTypesFromDatasetFormat(format));
		}
		String typeId = d.getTypeId();
		// The dataset passes if either its own type id or the id returned for its full id appears
		// in the required list.
		String altTypeId = SchemaProvider.getTypeByFullId(typeId);
		for(Iterator i = requiredTypes.iterator(); i.hasNext();) {
			String type = (String) i.next();
			if (type.equals(typeId)) {
				return true;
			}
			if (type.equals(altTypeId)) {
			    return true;
			}
		}
		error("type-mismatch", Messages.getString("SingleDatasetValidator.notRequiredType"));
		return false;
	}

}
