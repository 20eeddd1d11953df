/*
 * Checks that ten good-to-bad classes start at pure green, RGB(0, 255, 0), and end at pure red,
 * RGB(255, 0, 0). The eight colors between them are not checked.
 */
package ncsa.gis.ui.util;

import static org.junit.Assert.assertEquals;

import ncsa.gis.ui.GisTestSupport;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Colors for classes of values, from good (green) to bad (red).
 */
public class UIUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void tenClassesEndOnRed() throws Exception {
		// Runs before UIUtils creates its colors.
		GisTestSupport.start(folder.newFolder("state"));
		Color[] colors = UIUtils.getGoodToBadColorInterpolation(10);
		assertEquals(new RGB(0, 255, 0), colors[0].getRGB());
		assertEquals(new RGB(255, 0, 0), colors[9].getRGB());
	}
}
