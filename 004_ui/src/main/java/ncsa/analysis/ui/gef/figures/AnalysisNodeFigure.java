/*
 * Draws one analysis node as a titled, colored box with a small progress bar underneath, and keeps
 * it current by observing the node. Observer callbacks update the meter's value and state right
 * away, then post a runnable to the SWT display thread. That runnable repaints the meter and
 * refreshes the background color and the icon. Green marks a valid node and red an invalid one.
 */
package ncsa.analysis.ui.gef.figures;

import java.util.Observable;
import java.util.Observer;

import ncsa.analysis.State;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.ui.osgi.Activator;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class AnalysisNodeFigure extends Figure implements Observer {
	private final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Shared by every node figure; color of a node whose isValid() is true.
	 */
	public static Color validColor = new Color(null, 128, 255, 128);
	public static Color invalidColor = new Color(null, 255, 128, 128);

	private Label titleLabel;
	/**
	 * Compartment that can be shown below the title; it is only added to the figure when details
	 * are toggled on.
	 */
	private CompartmentFigure parameters = new CompartmentFigure();
	/**
	 * Until this is true, toggle() does nothing.
	 */
	private boolean allowShowDetails = false;
	private boolean showDetails = false;
	

	/**
	 * Reused for every asynchronous refresh, so repeated updates queue the same runnable.
	 */
	private Runnable updater = new UpdatingRunbable();
	private FakeProgressMeter meter;
	private ToolbarLayout layout;
	
	private final AnalysisNode node;

	public AnalysisNodeFigure(AnalysisNode analysisNode) {
		super();
		this.node = analysisNode;
		
		layout = new ToolbarLayout();
		setLayoutManager(layout);
		setBorder(new LineBorder());
		setBackgroundColor(invalidColor);
		setOpaque(true);

		titleLabel = new Label();
		titleLabel.setBorder(new MarginBorder(2));
		titleLabel.setFont(Display.getDefault().getSystemFont());
		add(titleLabel);

		
		meter = new FakeProgressMeter();
		add(meter);
		
		Dimension s = getPreferredSize();
		// Fixed width of 125 pixels; the height comes from the preferred size of the title and the
		// meter.
		setBounds(new Rectangle(0,0,125,s.height));
		
		updateColor(analysisNode);

		updateImage();
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		// Fraction of the work done, compared with what the meter already shows.
		double val = node.getCurrent() / node.getMaximum();
		double diff = val - meter.getValue();
		// skip repaints for tiny progress steps
		if ("current".equals(arg1) && diff < 0.01)
			return;
		meter.setCurrent(val);
		meter.setState(node.getCurrentState());

		// The observer may be called off the UI thread, so the drawing work is handed to the
		// display thread.
		Display.getDefault().asyncExec(updater);
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
		Dimension s = getPreferredSize();
		// Resizes to the preferred size, so a long title widens the box past the initial 125
		// pixels.
		setBounds(new Rectangle(0,0, s.width, s.height));
	}

	private void addParameters() {
		add(parameters);
		layout();
	}

	private void removeParameters() {
		this.remove(parameters);
		layout();
	}
	
	private void toggle() {
		if (!allowShowDetails)
			return;
		
		if (showDetails)
			removeParameters();
		else
			addParameters();
		
		// Flipped only after the compartment has been added or removed, so the flag matches what
		// is shown.
		showDetails = !showDetails;
	}
	
	private void updateColor(AnalysisNode node) {
		if (node.isValid()) {
			setBackgroundColor(validColor);
		} else {
			setBackgroundColor(invalidColor);
		}
	}

	public void updateImage() {
		titleLabel.setIcon(getImage());
	}
	
	/**
	 * A failed state wins over everything else, then the presence of result datasets; otherwise a
	 * cog is shown.
	 */
	private Image getImage() {
		if (node.getCurrentState() == State.FAILED) {
			return Activator.getImage("exclamation.png");

		} else if (node.getResultDatasets() != null) {
			return Activator.getImage("analysisResult.png");
			
		} else {
			return Activator.getImage("cog.png");
		}
			
	}
	private class UpdatingRunbable implements Runnable {
		@Override
		public void run() {
			// Draws the values that update() stored on the meter.
			meter.repaint();
			updateColor(node);
			updateImage();
		}
		
	}
}
