package ncsa.maeviz.ui.wizards;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ncsa.gis.Dataset;
import ncsa.gis.datasets.AbstractDataset;
import ncsa.gis.datasets.FeatureDataset;
import ncsa.gis.datasets.RasterDataset;
import ncsa.gis.datasets.factories.MappingDatasetFactory;
import ncsa.gis.datasets.factories.TableDatasetFactory;
import ncsa.gis.test.FeatureDatasets;
import ncsa.gis.test.Scenarios;
import ncsa.gis.types.Scenario;
import ncsa.gis.ui.wizards.AnalysisWizard;
import ncsa.maeviz.analyses.MaevizFixture;
import ncsa.maeviz.datasets.factories.FragilityDatasetFactory;
import ncsa.maeviz.hazard.datasets.HazardDataset;
import ncsa.maeviz.ui.osgi.Activator;
import ncsa.maeviz.ui.wizards.retrofit.common.RetrofitRow;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * What the MAEviz analysis wizards need around them in a test: the extension registry of the
 * plugin.xml files, the plug-ins (with in-memory settings, as no OSGi framework runs), the help
 * system the pages register their controls with, a cache repository and a scenario; the scenario's
 * datasets; and the way the execute-analysis wizard opens a wizard and runs what it finishes with.
 *
 * The scenario: a strip of four hazard cells whose PGA grows eastward (0.1, 0.3, 0.6 and 1.0 g),
 * with one concrete moment frame and one bridge at the centre of each, and the fragility data,
 * mappings and tables the MAEviz bundle ships.
 */
public class WizardFixture extends ncsa.gis.analysis.ui.wizards.WizardFixture {

	public static final double[] PGA = { 0.1, 0.3, 0.6, 1.0 };

	private static class TestPlugin extends Activator {
		private final IDialogSettings settings = new DialogSettings("test"); //$NON-NLS-1$
		private final IPreferenceStore preferences = new PreferenceStore();

		public IDialogSettings getDialogSettings() {
			return settings;
		}

		public IPreferenceStore getPreferenceStore() {
			return preferences;
		}
	}

	private final GeometryFactory geometries = new GeometryFactory();
	private final File folder;

	public WizardFixture(File stateFolder) throws Exception {
		super(stateFolder);
		folder = stateFolder;
		if (Activator.getDefault() == null)
			new TestPlugin();
	}

	/**
	 * Adds the dataset to the scenario as a dataset of the cache repository.
	 */
	public Dataset add(AbstractDataset dataset, String name, String typeId) throws Exception {
		return addDataset(dataset, name, typeId);
	}

	/**
	 * A hazard: a PGA raster (g) of four cells of 0.1 degrees from -90.4 east, at 35.0 to 35.1 north.
	 */
	public Dataset addHazard(String name) throws Exception {
		return add(new HazardDataset(raster()), name, HazardDataset.TYPE_ID);
	}

	/**
	 * The PGA raster as the hazard of a scenario earthquake of the magnitude.
	 */
	public Dataset addScenarioHazard(String name, String magnitude) throws Exception {
		RasterDataset raster = raster();
		raster.setAttrib("magnitude", magnitude);
		return add(raster, name, "ncsa.maeviz.schemas.deterministicHazardRaster.v1.0");
	}

