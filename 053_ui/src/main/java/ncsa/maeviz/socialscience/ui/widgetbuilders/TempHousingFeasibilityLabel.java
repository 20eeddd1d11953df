/*
 * Shows the feasibility result of a temporary housing run as a multi-line label. The label starts
 * with a prompt. buildWidget registers an Observer on the analysis node's "savedTextFiles"
 * parameter. On each notification, updateDependencies reads the result text files from the saved
 * TextFilesDataset and writes the message both to the parameter's actual value and to the label.
 * No update runs at build time, so the prompt stays until the saved parameter first changes.
 */
package ncsa.maeviz.socialscience.ui.widgetbuilders;

import java.io.IOException;
import java.net.URI;
import java.util.Observable;
import java.util.Observer;

import ncsa.analysis.types.ParameterDescription;
import ncsa.analysis.types.ParameterNode;
import ncsa.analysis.ui.types.IAnalysisParameterWidgetBuilder;
import ncsa.eclipse.core.forms.fields.BindableFormField;
import ncsa.eclipse.core.forms.fields.LabelFormField;
import ncsa.gis.Dataset;
import ncsa.gis.datasets.TextFilesDataset;
import ncsa.gis.util.MiscUtils;

import org.apache.log4j.Logger;

/**
 * This class is a <em>ParameterWidgetBuilder</em> -- it defines the presentation of a specific label on the GUI,
 * its children, etc.
 * 
 * @See ncsa.analysis.ui.types.IParameterWidgetBuilder
 */
public class TempHousingFeasibilityLabel implements IAnalysisParameterWidgetBuilder
{
    private final Logger logger = Logger.getLogger(getClass());

    private Observer observer;
    private LabelFormField field;
    private ParameterNode savedDataNode;
    private ParameterNode incrementNode;
    /**
     * Kept from buildWidget so updateDependencies can write the message into the parameter as well
     * as the label.
     */
    private ParameterNode node;

    /**
     * Returns a <em>LabelFormField</em>.
     * 
     * @See ncsa.eclipse.core.forms.fields.BindableFormField
     */
    public BindableFormField buildWidget(ParameterNode node)
    {
        this.node = node;
        ParameterDescription description = node.getDescription();

        field = new LabelFormField();
        field.setMultiLine(true);
        field.setKey(description.getKey());
        field.setLabel(description.getFriendlyName());

        // initialize
        field
                .setCurrentValue("(You must first select analyzed data from part 1 before feasibility can be determined)");

        // listen to updates from our dependency nodes
        observer = new Observer() {
            public void update(Observable o, Object arg)
            {
                updateDependencies();
            }
        };
        savedDataNode = node.getAnalysisNode().getParameter("savedTextFiles");
        savedDataNode.addObserver(observer);

        return field;
    }

    /**
     * Builds the feasibility output message. File output_no_feasible_solution.txt may be
     * missing, so it is only appended when present.
     */
    private void updateDependencies()
    {
        // Once the label's control is disposed, the observer is removed so later changes no longer
        // reach this widget.
        if (field.getControl().isDisposed())
        {
            savedDataNode.deleteObserver(observer);
            if (incrementNode != null)
            {
                incrementNode.deleteObserver(observer);
            }
        }
        else
        {
            Dataset datasetValue = savedDataNode.getDatasetValue();

            // Any other dataset type, or none, leaves the label and the parameter value as they
            // were.
            if (datasetValue instanceof TextFilesDataset)
            {
                TextFilesDataset textFilesDataset = (TextFilesDataset) datasetValue;
                URI uriFile = textFilesDataset.getTextFileURI("output_enough_housing.txt");
                try
                {
                    // Get the feasibility output message.
                    String str = MiscUtils.readTextFile(uriFile);
                    URI uriFile2 = textFilesDataset.getTextFileURI("output_no_feasible_solution.txt");
                    if (uriFile2 != null)
                    {
                        // The two files are joined by a blank line, e.g. "A" and "B" give
                        // "A\n\nB".
                        str += "\n\n" + MiscUtils.readTextFile(uriFile2);
                    }
                    // The parameter value is set before the label so both hold the same text;
                    // validate then rechecks the field with that text.
                    node.setActualValue(str);
                    field.setCurrentValue(str);
                    field.validate();
                }
                catch (IOException e)
                {
                    // On a read failure only the label changes; the parameter keeps its previous
                    // actual value.
                    field.setCurrentValue("Could not read feasibility information");
                    logger.error("exception", e);
                }
            }
        }
    }
}
