package ncsa.gis.reports.ui.editor;

import java.net.URL;

import ncsa.gis.reports.ui.editor.parts.ReportElementEditPart;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PanningSelectionToolEntry;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A static factory that is never instantiated. One palette is built per editor through
 * getPaletteRoot.
 */
public class ReportEditorPaletteFactory {
	private final Logger logger = Logger.getLogger(this.getClass());
	private static final String PALETTE_DOCK_LOCATION = "reportEditorPaletteFactory.Location";
	private static final String PALETTE_SIZE = "reportEditorPaletteFactory.Size";
	private static final String PALETTE_STATE = "reportEditorPaletteFactory.State";

	private ReportEditorPaletteFactory() {
	}

	/**
	 * Creates the PaletteRoot and adds all Palette elements. Use this factory
	 * method to create a new palette for your graphical editor.
	 * 
	 * @return a new PaletteRoot
	 */
	public static PaletteRoot createPalette() {
		PaletteRoot palette = new PaletteRoot();

		// The tools group is added first, so the selection and marquee tools sit above the report
		// elements.
		palette.add(createToolsGroup(palette)); // tools group
		palette.add(createShapesDrawer()); // shapes drawer
		
		return palette;
	}

	/**
	 * Create a "shapes" drawer to hold shape creation tools.
	 * 
	 * @return the shapes drawer
	 */
	private static PaletteContainer createShapesDrawer() {
		PaletteDrawer drawer = new PaletteDrawer("Report Elements");
		createReportElementButtons(drawer);

		return drawer;
	}


	/**
	 * Searches extension point for report element descriptors and creates palette buttons
	 * 
	 * @param drawer Drawer that holds the report element palette buttons
	 */
	private static void createReportElementButtons(PaletteDrawer drawer) {
		// One button is made for each descriptor registered under this id, and each descriptor is
		// treated as a ReportEditPartDescriptor.
		BaseDescriptor[] descriptors = BaseDescriptorHelper
				.getDescriptorsForId("ncsa.gis.reports.ui.editor.reportElements",
						ReportEditPartDescriptor.class);
		for (BaseDescriptor descriptor : descriptors) 
		{
			CombinedTemplateCreationEntry button = createReportElementButton((ReportEditPartDescriptor)descriptor);
			// Descriptors whose edit part or icon could not be loaded are left out of the drawer.
			if(button != null)
				drawer.add(button);
		}


	}

	/**
	 * Creates and returns button used for creating a particular report element
	 * 
	 * @param descriptor Descriptor for a report edit part
	 * @return Palette button for creating the report element, or null if the edit part could not be created
	 */
	private static CombinedTemplateCreationEntry createReportElementButton(
			ReportEditPartDescriptor descriptor) {
		ReportElementEditPart reportEditPart;
		ImageDescriptor imageDesc;
		try {
			// The edit part is created only to learn which report element class the button
			// creates.
			reportEditPart = (ReportElementEditPart) BaseDescriptorHelper.createFrom(descriptor);
			
			URL imageUrl = BaseDescriptorHelper.getResourceUrl(ReportEditPartDescriptor.TAG_ICON,descriptor);
			imageDesc = ImageDescriptor.createFromURL(imageUrl);
			
			// The image key comes from the descriptor id. For example, an id of "map" gives
			// "REPORT_EDIT_PART_map".
			Activator.getDefault().getImageRegistry().put("REPORT_EDIT_PART_" + descriptor.getId(), imageDesc);
			
		} catch (CoreException e) {
			Logger.getLogger(ReportEditorPaletteFactory.class).error(
					"Could not create palette button for report element " + descriptor.getId(), e);
			return null;
		}

		// The template is the element Class, which matches the drop listener in ReportEditor.
		// Every entry shares the same large icon.
		return new CombinedTemplateCreationEntry(
				descriptor.getName(),
				"New " + descriptor.getName(), 
				reportEditPart.getReportElementClass(),
				new SimpleFactory(reportEditPart.getReportElementClass()),
				imageDesc,
				ImageDescriptor.createFromFile(Activator.class,
						"icons/ellipse24.gif"));
	}

	/**
	 * Create the "tools" group.
	 * 
	 * @param palette
	 * @return the "tools" group
	 */
	private static PaletteContainer createToolsGroup(PaletteRoot palette) {
		PaletteGroup toolGroup = new PaletteGroup("Tools");

		// Add a selection tool to the group
		PanningSelectionToolEntry tool = new PanningSelectionToolEntry();
		toolGroup.add(tool);
		// The selection tool is the entry that is active when the editor opens.
		palette.setDefaultEntry(tool);

		// Add a marquee tool to the group
		toolGroup.add(new MarqueeToolEntry());

		return toolGroup;
	}

}
