/*
 * Builds the symbolizer editor for unique-value styling. It finds the descriptor in the
 * "ncsa.gis.ui.style.symbolizerMappings" extension point whose geometryType attribute matches,
 * creates its editorClass, gives it the layer and the style type "unique", and builds it into
 * main. If the extension is unknown or creation fails, the error is logged and an empty container
 * is built instead.
 */
package ncsa.gis.ui.style.builders;

import ncsa.gis.ui.style.descriptors.SymbolizerDescriptor;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.layout.GridData;

/**
 * The UniqueStyleEditorBuilder constructs the correct editor class for the layer
 * provided.  It looks up the editor class for the given geometry type in the
 * extension registry.
 */
public class UniqueStyleEditorBuilder extends BaseStyleEditorBuilder {

    private final Logger logger = Logger.getLogger(this.getClass());
    
    protected void addSymbolizerEditor(String geometryType) {
        try {
            SymbolizerDescriptor descriptor = (SymbolizerDescriptor) BaseDescriptorHelper.getDescriptorForAttribute("geometryType", geometryType, "ncsa.gis.ui.style.symbolizerMappings", SymbolizerDescriptor.class);
            logger.debug("Found symbolizer descriptor: " + descriptor.getGeometryType() + " -> " + descriptor.getEditorClass());
            editor = (SymbolizerEditor) BaseDescriptorHelper.createFromAttribute("editorClass", descriptor);
            editor.setLayer(layer);
            editor.setStyleType("unique");
            container = editor.build(main);
            container.setLayoutData(new GridData(GridData.FILL_BOTH));
            // Lays main out again so the new container takes its fill-both layout data.
            main.layout();
        } catch (CoreException cE) {
            logger.error(Messages.getString("UniqueStyleEditorBuilder.ErrorMessage"), cE);
            createEmptyContainer(main);
        } catch (UnknownExtensionException uE) {
            logger.error(Messages.getString("UniqueStyleEditorBuilder.ErrorMessage"), uE);
            createEmptyContainer(main);
        }
    }
    
}
