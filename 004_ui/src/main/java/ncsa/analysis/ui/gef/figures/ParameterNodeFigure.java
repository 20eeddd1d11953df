/*
 * Draws a parameter node as a titled box and keeps its color and icon in step with the observed
 * parameter. Light blue means ready and pale green means valid. The icon shows the kind of value
 * currently bound: one dataset, a list of them, or nothing. Setting the title recolors the box and
 * resizes it to its preferred size.
 */
package ncsa.analysis.ui.gef.figures;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.osgi.Activator;
import ncsa.gis.Dataset;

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

public class ParameterNodeFigure extends Figure implements Observer {
	
	public static Color readyColor = new Color(null, 143, 219, 255);
	public static Color validColor = new Color(null, 204, 255, 214);

	private Label titleLabel;
	private final ParameterNode node;
		
	/**
	 * The node must be non-null, since the icon lookup here and later color checks read it.
	 */
	public ParameterNodeFigure(ParameterNode analysisParameter) {
		super();
		node = analysisParameter;
		
		setLayoutManager(new ToolbarLayout());
		setBorder(new LineBorder());
		setBackgroundColor(readyColor);
		setOpaque(true);

		titleLabel = new Label();
		titleLabel.setBorder(new MarginBorder(2));
		titleLabel.setFont(Display.getDefault().getSystemFont());
		add(titleLabel);
		
		Dimension s = getPreferredSize();
		// Starts 100 pixels wide; setTitle later switches to the preferred width.
		setBounds(new Rectangle(0,0,100,s.height));
		
		updateImage();
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		// Recomputes both color and icon on every notice, whatever the argument is.
		valid();
		updateImage();
	}

	private void setDimensions() {
		Dimension s = getPreferredSize();
		setBounds(new Rectangle(0,0, s.width, s.height));
	}
	
	public void setTitle(String title) {
		titleLabel.setText(title);
		valid();
		// Runs after the text changes, so the preferred size takes the new title into account.
		setDimensions();
	}
	
	public void valid() {
		if (node.isValid()) {
			setBackgroundColor(validColor);
		} else {
			setBackgroundColor(readyColor);
		}
	}
	
	public void updateImage() {
		titleLabel.setIcon(getImage());
	}
	
	/**
	 * The dataset check comes first. A non-empty list shows the multiple-documents icon. An empty
	 * list, a null value and any other type all fall back to the help icon.
	 */
	private Image getImage() {
			Object actValue = node.getActualValue();
			if (actValue != null && actValue instanceof Dataset )
				return Activator.getImage("document.png");
			else if (actValue != null && actValue instanceof List) {
				if (((List)actValue).size() == 0)
					return Activator.getImage("help-browser.png");
				else
					return Activator.getImage("documentMultiple.png");
			} else
				return Activator.getImage("help-browser.png");
	}
}
