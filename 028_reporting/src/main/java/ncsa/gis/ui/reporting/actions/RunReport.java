/*
 * Workbench action delegate that runs the report selected in a view. selectionChanged stores the
 * selected ReportDescriptor and enables the action. run then gets a scenario, creates the report
 * from the extension registry and collects inputs, either from a single available choice or from a
 * wizard. It ends by launching a background task that previews the report. The view set by init or
 * setActivePart supplies the shell and workbench window, so one of those must be called before
 * run.
 */
package ncsa.gis.ui.reporting.actions;

import java.util.HashMap;

import ncsa.gis.exceptions.NoScenarioException;
import ncsa.gis.exceptions.TaskException;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.types.Scenario;
import ncsa.gis.types.Task;
import ncsa.gis.ui.reporting.descriptors.ReportDescriptor;
import ncsa.gis.ui.reporting.exceptions.ReportGenerationException;
import ncsa.gis.ui.reporting.types.Report;
import ncsa.gis.ui.reporting.wizard.ReportRunWizard;
import ncsa.gis.ui.util.ErrorMessage;
import ncsa.gis.ui.wizards.selectscenario.SelectScenarioWizard;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class RunReport implements IObjectActionDelegate, IViewActionDelegate 
{
	private final Logger logger = Logger.getLogger(getClass());
	/**
	 * Set by selectionChanged or setReport; while it is null, run does nothing.
	 */
	private ReportDescriptor reportDesc;
	
	private IViewPart view;
	private HashMap<String, Object> data;
	private Report report;

	public void init(IViewPart view) 
	{
		this.view = view;
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) 
	{
		this.view = (IViewPart)targetPart;
	}
	
	public void setReport(ReportDescriptor desc) 
	{
		this.reportDesc = desc;
	}

	public void run(IAction action) 
	{
		if(reportDesc == null)
			return;
		
		try {
			Scenario sc = SelectScenarioWizard.getSelectedOrForceSelection();
			// Turning a null scenario into NoScenarioException lets the catch below show the
			// no-scenario dialog.
			if(sc == null)
				throw new NoScenarioException(Messages.getString("RunReport.noScenarioError"));
			runReport(reportDesc, sc);
		}
		catch(ReportGenerationException e) {
			logger.error("Report generation failed", e);
			ErrorMessage.showSimpleErrorDlg(view, Messages.getString("RunReport.reportGenerationFailed"), //$NON-NLS-1$
										    Messages.getString("RunReport.reportGenerationFailedDesc")); //$NON-NLS-1$
		}
		catch(NoScenarioException e) {
			ErrorMessage.showSimpleErrorDlg(view, Messages.getString("RunReport.noScenarioSelected"), //$NON-NLS-1$
										    Messages.getString("RunReport.mustSelectScenario")); //$NON-NLS-1$
		}
		catch(NullPointerException e) {
			// A NullPointerException on this path is only logged; no dialog is shown.
			logger.error(e);
		}
	}

	private void runReport(final ReportDescriptor desc, Scenario scenario) 
		throws ReportGenerationException 
	{
		// A new report instance is made on each run and kept in the field, along with its
		// descriptor.
		report = getReportFromDescriptor(desc);
		report.setDescriptor(desc);
		
		data = new HashMap<String, Object>();
		ReportRunWizard wiz = new ReportRunWizard();
		wiz.setScenario(scenario);
		wiz.setReport(desc);
		
		// When exactly one choice exists, the wizard dialog is skipped and that choice is stored
		// under DATASET; otherwise the user picks through the wizard.
		Object choice = wiz.getChoiceIfExactlyOne(); 
		
		if (choice == null) 
		{
			WizardDialog dialog = new WizardDialog(view.getSite().getShell(), wiz);
			if(dialog.open() == Dialog.CANCEL) // user pressed 'cancel' so do nothing
				return;
			// The wizard inputs are copied only after the dialog closes without cancel.
			data.putAll(wiz.getInputs());
		} else {
			data.put("DATASET", choice);
		}
		
		// Put after the wizard inputs, so SCENARIO replaces any entry of that name from them.
		data.put("SCENARIO", scenario);
		
		// Final copies let the anonymous task keep this run's report and data, even if a later run
		// replaces the fields.
		final Report taskReport = report;
		final HashMap<String, Object> taskData = data;
		Task task = new Task()
		{
			// Runs as a job; generation failures are logged there and are not shown to the user.
			public void execute(IProgressMonitor mon) throws TaskException 
			{
				// Uses the report and data captured when this run was launched.
				taskReport.setReportData(taskData);
				try {
					taskReport.previewReport(view.getSite().getWorkbenchWindow(), mon);
				} catch (ReportGenerationException e) {
					logger.error(e);
				} catch (NullPointerException e) {
					logger.error(e);
				}
			}
		};
		
		// runReport returns right after queuing the job and does not wait for the preview.
		TaskManager.getInstance().launchJobFrom(task, "Running report");
	}

	public Report getReportFromDescriptor(ReportDescriptor desc) throws ReportGenerationException 
	{
		// The descriptor tag is the extension id inside the reporting reports extension point; an
		// unknown id becomes a ReportGenerationException that carries the id.
		String reportId = desc.getTag();

		// get new instance from extension registry id
		try 
		{
			return (Report)BaseDescriptorHelper.createNew(reportId, "ncsa.gis.ui.reporting.reports");
		} 
		catch(UnknownExtensionException e) 
		{
			String err = Messages.getString("RunReport.couldNotInstantiateReport") + reportId;
			logger.error(err, e);
			throw new ReportGenerationException(err, e);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) 
	{
		// The action is disabled first and enabled again only when the first selected element is a
		// ReportDescriptor; a non-empty selection is cast to a structured selection.
		action.setEnabled(false);
		if(selection.isEmpty()) 
		{
			reportDesc = null;
			return;
		}
		Object element = ((IStructuredSelection)selection).getFirstElement();
		if(element instanceof ReportDescriptor) 
		{
			reportDesc = (ReportDescriptor)element;
			action.setEnabled(true);
		} 
		else 
		{
			reportDesc = null;
		}
	}

}
