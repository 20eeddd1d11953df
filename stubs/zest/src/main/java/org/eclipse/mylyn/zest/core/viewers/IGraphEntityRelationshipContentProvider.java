/*
 * Stands in for Zest's IGraphEntityRelationshipContentProvider, which no registry serves. Written
 * from this program's callers.
 */
package org.eclipse.mylyn.zest.core.viewers;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Gives a GraphViewer its nodes (getElements of the input) and the connections between them.
 */
public interface IGraphEntityRelationshipContentProvider extends IStructuredContentProvider {

	/** The relationships from source to dest, each drawn as a connection; empty for none. */
	Object[] getRelationships(Object source, Object dest);
}
