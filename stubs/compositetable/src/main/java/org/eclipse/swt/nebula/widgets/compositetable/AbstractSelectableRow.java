/*
 * Stands in for Nebula CompositeTable's AbstractSelectableRow, which no registry serves. Written
 * from this program's callers.
 */
package org.eclipse.swt.nebula.widgets.compositetable;

import org.eclipse.swt.widgets.Composite;

/**
 * The base of a row class: a composite holding one control per column. A CompositeTable makes one
 * instance per visible item through the subclass's (Composite, int) constructor.
 */
public abstract class AbstractSelectableRow extends Composite {

	public AbstractSelectableRow(Composite parent, int style) {
		super(parent, style);
	}
}
