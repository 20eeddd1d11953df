/*
 * Maintains a hidden label that estimates the temporary housing model's running time and number of
 * solutions. buildWidget hides the parameter and registers one Observer on both the
 * "savedTextFiles" and the "incrementOption" parameters. Each change runs updateDependencies. That
 * method parses the increment and builds a model on the saved dataset's directory. It then formats
 * the estimated milliseconds as minutes and seconds with the solution count, using Messages
 * strings. The observer is removed from both parameters once the label's control is disposed.
 */
package ncsa.maeviz.socialscience.ui.widgetbuilders;

import java.util.Observable;
import java.util.Observer;

import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.forms.fields.LabelFormField;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.TableDataset;
import ncsa.gis.datasets.TextFilesDataset;
import ncsa.maeviz.socialscience.temphousing.TemporaryHousingModel;

/**
 * This class is a <em>ParameterWidgetBuilder</em> -- it defines the presentation of a 
 * specific label on the GUI, its children, etc.
 * 
 * @See ncsa.analysis.ui.types.IParameterWidgetBuilder
 */
public class TempHousingRunningTimeLabel implements IAnalysisParameterWidgetBuilder {
	private Observer observer;
	private LabelFormField field;
	private ParameterNode savedDataNode;
	private ParameterNode incrementNode;

	/**
	 * Returns a <em>LabelFormField</em>.
	 * @See ncsa.eclipse.core.forms.fields.BindableFormField
	 */
	public BindableFormField buildWidget(ParameterNode node) {
		ParameterDescription description = node.getDescription();
		field = new LabelFormField();
		field.setKey(description.getKey());
		field.setLabel(description.getFriendlyName());

		// hide this parameter
		node.setShowing(false);
		
		// listen to updates from our dependency nodes
		observer = new Observer() { public void update(Observable o, Object arg) {updateDependencies();} };
		savedDataNode = node.getAnalysisNode().getParameter("savedTextFiles");
		savedDataNode.addObserver(observer);
		incrementNode = node.getAnalysisNode().getParameter("incrementOption");
		// A single observer instance serves both parameters, so a change to either one triggers a
		// full recomputation.
		incrementNode.addObserver(observer);
		
		return field;
	}

	private void updateDependencies() {
		if (field.getControl().isDisposed()) {
			savedDataNode.deleteObserver(observer);
			incrementNode.deleteObserver(observer);
		} else {			
			Dataset datasetValue = savedDataNode.getDatasetValue();
			
			// determine the incrementValue
			String incrementValue = incrementNode.getActualValue().toString();
			// An increment that does not parse as a float falls back to 0 and is still passed to
			// the model.
			float increment = 0;
			try {
				increment = Float.parseFloat(incrementValue);
			} catch (NumberFormatException e) {}
				
			// determine the time and the # of solutions
			long time = -1;
			int solutions = 0;
			if ( datasetValue instanceof TableDataset || 
				 datasetValue instanceof TextFilesDataset)
			{
			  TemporaryHousingModel temphousing = new TemporaryHousingModel();
			  
			  // the model works in the location of the selected dataset
			  temphousing.setWorkingDirectoryByDataset(datasetValue);
	  
			  time = temphousing.getEstimatedRunningTime(increment);
			  solutions = temphousing.calcNumberOfSolutions(increment);
			} 
			
			// build the message
			if (time == -1) {
				field.setCurrentValue(Messages.getString("TempHousingRunningTimeLabel.couldNotEstimate"));
			} else {
				// Integer division drops leftover milliseconds: 125900 ms becomes 125 s, so min is
				// 2 and sec is 5.
				time = time / 1000;
				long min = time / 60;
				long sec = time % 60;
				String message = min + Messages.getString("TempHousingRunningTimeLabel.minutes") + sec + Messages.getString("TempHousingRunningTimeLabel.seconds");
				message += " (" + solutions + Messages.getString("TempHousingRunningTimeLabel.solutionsPlusParen");
				field.setCurrentValue(message);
			}
		}
	}
}
