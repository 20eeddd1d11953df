package ncsa.gis.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ncsa.gis.exceptions.BadUnitException;
import ncsa.gis.metadata.Metadata;
import ncsa.gis.units.UnitUtil;

import org.apache.log4j.Logger;

/**
 * Utility class used to format various values. This is generally used to format
 * values in tables though it may be used anywhere that is convienent.
 *
 */
public class FormatUtils {

    private static final Logger logger = Logger.getLogger(FormatUtils.class);

    /**
     * This method takes a value and formats it according to the metadata passed
     * into the function. If the value is a string returns the string unaltered.
     * If the value is a double format it according to the significant figures
     * and units set by the metadata. If the column name is lat/long return the
     * value unaltered.
     *
     * @param value Anything which can be cast to a string
     * @param md The metadata which contains the column information
     * @param columnName The name of the column
     * @return String representation that will be acceptible as both html and a
     * UI string
     */
    public static String formatDatasetValue(Object value, Metadata md, String columnName) {
        // Null becomes an empty string rather than the text "null".
        if (value == null) {
            return "";
        }
        String s = value.toString();
        // get units
        String units = MetadataUtil.getTableMetadataUnits(md, columnName);

        // Compared in lower case, so LAT or Long also pass through unformatted.
        if ((columnName.toLowerCase().equals("lat")) ||
                (columnName.toLowerCase().equals("long"))) {  // lat and long are a column and not the same format.
                
            s = value.toString();
        } else {
            try {
                // Parsed only to test that s is numeric; the parsed value is not used.
                double i = Double.parseDouble(s);
                // Whole numbers without units stay as they are: "42" is returned unchanged, while
                // "42.0" is formatted.
                if (s.contains(".") || units != null) {
                    int sigFigs = MetadataUtil.getTableMetadataSigFigs(md, columnName);
                    s = formatDouble(s, sigFigs, units);
                }
            } catch (NumberFormatException nfe) {
                // value was not numeric so leave it alone.
            }
        }
        return s;
    }

    /**
     * This method formats the double based on the pattern for those units
     * @param s
     * @param sigFigs
     * @param units
     * @return String a formatted string
     */
    public static String formatDouble(String s, int sigFigs, String units) {
        // we have units so lets try and use this and if there is a pattern defined we will use this
        if (units != null) {
            try {
                String pattern =
                        UnitUtil.getUnitDescriptor(units).getDisplayPattern();
                // A non-empty display pattern for the units takes priority over sigFigs. A bad
                // unit, an empty pattern or a non-numeric s falls through to the sig-fig
                // formatting below.
                if ((pattern != null) && (!pattern.equals(""))) {   // if pattern is set then format using this pattern
                    DecimalFormat dformat = null;
                    try {
                        double d = Double.parseDouble(s);
                        dformat = new DecimalFormat(pattern);

                        return dformat.format(d);
                    } catch (NumberFormatException e) {
                        logger.warn("Could not parse " + s + "into a double value", e);
                    }
                }
            } catch (BadUnitException be) {
                logger.warn("bad units passed to double formatter: " + units, be);
            }
        }
        // no units or no pattern for the units, so use the number of sig figs passed in, either from a default or from a metadata field
        s = formatDouble(s, sigFigs);
        return s;
    }

    /**
     * Format the double passed in in a string using the significant figures for
     * the precision.
     *
     * @param s
     * @param sigFigs
     * @return string representing double value
     */
    public static String formatDouble(String s, int sigFigs) {
        try {
            Double value = Double.parseDouble(s);
            s = formatDouble(value, sigFigs);
        } catch (NumberFormatException nfe) {
            // value was not numeric so leave it alone.
        }
        return s;
    }

    /**
     * Format a double value into a string...if the significant figue parameter
     * is set to -1 use the global default otherwise use the supplied fig value
     *
     * @param value Double value
     * @param sigFigs significant figure value
     * @return String representation of the double value
     */
    public static String formatDouble(Double value, int sigFigs) {
        // A sigFigs of -1 means use the preference. The value fixes the digits after the decimal
        // point: 3.14159 with 2 gives 3.14, and 1234.5 with 2 gives 1,234.50 in an English locale,
        // because the default format groups thousands.
        int pSigFigs = MiscUtils.getSigFigsPreferences();
        if (sigFigs != -1) {
            pSigFigs = sigFigs;
        }
        DecimalFormat dformat = new DecimalFormat();
        dformat.setMinimumFractionDigits(pSigFigs);
        dformat.setMaximumFractionDigits(pSigFigs);
        return dformat.format(value);
    }

    public static String formatDate() {
        return formatDate(new Date());
    }

    public static String formatDate(Date date) {
        // The default pattern prints month and day without leading zeros and a four-digit year.
        return formatDate(date, "M/d/yyyy");
    }

    public static String formatDate(Date date, String pattern) {
        // Creates a new SimpleDateFormat on each call, since instances of that class are not safe
        // to share between threads.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }
}
