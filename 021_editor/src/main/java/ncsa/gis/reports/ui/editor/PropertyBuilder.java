/*
 * Marks form builders that contribute properties to a PropertyPageBuilder.
 */
package ncsa.gis.reports.ui.editor;

import ncsa.eclipse.core.controlbuilders.FormBuilder;

public interface PropertyBuilder extends FormBuilder
{
}