	private RasterDataset raster() {
		return MaevizFixture.raster(PGA, "PGA", "g"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Four concrete moment frames (C1) of two stories, 1000 square feet and appraised at 100000,
	 * one in each hazard cell, with guids and parcel ids b1..b4 and 1..4.
	 */
	public FeatureDataset addBuildings(String name, String typeId) throws Exception {
		return (FeatureDataset) add(MaevizFixture.buildings(), name, typeId);
	}

	/**
	 * Four HWB1 bridges of one span, 1000 dm long and 100 dm wide, one in each hazard cell.
	 */
	public FeatureDataset addBridges(String name) throws Exception {
		return (FeatureDataset) add(MaevizFixture.bridges(), name, MaevizFixture.BRIDGES);
	}

	public FeatureDataset addFeatures(String typeName, String[] names, Class[] classes, List<Object[]> rows,
			String name, String typeId) throws Exception {
		return addFeatures(typeName, names, classes, rows, name, typeId, "Point");
	}

	public FeatureDataset addFeatures(String typeName, String[] names, Class[] classes, List<Object[]> rows,
			String name, String typeId, String geometryType) throws Exception {
		FeatureDataset dataset = FeatureDatasets.dataset(FeatureDatasets.collection(typeName, names, classes, rows),
				typeId, geometryType);
		return (FeatureDataset) add(dataset, name, typeId);
	}

	/**
	 * A fragility dataset the MAEviz bundle ships under data/fragilities, or one at the absolute
	 * resource path.
	 */
	public Dataset addFragilities(String file, String name, String typeId) throws Exception {
		return add(new FragilityDatasetFactory().readFragilityDatasetFromFile(getClass().getResource(
				file.startsWith("/") ? file : "/data/fragilities/" + file).toURI()), name, typeId); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * A fragility mapping the MAEviz bundle ships under data/fragilities.
	 */
	public Dataset addMapping(String file, String name, String typeId) throws Exception {
		return add(new MappingDatasetFactory().readInDataset(getClass().getResource("/data/fragilities/" + file)
				.toURI()), name, typeId);
	}

	/**
	 * A table of text cells, as the table dataset factory reads them from CSV.
	 */
	public Dataset addTable(String[] columns, String[][] rows, String name, String typeId) throws Exception {
		return add(MaevizFixture.table(typeId, columns, rows), name, typeId);
	}

	/**
	 * One polygon over all the hazard cells, with the field set to the value.
	 */
	public Dataset addArea(String field, String value, String name, String typeId) throws Exception {
		Geometry square = geometries.createPolygon(geometries.createLinearRing(new Coordinate[] {
				new Coordinate(-90.5, 34.9), new Coordinate(-89.9, 34.9), new Coordinate(-89.9, 35.2),
				new Coordinate(-90.5, 35.2), new Coordinate(-90.5, 34.9) }), null);
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(new Object[] { square, value });
		FeatureDataset area = addFeatures("area", new String[] { "the_geom", field }, new Class[] { Geometry.class,
				String.class }, rows, name, typeId, "Polygon");
		return area;
	}

	/**
	 * A table the MAEviz bundle ships under data/tables, in the CSV form of the table dataset
	 * factory.
	 */
	public Dataset addTable(String file, String name, String typeId) throws Exception {
		File csv = new File(folder, file);
		InputStream in = getClass().getResourceAsStream("/data/tables/" + file);
		try {
			Files.copy(in, csv.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			in.close();
		}
		return add(new TableDatasetFactory().createDatasetFromCSV(csv.toURI(), null), name, typeId);
	}

	/**
	 * Opens the dialog, as the execute-analysis wizard does: its pages are shown.
	 */
	protected void present(WizardDialog dialog) {
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	/**
	 * A new scenario, with no datasets.
	 */
	public Scenario addScenario(String name) throws Exception {
		return Scenarios.add(name);
	}

	/**
	 * Shows the page, as the Next button does.
	 */
	public void show(IWizardPage page) {
		getDialog().showPage(page);
	}

	/**
	 * Lets the display lay out and paint what changed.
	 */
	public static void settle() {
		Display display = Display.getDefault();
		while (display.readAndDispatch())
			;
	}

	/**
	 * The result of the given type, which must be among the results.
	 */
	public static Dataset result(List<Dataset> results, String typeId) {
		for (Dataset result : results)
			if (typeId.equals(result.getTypeId()))
				return result;
		throw new AssertionError("No " + typeId + " in " + results); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Opens the wizard of the analysis with the given tag, fills the fields of its first page, runs
	 * it and answers its result of the given type.
	 */
	public Dataset run(String tag, String typeId, String... fields) throws Exception {
		AnalysisWizard wizard = open(tag);
		fill(wizard.getPages()[0].getControl(), fields);
		return result(finishAndRun(wizard), typeId);
	}

	/**
	 * Fills the fields of the labels (label, text pairs): chooses the item in a read-only combo,
	 * types the text into a text field or an editable combo.
	 */
	public static void fill(Control root, String... fields) {
		for (int i = 0; i < fields.length; i += 2) {
			if ((field(root, fields[i]).getStyle() & SWT.READ_ONLY) != 0)
				choose(root, fields[i], fields[i + 1]);
			else
				type(root, fields[i], fields[i + 1]);
		}
	}

	/**
	 * The field after the label of the given text: a combo, text or button, or the first one in the
	 * composite that follows the label.
	 */
	public static Control field(Control root, String label) {
		Label found = findLabel(root, label);
		if (found == null)
			throw new IllegalArgumentException("No label " + label + " in " + labels(root, new ArrayList<String>())); //$NON-NLS-1$ //$NON-NLS-2$
		Control[] siblings = found.getParent().getChildren();
		for (int i = Arrays.asList(siblings).indexOf(found) + 1; i < siblings.length; i++) {
			Control field = firstField(siblings[i]);
			if (field != null)
				return field;
		}
		throw new IllegalArgumentException("No field after " + label); //$NON-NLS-1$
	}

	/**
	 * Chooses the item showing the text (or else the first containing it) in the combo of the
	 * label, as a user's click does.
	 */
	public static void choose(Control root, String label, String text) {
		Combo combo = (Combo) field(root, label);
		int index = Arrays.asList(combo.getItems()).indexOf(text);
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (index >= 0 ? i == index : combo.getItem(i).contains(text)) {
				combo.select(i);
				combo.notifyListeners(SWT.Selection, new Event());
				combo.notifyListeners(SWT.Modify, new Event());
				return;
			}
		}
		throw new IllegalArgumentException(label + " offers no " + text + ": " + Arrays.asList(combo.getItems())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Types the text into the field of the label.
	 */
	public static void type(Control root, String label, String text) {
		Control field = field(root, label);
		if (field instanceof Text)
			((Text) field).setText(text);
		else
			((Combo) field).setText(text);
	}

	/**
	 * Clicks the button of the given text (its mnemonic left out).
	 */
	public static void press(Control root, String text) {
		Button button = button(root, text);
		if (button == null)
			throw new IllegalArgumentException("No button " + text); //$NON-NLS-1$
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Checks or unchecks the check box of the given text.
	 */
	public static void check(Control root, String text, boolean checked) {
		Button button = button(root, text);
		if (button.getSelection() != checked)
			press(root, text);
	}

	private static Button button(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText().replace("&", ""))) //$NON-NLS-1$ //$NON-NLS-2$
			return (Button) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Button found = button(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Presses the page's Apply Retrofits button, which opens the retrofit wizard in a dialog of its
	 * own; there chooses the cost estimation, goes on to the next page, chooses the retrofit of the
	 * row and presses Finish.
	 */
	public void applyRetrofit(Control page, final String costEstimate, final String rowLabel, final String retrofit)
			throws Exception {
		final Exception[] failure = new Exception[1];
		final Display display = Display.getDefault();
		display.timerExec(100, new Runnable() {
			private int tries = 0;

			public void run() {
				for (Shell open : display.getShells()) {
					if (open.getData() instanceof WizardDialog && open.getData() != getDialog() && open.isVisible()) {
						WizardDialog subDialog = (WizardDialog) open.getData();
						try {
							choose(subDialog.getCurrentPage().getControl(), "Retrofit cost estimation", costEstimate); //$NON-NLS-1$
							press(open, "Next >"); //$NON-NLS-1$
							settle();
							chooseRetrofit(subDialog.getCurrentPage().getControl(), rowLabel, retrofit);
							press(open, "Finish"); //$NON-NLS-1$
						} catch (Exception e) {
							failure[0] = e;
						}
						if (!open.isDisposed())
							subDialog.close();
						return;
					}
				}
				if (++tries < 100)
					display.timerExec(100, this);
				else
					failure[0] = new IllegalStateException("No dialog opened"); //$NON-NLS-1$
			}
		});
		press(page, "Apply Retrofits..."); //$NON-NLS-1$
		if (failure[0] != null)
			throw failure[0];
	}

	/**
	 * Chooses the retrofit of the row of the retrofit table whose first column shows the label.
	 */
	public static void chooseRetrofit(Control root, String rowLabel, String retrofit) {
		for (Composite row : retrofitRows(root, new ArrayList<Composite>())) {
			Control[] cells = row.getChildren();
			if (cells[0] instanceof Label && rowLabel.equals(((Label) cells[0]).getText())) {
				for (Control cell : cells) {
					if (cell instanceof Combo) {
						((Combo) cell).setText(retrofit);
						return;
					}
				}
			}
		}
		throw new IllegalArgumentException("No retrofit row " + rowLabel); //$NON-NLS-1$
	}

	private static List<Composite> retrofitRows(Control control, List<Composite> rows) {
		if (control instanceof RetrofitRow && control.isVisible())
			rows.add((Composite) control);
		else if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				retrofitRows(child, rows);
		return rows;
	}

	private static List<String> labels(Control control, List<String> texts) {
		if (control instanceof Label)
			texts.add(((Label) control).getText());
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				labels(child, texts);
		return texts;
	}

	private static Label findLabel(Control control, String text) {
		if (control instanceof Label && text.equals(((Label) control).getText().replaceAll("[:*\\s]+$", ""))) //$NON-NLS-1$ //$NON-NLS-2$
			return (Label) control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Label found = findLabel(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static Control firstField(Control control) {
		if (control instanceof Combo || control instanceof Text || control instanceof Button)
			return control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				Control found = firstField(child);
				if (found != null)
					return found;
			}
		return null;
	}

}
