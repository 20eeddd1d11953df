/*
 * A label provider that answers every IEntityStyleProvider query with a fixed default, so a
 * subclass overrides only the styling it needs and inherits the text and image labels from
 * LabelProvider.
 */
package ncsa.analysis.ui.gef.providers;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.mylyn.zest.core.viewers.IEntityStyleProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Adapter class for IEntityStyleProvider.
 */
public abstract class EntityStyleProviderAdapter extends LabelProvider
		implements IEntityStyleProvider {

	/**
	 * {@inheritDoc}
	 */
	public Color getAdjacentEntityHighlightColor(Object entity) {
		// Returns null for every entity; a subclass overrides this to supply a color.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public Color getBackgroundColour(Object entity) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public Color getBorderColor(Object entity) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public Color getBorderHighlightColor(Object entity) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getBorderWidth(Object entity) {
		// Returns zero rather than null because the result is a primitive int.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public Color getForegroundColour(Object entity) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IFigure getNodeFigure(Object entity) {
		// Returns null for every entity, so no custom figure is supplied.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public Color getNodeHighlightColor(Object entity) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public IFigure getTooltip(Object entity) {
		// Returns null for every entity, so no custom tooltip figure is supplied.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
	}
	
	
}
