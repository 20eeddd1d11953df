package ncsa.gis.ui.decorators;

import ncsa.gis.types.GISMapLayer;
import ncsa.gis.ui.UIPlugin;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.opengis.filter.Filter;

/**
 * <p>
 * Provides a label decoration for filtered layers.
 * </p>
 * 
 */
public class FilteredMapLayerDecorator implements ILightweightLabelDecorator {

    /**
     * Default constructor.
     */
    public FilteredMapLayerDecorator() {
        super();
    }

    /**
     * Evaluates the label.
     * 
     * @param element the objects that is being evaluated.
     * @param decoration the decorating element.
     */
    public void decorate(Object element, IDecoration decoration) {
        // Only GISMapLayer elements are decorated; all other elements are left unchanged.
        if (element instanceof GISMapLayer) {
            Filter filter = ((GISMapLayer) element).getRegularFilter();
            // A null filter or Filter.INCLUDE lets every feature through, so no decoration is
            // added. Any other filter gets both the icon overlay and the text suffix.
            if ((filter != null) && (!filter.equals(Filter.INCLUDE))) {
                decoration
                        .addOverlay(UIPlugin
                                .getImageDescriptor("icons/filtered_decorator.gif"));
                decoration.addSuffix(Messages
                        .getString("FilteredMapLayerDecorator.filteredDecorator"));
            }
        }
    }

    /**
     * Removes a label provider listener.
     * 
     * @param listener the callback interface for label providers.
     */
    public void removeListener(ILabelProviderListener listener) {
    }

    /** {@inheritDoc} */
    public boolean isLabelProperty(Object element, String property) {
        // No property change causes a label to be decorated again.
        return false;
    }

    /** {@inheritDoc} */
    public void dispose() {
    }

    /** {@inheritDoc} */
    public void addListener(ILabelProviderListener listener) {
    }
}
