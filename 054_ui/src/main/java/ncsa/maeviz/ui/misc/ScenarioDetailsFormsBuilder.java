/*
 * Builds an Eclipse Forms view of a scenario: a scrolled form whose heading is the scenario name,
 * with a collapsible section that holds the description text and a screenshot link side by side.
 * build creates the widgets and keeps them in fields; setScenarioProperties, which must come after
 * it, loads and scales the screenshot, fetches the dataset and refills the form. Both images
 * belong to this builder and are released by the next call or by dispose.
 */
package ncsa.maeviz.ui.misc;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import ncsa.eclipse.core.controlbuilders.AbstractControlBuilder;
import ncsa.gis.datasets.ScenarioDataset;
import ncsa.gis.datasets.properties.ScenarioDatasetProperties;
import ncsa.gis.managers.TaskManager;
import ncsa.gis.registry.Registry;
import ncsa.gis.tasks.DatasetResultTask;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.ExpansionAdapter;
import org.eclipse.ui.forms.events.ExpansionEvent;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class ScenarioDetailsFormsBuilder extends AbstractControlBuilder {

	private Section section;
	private FormText description;
	private Label title;
	private Label screenshot;
	private Composite container;
	private Image tempImage;
	private Image scaledImage;
	private ScrolledForm form;
	/**
	 * Fixed width in pixels for the scaled screenshot; its height follows from the aspect ratio.
	 */
	private int widthScale = 300;
	private ImageHyperlink imageLink;

	public ScenarioDetailsFormsBuilder() {
	}

	public Composite build(Composite parent) {		

        final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		form = toolkit.createScrolledForm(parent);
		// The toolkit is disposed together with the form that was created from it.
		form.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		form.setText("No scenario selected");
		TableWrapLayout layout = new TableWrapLayout();
		layout.numColumns = 2;
		form.getBody().setLayout(layout);
		
	    section = toolkit.createSection(form.getBody(),
	            Section.TWISTIE | Section.EXPANDED);
	    TableWrapData td = new TableWrapData(TableWrapData.FILL_GRAB);
	    td.colspan = 2;
	    section.setLayoutData(td);
	    // Collapsing or expanding changes the section's height, so the scrolled form is reflowed
	    // to recompute its scroll extent.
	    section.addExpansionListener(new ExpansionAdapter() {
	        public void expansionStateChanged(ExpansionEvent e) {
	            form.reflow(true);
	        }
	    });
	    section.setText("Decription");
	    toolkit.createCompositeSeparator(section);
		Composite client = toolkit.createComposite(section);
	    // Two columns put the description text and the screenshot link on one row.
	    TableWrapLayout layout2 = new TableWrapLayout();
	    layout2.numColumns = 2;
	    client.setLayout(layout2);
		description = toolkit.createFormText(client, false);
	    section.setClient(client);

		TableWrapData td2 = new TableWrapData(TableWrapData.FILL_GRAB);
		description.setText("<form><p>Please select a scenario by double-clicking from the list below</p></form>", true, false);
		description.setLayoutData(td2);

		TableWrapData td3 = new TableWrapData();

		imageLink = toolkit.createImageHyperlink(client, SWT.NONE);
		imageLink.setLayoutData(td3);

		toolkit.paintBordersFor(form.getBody());
		return form;
	}
	
	public void setScenarioProperties(ScenarioDatasetProperties props) {
		try {
			final String img = props.getDatasetUniqueId().getLocation() + "/converted/screenshot.png";
			URL url;
			// The link is cleared before the old images are disposed, so it never refers to a
			// disposed image; the fields are nulled so a failed load leaves no stale reference.
			imageLink.setImage(null);
			if (tempImage != null) {
				tempImage.dispose();
				tempImage = null;
			}
			if (scaledImage != null) {
				scaledImage.dispose();
				scaledImage = null;
			}
			try {
				url = new URL(img);
				InputStream in = url.openStream();
				try {
					tempImage = new Image(Display.getCurrent(), in);
				} finally {
					in.close();
				}
				Rectangle size = tempImage.getBounds();
				// Scales to widthScale pixels wide and keeps the aspect ratio: an 800x600
				// screenshot becomes 300x225.
				scaledImage = new Image(Display.getCurrent(), 
						tempImage.getImageData().scaledTo(widthScale, getHeightScale(size)));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			DatasetResultTask dt = Registry.getInstance().findDataset(props.getDatasetUniqueId());
			// Blocks until the dataset is retrieved, even if the screenshot could not be loaded.
			TaskManager.getInstance().launchJobAndWait(dt, "Retrieving dataset");

			ScenarioDataset scen = (ScenarioDataset)dt.getDataset();		
			form.setText(scen.getFriendlyName());
			String desc = scen.getScenario().getDescription();
			// isEmpty is true for both null and an empty string.
			if (StringUtils.isEmpty(desc)) desc = "No description entered.";
			// The description is plain text, so escape it before embedding it in form markup
			description.setText("<form><p>" + StringEscapeUtils.escapeXml(desc) + "</p></form>", true, false);

			// scaledImage is still null if loading failed, so the link is left without an image.
			imageLink.setImage(scaledImage);
			imageLink.setToolTipText("Screenshot for " +  scen.getFriendlyName());
			
			form.reflow(true);
		} catch (RuntimeException re) {
			re.printStackTrace();
		}
	}

	private int getHeightScale(Rectangle size) {
		// Multiplying before dividing keeps integer precision: 600*300/800 = 225. A zero width
		// throws ArithmeticException, which the caller's RuntimeException catch absorbs.
		return (size.height*widthScale)/size.width;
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
