/*
 * Creates the editor for one geometry type. It looks up the SymbolizerDescriptor whose
 * geometryType attribute matches the type under "ncsa.gis.ui.style.symbolizerMappings",
 * instantiates the class named by its editorClass attribute, binds that editor to the layer and
 * builds it into main. The two overloads differ only in that the one taking a FeatureTypeStyle
 * sets the "simple" style type before building. Either lookup failure is logged and replaced by
 * the inherited empty container, so the panel never stays blank.
 */
package ncsa.gis.ui.style.builders;

import ncsa.gis.ui.style.descriptors.SymbolizerDescriptor;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.geotools.styling.FeatureTypeStyle;

public class SimpleStyleEditorBuilder extends BaseStyleEditorBuilder{
	
	private final Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Adds a simple symbolizer editor for the given geometry type
	 * 
	 * @param type geometry type
	 * @param ft_type feature type style
	 */
	protected void addSymbolizerEditor(String type, FeatureTypeStyle ft_type) {
		try {
			SymbolizerDescriptor desc = (SymbolizerDescriptor) BaseDescriptorHelper.getDescriptorForAttribute("geometryType",type, "ncsa.gis.ui.style.symbolizerMappings", SymbolizerDescriptor.class);
			// The cast requires the class named in the descriptor to be a SymbolizerEditor.
			editor = (SymbolizerEditor) BaseDescriptorHelper.createFromAttribute("editorClass",desc);
			editor.setLayer(layer);
			// The type is set before build, because build creates the controls.
			editor.setStyleType("simple");
			container = editor.build(main);
			// Without a new layout, the freshly built controls would not be positioned.
			main.layout();
		} catch (CoreException e) {
			logger.error(Messages.getString("SimpleStyleEditorBuilder.errorMessage") , e);
			// Shows the empty container with its message in place of the editor that failed.
			createEmptyContainer(main);
		} catch (UnknownExtensionException e) {
			logger.error(Messages.getString("SimpleStyleEditorBuilder.errorMessage"), e);
			createEmptyContainer(main);
		}
	}
	
	
	/**
	 * Adds the symbolizer editor for the given geometry type
	 * 
	 * @param type geometry type
	 */
	protected void addSymbolizerEditor(String type) {
		try {
			SymbolizerDescriptor desc = (SymbolizerDescriptor) BaseDescriptorHelper.getDescriptorForAttribute("geometryType",type, "ncsa.gis.ui.style.symbolizerMappings", SymbolizerDescriptor.class);
			editor = (SymbolizerEditor) BaseDescriptorHelper.createFromAttribute("editorClass",desc);
			editor.setLayer(layer);
			container = editor.build(main);
			main.layout();
		} catch (CoreException e) {
			logger.error(Messages.getString("SimpleStyleEditorBuilder.errorMessage") , e);
			createEmptyContainer(main);
		} catch (UnknownExtensionException e) {
			logger.error(Messages.getString("SimpleStyleEditorBuilder.errorMessage"), e);
			createEmptyContainer(main);
		}
	}
}
