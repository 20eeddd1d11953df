/*
 * Eclipse view that lists the report descriptors contributed to the reports extension point and
 * publishes the selected one as the site's selection. A double click runs it through a RunReport
 * delegate, and the context menu offers an additions group for contributed actions.
 */
package ncsa.gis.ui.reporting.views;

import ncsa.gis.ui.listeners.ActionDelegateOnDoubleClickListener;
import ncsa.gis.ui.providers.BaseDescriptorContentProvider;
import ncsa.gis.ui.providers.BaseDescriptorLabelProvider;
import ncsa.gis.ui.reporting.actions.RunReport;
import ncsa.gis.ui.reporting.descriptors.ReportDescriptor;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists the reports contributed to ncsa.gis.ui.reporting.reports. The selected one is run by the
 * view's Run Report action, its context menu or a double click.
 */
public class SelectReportView extends ViewPart
{
    public static final String ID = SelectReportView.class.getName();

    private ListViewer viewer;

    public void createPartControl(Composite parent)
    {
        // SINGLE allows only one report to be selected at a time, which is the one the actions
        // run.
        viewer = new ListViewer(parent, SWT.SINGLE | SWT.V_SCROLL);
        viewer.setContentProvider(new BaseDescriptorContentProvider(ReportDescriptor.class));
        viewer.setLabelProvider(new BaseDescriptorLabelProvider());
        // The input is the extension point id; the content provider turns it into ReportDescriptor
        // elements.
        viewer.setInput("ncsa.gis.ui.reporting.reports"); //$NON-NLS-1$
        getSite().setSelectionProvider(viewer);

        // On a double click, a new RunReport delegate runs on the selected ReportDescriptor with
        // this view as its part.
        viewer.addDoubleClickListener(new ActionDelegateOnDoubleClickListener(new RunReport(), ReportDescriptor.class, this));

        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.add(new GroupMarker("additions")); //$NON-NLS-1$
        viewer.getControl().setMenu(menuMgr.createContextMenu(viewer.getControl()));
        // Registering the menu with the viewer as selection provider lets contributed actions show
        // against the selected report.
        getSite().registerContextMenu(menuMgr, viewer);
    }

    public void setFocus()
    {
        viewer.getControl().setFocus();
    }
}
