package ncsa.gis.util;

/**
 * RangeEntry is a small data item which stores a color hex string along with min and max values between which the data points
 * should be displayed with this color.  The fieldName which the range entry refers to is also stored. 
 */
public class RangeEntry 
{
    public String hexColor;
    public double min;
    public double max;
    
    public String fieldName;
    
    /**
     * The hex color comes second, then min and max. Nothing checks that min is not greater than
     * max.
     */
    public RangeEntry(String fieldName, String hex, double min, double max)
    {
        this.fieldName = fieldName;
     
    	this.hexColor = hex;
        this.min = min;
        this.max = max;
    }
}
