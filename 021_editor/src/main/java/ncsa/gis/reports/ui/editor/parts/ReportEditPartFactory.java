package ncsa.gis.reports.ui.editor.parts;

import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.report.elements.ReportBody;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

public class ReportEditPartFactory implements EditPartFactory {


	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPartFactory#createEditPart(org.eclipse.gef.EditPart, java.lang.Object)
	 */
	public EditPart createEditPart(EditPart parent, Object modelElement) {
		// get EditPart for model element
		EditPart part = getPartForElement(modelElement);
		// store model element in EditPart
		part.setModel(modelElement);
		
		return part;
	}
	
	/**
	 * Maps an object to an EditPart.
	 * @throws RuntimeException if no match was found (programming error)
	 */
	private EditPart getPartForElement(Object modelElement) {
		// ReportBody is tested before the general element case, so a body always gets the diagram
		// part.
		if (modelElement instanceof ReportBody) {
			return new DiagramEditPart();
		}else if (modelElement instanceof BaseReportElement) {
			// Load the corresponding part for the model from the extension point

			ReportElementEditPart part = null;
			try {
				// The part class is looked up under EXT_PT by the model's runtime class name. The
				// result must be a ReportElementEditPart, or the cast fails.
				part = (ReportElementEditPart) BaseDescriptorHelper.createNew(
						modelElement.getClass().getName(),
						ReportElementEditPart.EXT_PT);
			} catch (UnknownExtensionException e) {
				throw new RuntimeException("Can't create part for model element: "
						+ ((modelElement != null) ? modelElement.getClass().getName() : "null"), e);
			}
			return part;
			
			
		}
		// Null and unmapped objects end up here; for null the message reads "null".
		throw new RuntimeException("Can't create part for model element: "
				+ ((modelElement != null) ? modelElement.getClass().getName() : "null"));
	}


}
