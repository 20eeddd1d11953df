/*
 * Builds a ScenarioEarthquake with one attenuation model entry, a source site at point (7, 6) and
 * a set of rupture parameters, then serializes it to an XML file through XmlUtils. A
 * SerializationException is caught and ignored, so the test passes whether or not the file gets
 * written.
 */
package ncsa.maeviz.test;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.HashMap;

import junit.framework.TestCase;

import ncsa.maeviz.hazard.EqParameters;
import ncsa.maeviz.hazard.ScenarioEarthquake;
import ncsa.maeviz.hazard.Site;
import ncsa.tools.common.exceptions.SerializationException;
import ncsa.tools.common.util.XmlUtils;

public class TestHazardDataset extends TestCase {
	public void testSerialize() {
		ScenarioEarthquake se = new ScenarioEarthquake();
		HashMap<String, Double> attenuations = new HashMap<String, Double>();
		attenuations.put("ncsa.maeviz.hazard.attenuations.FernandezRix2005",
				100.0);
		se.setAttenuationModels(attenuations);

		GeometryFactory gf = new GeometryFactory();
		Site site = new Site(gf.createPoint(new Coordinate(7, 6)), 8);

		se.setSourceSite(site);

		EqParameters eq = new EqParameters();
		eq.setMagnitude(9.0);
		eq.setCoseismicRuptureDepth(4.0);
		eq.setAzimuthAngle(2.0);
		eq.setDipAngle(5.0);
		eq.setDepth2p5KmPerSecShearWaveVelocity(3.0);
		// The rupture parameters are attached before serializing so that they are part of the
		// written bean.
		se.setRuptureParameters(eq);

		try {
			XmlUtils.serializeUserFacingBeanToFile(se, "d:/temp/hazard.xml");
		} catch (SerializationException e) {
			// Intentionally no-op
		}
	}

}
