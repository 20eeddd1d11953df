/*
 * Builds a plain SWT panel that shows a scenario's title, a half-size screenshot and its
 * description. build creates the widgets and keeps them in fields, so it must run before
 * setScenarioProperties, which writes into them. The two image fields belong to this builder: each
 * call replaces them and dispose releases whatever is left.
 */
package ncsa.maeviz.ui.misc;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import ncsa.eclipse.core.controlbuilders.AbstractControlBuilder;
import ncsa.eclipse.core.utils.EclipseUtils;
import ncsa.gis.datasets.ScenarioDataset;
import ncsa.gis.datasets.properties.ScenarioDatasetProperties;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.registry.Registry;
import ncsa.gis.tasks.DatasetResultTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ScenarioDetailsBuilder extends AbstractControlBuilder {

	private Text description;
	private Label title;
	private Label screenshot;
	private Composite container;
	/**
	 * Full-size screenshot as decoded from the stream; it is kept only to derive the scaled copy.
	 */
	private Image tempImage;
	private Image scaledImage;

	public ScenarioDetailsBuilder() {
	}

	public Composite build(Composite parent) {		
		// Create the container
		container = EclipseUtils.createFormishContainer(parent);
		// The helper gives the container GridData layout data, which is cast and adjusted so the
		// panel stays top-aligned and takes spare height.
		GridData gd = (GridData)container.getLayoutData();
		gd.verticalAlignment = SWT.TOP;
		gd.grabExcessVerticalSpace = true;
		container.setLayoutData(gd);
		
		
		// Create controls for showing information
		title = EclipseUtils.createFillingLabel(container, "Title", SWT.CENTER, 2);		
		screenshot = EclipseUtils.createFillingLabel(container, "loading...", SWT.CENTER, 2);
		description = EclipseUtils.createFillingReadOnlyTextArea(container, "");
		
		
		// Make the text widget (not the label) take up the rest of the space		
		GridData gd1 = (GridData)description.getLayoutData();
		gd1.grabExcessVerticalSpace = true;
		description.setLayoutData(gd1);
		
		return container;
	}
	
	public void setScenarioProperties(ScenarioDatasetProperties props) {
		// The path is appended to the dataset location, so the location must form a valid URL
		// prefix; otherwise MalformedURLException is printed and the image is skipped.
		final String img = props.getDatasetUniqueId().getLocation() + "/converted/screenshot.png";
		
		URL url;
		try {
			url = new URL(img);
			if (tempImage != null) {
				tempImage.dispose();
			}
			InputStream in = url.openStream();
			try {
				// Display.getCurrent() is null off the UI thread, so this method must be called on
				// it.
				tempImage = new Image(Display.getCurrent(), in);
			} finally {
				in.close();
			}
			Rectangle size = tempImage.getBounds();
			Image oldScaled = scaledImage;
			// Each side is halved and truncated, e.g. 641x480 becomes 320x240.
			scaledImage = new Image(Display.getCurrent(), 
					tempImage.getImageData().scaledTo((int)(size.width*.5), (int)(size.height*.5)));
			screenshot.setImage(scaledImage);
			// The old scaled image is disposed only after the label holds the new one, so the
			// label never shows a disposed image.
			if (oldScaled != null) {
				oldScaled.dispose();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		DatasetResultTask dt = Registry.getInstance().findDataset(props.getDatasetUniqueId());
		// Blocks until the dataset is retrieved; a failed screenshot load above does not stop the
		// title and description update.
		TaskManager.getInstance().launchJobAndWait(dt, "Retrieving dataset");

		ScenarioDataset scen = (ScenarioDataset)dt.getDataset();		
		title.setText(scen.getFriendlyName());
		description.setText(scen.getScenario().getDescription());
		
		// Let the layout manager decide what we need
		container.layout();

	}

	public void dispose() {
		if (tempImage != null) {
			tempImage.dispose();
		}
		if (scaledImage != null) {
			scaledImage.dispose();
		}
		
	}



	
}
