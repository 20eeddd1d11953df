/*
 * Stands in for Zest's IEntityStyleProvider, which no registry serves. Written from this program's
 * callers.
 */
package org.eclipse.mylyn.zest.core.viewers;

import org.eclipse.draw2d.IFigure;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * A label provider of a GraphViewer that also styles its nodes. A null colour, a zero width or a
 * null figure leaves the viewer's default.
 */
public interface IEntityStyleProvider extends IBaseLabelProvider {

	/** A figure of the provider's own for the node, or null for the viewer's labelled box. */
	IFigure getNodeFigure(Object entity);

	IFigure getTooltip(Object entity);

	Color getBackgroundColour(Object entity);

	Color getForegroundColour(Object entity);

	Color getBorderColor(Object entity);

	int getBorderWidth(Object entity);

	/** The outline colour of a selected node. */
	Color getNodeHighlightColor(Object entity);

	/** Whether selecting the node also outlines the nodes connected to it. */
	boolean highlightAdjacentEntities(Object entity);

	/** The outline colour of a node connected to a selected one. */
	Color getAdjacentEntityHighlightColor(Object entity);
}
