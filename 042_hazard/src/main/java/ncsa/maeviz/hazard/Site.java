/*
 * Describes a hazard site: a JTS point location, a depth and a vs_30 value, which every
 * constructor sets to 760.0. asElement and initializeFromElement convert the location and depth to
 * and from a site-parameters element. vs_30 is neither written nor read, so after
 * initializeFromElement it keeps the value the object already had.
 */
package ncsa.maeviz.hazard;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

import ncsa.tools.common.UserFacing;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class Site implements UserFacing{
	
	
	private final Logger logger =  Logger.getLogger(this.getClass());
	public static final String TAG_SELF = "site-parameters";
	public static final String TAG_XLOCATION = "x-location";
	public static final String TAG_YLOCATION = "y-location";
	public static final String TAG_DEPTH = "depth";
	
	private Point location;
	
	private double depth;
	/**
	 * Set only by the constructors and setVs_30, and never stored in XML.
	 */
	private double vs_30; // 760 default value
	
	public Site(){
		this.depth = 0.0;
		this.vs_30 = 760.0;
	}
	
	public Site(Point location)
	{
		this.location = location;
		this.depth = 0.0;
		this.vs_30 = 760.0;
	}
	
	public Site(Point location, double depth)
	{
		this.location = location;
		this.depth = depth;
		this.vs_30 = 760.0;
	}
	
	public double getDepth() {
		return depth;
	}
	public void setDepth(double depth) {
		this.depth = depth;
	}
	public Point getLocation() {
		return location;
	}
	public void setLocation(Point location) {
		this.location = location;
	}
	
	
		
//                <site-parameters>
//                 <x-location></x-location>
//                 <y-location></y-location>
//                 <depth></depth>
//   </site-parameters>	

	
	public Element asElement() {
		
		Element element = new DefaultElement(TAG_SELF);
		if ( this.location != null)
		{
			Element xlocationElement = element.addElement(TAG_XLOCATION);
			// Double.toString output, for example "-90.2", is read back exactly by
			// Double.parseDouble in initializeFromElement.
			xlocationElement.setText(Double.toString(location.getX()));
			Element ylocationElement = element.addElement(TAG_YLOCATION);
			ylocationElement.setText(Double.toString(location.getY()));
		}
		// Depth is written even when there is no location, because initializeFromElement always
		// parses it.
		Element depthElement = element.addElement(TAG_DEPTH);
        depthElement.setText(Double.toString(this.depth));
        return element;

	}

	public void initializeFromElement(Element element) {
		// dom4j elementText returns null for a missing child, which is how an absent location is
		// detected.
		String xloc = element.elementText(TAG_XLOCATION);
		String yloc = element.elementText(TAG_YLOCATION);
		// Both coordinates must be present and numeric, or both absent. asElement omits them when
		// location is null, so a location is restored as null in that case.
		this.location = (xloc == null && yloc == null) ? null : (new GeometryFactory()).createPoint( new Coordinate (Double.parseDouble(xloc), Double.parseDouble(yloc)));
		// A missing depth element gives null text, and Double.parseDouble(null) throws
		// NullPointerException.
		this.depth = Double.parseDouble(element.elementText(TAG_DEPTH));
	}

	public double getVs_30() {
		return vs_30;
	}

	public void setVs_30(double vs_30) {
		this.vs_30 = vs_30;
	}

	
}
