/*
 * Holds the cardinality, format, types and phylum attributes read from a plugin configuration
 * element. Each defaults to ANY_VALUE, "*", when the attribute is absent, and the setters can
 * override any of them afterwards.
 */
package ncsa.analysis.types;

import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;

public class AnalysisParameterSelectorDescriptor extends BaseDescriptor {
	private static final String TAG_CARDINALITY = "cardinality";
	private static final String TAG_FORMAT = "format";
	private static final String TAG_TYPES = "types";
	private static final String TAG_PHYLUM = "phylum";
	
	public final static String ANY_VALUE = "*";
	
	private String cardinality;
	private String format;
	private String types;
	private String phylum;

	public void init() {
		// The base initialization runs first, then the four attributes are read from the inherited
		// element. Until init runs, every getter returns null.
		super.init();
		
		cardinality = getAttribute(element, TAG_CARDINALITY, ANY_VALUE);
		format = getAttribute(element, TAG_FORMAT, ANY_VALUE);
		types = getAttribute(element, TAG_TYPES, ANY_VALUE);
		phylum = getAttribute(element, TAG_PHYLUM, ANY_VALUE);
	}

	public String getCardinality() {
		return cardinality;
	}

	public void setCardinality(String cardinality) {
		this.cardinality = cardinality;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getTypes() {
		return types;
	}

	public void setTypes(String types) {
		this.types = types;
	}

	public String getPhylum() {
		return phylum;
	}

	public void setPhylum(String phylum) {
		this.phylum = phylum;
	}
}
