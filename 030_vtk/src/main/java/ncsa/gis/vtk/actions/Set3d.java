/*
 * Menu action that opens a 3D styling wizard for the selected map layer and then renders it with
 * VTK. selectionChanged stores the first selected element in layer and enables the action only for
 * feature datasets whose geometry type is Point, LineString or MultiLineString. run reads that
 * stored layer. Point datasets go to the bar wizard and line types to the tube wizard, and
 * rendering follows only when the wizard closes with OK.
 */
package ncsa.gis.vtk.actions;

import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.managers.ScenarioManager;
import ncsa.gis.types.GISMapLayer;
import ncsa.gis.types.RendererContext;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.actions.MultiTypeAction;
import ncsa.gis.vtk.wizards.bars.View3dBarWizard;
import ncsa.gis.vtk.wizards.tubes.View3dTubeWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class Set3d extends MultiTypeAction {

	private GISMapLayer layer;

	public void run(IAction action) {
		if (layer == null)
			return;
		GISMapLayer l = layer;

		if (!(l.getDataset() instanceof FeatureDataset))
			return;

		// Starts at CANCEL so an unsupported geometry type or a cancelled wizard never renders.
		int valid = Window.CANCEL;
		FeatureDataset fds = (FeatureDataset) l.getDataset();
		if (fds.getFeatureGeometryType().equals("Point")) {
			View3dBarWizard bWizard = new View3dBarWizard(
					l);
			WizardDialog bdialog = new WizardDialog(getShell(), bWizard);
			valid = bdialog.open();
		} else if (fds.getFeatureGeometryType().equals("LineString")
				|| fds.getFeatureGeometryType().equals("MultiLineString")) {
			View3dTubeWizard tWizard = new View3dTubeWizard(l);
			WizardDialog tdialog = new WizardDialog(getShell(), tWizard);
			valid = tdialog.open();
		}

		// Rendering uses the currently selected scenario rather than anything taken from the
		// layer, and the render action runs only when doesViewExist reports no view for that
		// scenario's renderer context.
		if (valid == Window.OK) {
			// render it
			RenderWithVtk rwv = new RenderWithVtk();
			Scenario scenario = ScenarioManager.getScenarioManager()
					.getSelectedScenario();
			RendererContext rnctx = scenario.getRendererContext();
			rwv.setScenario(scenario);
			if (!rwv.doesViewExist(rnctx)) {
				rwv.run(action);
			}

		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		if (selection.isEmpty()) {
			layer = null;
			action.setEnabled(false);
		} else {
			// Only the first element is used, and the cast assumes the selection holds GISMapLayer
			// objects.
			layer = (GISMapLayer) ((IStructuredSelection) selection)
			.getFirstElement();
			if (layer.getDataset() instanceof FeatureDataset)
			{
				FeatureDataset fds = (FeatureDataset) layer
						.getDataset();
				if (fds.getFeatureGeometryType().equals("Point")) {
					action.setEnabled(true);
				} else if (fds.getFeatureGeometryType().equals("LineString")
						|| fds.getFeatureGeometryType()
								.equals("MultiLineString")) {
					action.setEnabled(true);
				} else {
					action.setEnabled(false);
				}
			}
			else
			{
				action.setEnabled(false);
			}
		}
	}

}
