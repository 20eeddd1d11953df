package ncsa.analysis.types;

import static org.junit.Assert.assertNotNull;

import ncsa.gis.locations.RegionOfInterest;

import org.dom4j.Element;
import org.junit.Test;

/**
 * A use case as it is saved.
 */
public class UseCaseTest {

	/**
	 * A use case without a scenario, as one loaded from XML, is saved with its own region.
	 */
	@Test
	public void savedWithoutScenario() {
		UseCase useCase = new UseCase();
		useCase.setRoi(new RegionOfInterest());

		Element element = useCase.asElement();

		assertNotNull(element.element(RegionOfInterest.TAG_SELF));
		assertNotNull(element.element("nodes"));
	}
}
