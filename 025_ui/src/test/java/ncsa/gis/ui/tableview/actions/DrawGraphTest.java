/*
 * DrawGraph is created from its popup-menu contribution in the extension registry, as the
 * workbench would. It is given a proxy window that hands back the test shell and view, then
 * selects the sample sites. run opens a modal wizard and blocks in its event loop, so a timer
 * runnable queued beforehand fills the wizard and presses Finish from inside that loop. Once run
 * returns, the pie plot drawn in the view is checked.
 */
package ncsa.gis.ui.tableview.actions;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import ncsa.gis.ui.chart.composite.CustomChartComposite;
import ncsa.gis.ui.tableview.views.DatasetStatsView;
import ncsa.gis.ui.tableview.views.TableTestSupport;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchWindow;
import org.jfree.chart.plot.MultiplePiePlot;
import org.junit.Test;

/**
 * A user draws a chart of a field from a table's context menu: the draw-graph wizard takes the
 * fields, aggregation and chart type, and the statistics view shows the chart.
 */
public class DrawGraphTest {

	@Test
	public void pieChartOfAField() throws Exception {
		TableTestSupport.start();
		final Shell shell = new Shell(Display.getDefault());
		final DatasetStatsView view = new DatasetStatsView();
		view.init(TableTestSupport.site());
		view.createPartControl(shell);
		shell.open();
		DrawGraph drawGraph = null;
		// Every popupMenus contribution is searched for the action id; with no match drawGraph
		// stays null and init throws.
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor(
				"org.eclipse.ui.popupMenus"))
			for (IConfigurationElement action : contribution.getChildren("action"))
				if (action.getAttribute("id").equals("ncsa.gis.ui.tableview.actions.DrawGraph"))
					drawGraph = (DrawGraph) action.createExecutableExtension("class");
		// getShell answers the test shell and showView the view; any other call returns another
		// such proxy of its return type, so chains like getActivePage().showView(...) reach the
		// view, provided each return type on the chain is an interface.
		drawGraph.init((IWorkbenchWindow) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IWorkbenchWindow.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getShell"))
							return shell;
						if (method.getName().equals("showView"))
							return view;
						return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { method.getReturnType() }, this);
					}
				}));
		// An empty Action serves only as the IAction that selectionChanged enables.
		Action item = new Action() {
		};
		// The sites dataset must be ITabular, or target stays null and run fails.
		drawGraph.selectionChanged(item, new StructuredSelection(TableTestSupport.sites()));

		// the sum of the losses by name, as a pie chart
		Display.getDefault().timerExec(1000, new Runnable() {
			public void run() {
				Shell dialog = null;
				for (Shell each : Display.getDefault().getShells())
					if (each.getData() instanceof WizardDialog)
						dialog = each;
				choose(dialog, "Sum");
				choose(dialog, "name");
				choose(dialog, "Pie chart");
				Table series = all(dialog, Table.class)[0];
				// setChecked sends no event, so the Selection event carrying the item is sent by
				// hand.
				series.getItem(0).setChecked(true);
				Event check = new Event();
				check.item = series.getItem(0);
				series.notifyListeners(SWT.Selection, check);
				for (Button button : all(dialog, Button.class))
					if (button.getText().replace("&", "").equals("Finish"))
						button.notifyListeners(SWT.Selection, new Event());
			}
		});
		drawGraph.run(item);

		MultiplePiePlot pie = (MultiplePiePlot) all(shell, CustomChartComposite.class)[0].getChart().getPlot();
		// Losses summed by name: site c has only 60, so series loss, category c is 60.
		assertEquals(60.0, pie.getDataset().getValue("loss", "c").doubleValue(), 1e-9);
		shell.dispose();
	}

	/**
	 * Selects the item in every combo that has it, not just the first, and sends Modify as a user
	 * edit would.
	 */
	private static void choose(Control control, String item) {
		for (Combo combo : all(control, Combo.class))
			if (combo.indexOf(item) >= 0) {
				combo.select(combo.indexOf(item));
				combo.notifyListeners(SWT.Modify, new Event());
			}
	}

	@SuppressWarnings("unchecked")
	private static <T> T[] all(Control control, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		collect(control, type, found);
		return found.toArray((T[]) java.lang.reflect.Array.newInstance(type, found.size()));
	}

	private static <T> void collect(Control control, Class<T> type, java.util.List<T> found) {
		if (type.isInstance(control))
			found.add(type.cast(control));
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, type, found);
	}
}
