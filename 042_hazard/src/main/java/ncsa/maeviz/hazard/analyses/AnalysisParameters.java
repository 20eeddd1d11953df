package ncsa.maeviz.hazard.analyses;

import java.util.Map;

import ncsa.gis.types.AnalysisParameter;

/**
 * Reads the values of the hazard analyses' parameters, which the wizards give as text, numbers,
 * booleans, datasets or string maps.
 */
class AnalysisParameters {

	private final Map<String, AnalysisParameter> map;

	AnalysisParameters(Map<String, AnalysisParameter> map) {
		this.map = map;
	}

	/**
	 * @return the parameter's value, or null when the parameter is missing or has none
	 */
	Object get(String name) {
		AnalysisParameter parameter = map.get(name);
		return parameter == null ? null : parameter.getActualValue();
	}

	/**
	 * @return the value as a number; the default when it is missing, empty or not a number
	 */
	double getDouble(String name, double defaultValue) {
		Object value = get(name);
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		if (value != null) {
			try {
				return Double.parseDouble(value.toString().trim());
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}

	String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	/**
	 * @return true for Boolean.TRUE and for the text "true" or "yes" in any case
	 */
	boolean getBoolean(String name, boolean defaultValue) {
		Object value = get(name);
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value == null)
			return defaultValue;
		return "true".equalsIgnoreCase(value.toString().trim()) || "yes".equalsIgnoreCase(value.toString().trim());
	}

	@SuppressWarnings("unchecked")
	Map<String, String> getMap(String name) {
		Object value = get(name);
		return value instanceof Map ? (Map<String, String>) value : null;
	}
}
