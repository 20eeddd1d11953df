/*
 * Creates and builds the symbolizer editor for a geometry type in ranged mode inside the builder's
 * main composite.
 */
package ncsa.gis.ui.style.builders;

import ncsa.gis.ui.style.descriptors.SymbolizerDescriptor;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.layout.GridData;

public class RangedStyleEditorBuilder extends BaseStyleEditorBuilder {

    private final Logger logger = Logger.getLogger(getClass());

    @Override
    protected void addSymbolizerEditor(String geomType) {

        //
        // Get the SymbolizerEditor for this geometry type.
        //
        try {

            // Finds the descriptor registered for geomType under the symbolizer-mapping extension
            // point and instantiates the class named by its editorClass attribute.
            editor = (SymbolizerEditor) BaseDescriptorHelper.createFromAttribute("editorClass",
                    (SymbolizerDescriptor) BaseDescriptorHelper.getDescriptorForAttribute("geometryType", geomType, "ncsa.gis.ui.style.symbolizerMappings", SymbolizerDescriptor.class));
            
            editor.setLayer(super.layer);
            editor.setStyleType("ranged");

            container = editor.build(main);
            container.setLayoutData(new GridData(GridData.FILL_BOTH));

            // Lays the composite out again so the newly added container gets space.
            main.layout();

        }
        catch (CoreException e) {
            // Either failure is logged and an empty placeholder takes the editor's place.
            logger.error(Messages.getString("RangedStyleEditorBuilder.ErrorMessage"), e);
            this.createEmptyContainer(main);

        }
        catch (UnknownExtensionException e) {
            logger.error(Messages.getString("RangedStyleEditorBuilder.ErrorMessage"), e);
            this.createEmptyContainer(main);
        }

    }


}
