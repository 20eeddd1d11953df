/*
 * Checks that, once PluginRegistry.install() has run, the report editor's edit part factory turns
 * a MaevizPageHeader into a MaevizPageHeaderEditPart whose model is that same header object.
 */
package ncsa.maeviz.reports.ui.extensions;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ncsa.gis.reports.ui.editor.parts.ReportEditPartFactory;
import ncsa.maeviz.reports.elements.MaevizPageHeader;
import ncsa.tools.test.PluginRegistry;

import org.eclipse.gef.EditPart;
import org.junit.Test;

/**
 * The report editor shows the page header with logo through this plug-in's edit part.
 */
public class MaevizPageHeaderEditPartTest {

	@Test
	public void theEditorShowsThePageHeaderWithThisPart() {
		PluginRegistry.install();
		MaevizPageHeader header = new MaevizPageHeader();

		// The factory receives no context part, only the model.
		EditPart part = new ReportEditPartFactory().createEditPart(null, header);

		assertTrue(part instanceof MaevizPageHeaderEditPart);
		// Identity, not equality: the part must hold the very header passed in.
		assertSame(header, part.getModel());
	}
}
