/*
 * Supplies text and icons for the element kinds that DatasetProvenanceContentProvider puts in its
 * tree. Group arrays get fixed localized labels and folder icons, DatasetIds are named through the
 * repository that holds them, and provenance nodes fall back to their toString. Type checks run
 * top down, and the first match decides.
 */
package ncsa.gis.ui.providers;

import ncsa.gis.Repository;
import ncsa.gis.datasets.properties.DatasetProperties;
import ncsa.gis.managers.RepositoryManager;
import ncsa.gis.types.AnalysisParameter;
import ncsa.gis.types.DatasetId;
import ncsa.gis.types.StringMapParameter;
import ncsa.gis.ui.UIPlugin;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class DatasetProvenanceLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
	if (element instanceof DatasetId[]) {
	    return Messages.getString("DatasetProvenanceLabelProvider.inputDatasets");
	}
	if (element instanceof AnalysisParameter[]) {
	    return Messages.getString("DatasetProvenanceLabelProvider.analysisInputs");
	}
	if (element instanceof StringMapParameter) {
	    return ((StringMapParameter) element).getName();
	}
	if (element instanceof DatasetId) {
	    DatasetId id = (DatasetId) element;
	    // A DatasetId is named by the first source that works: the repository's stored properties,
	    // then, when no repository holds the id, the recipe's resultName parameter, then the
	    // unknown-dataset text.
	    Repository r = RepositoryManager.getInstance().findDataset(id);

	    if (r == null) {
		return tryToGetName(id);
	    }

	    DatasetProperties p = r.retrievePropertiesFor(id);
	    if (p == null) {
		return Messages.getString("DatasetProvenanceLabelProvider.unknownDataset");
	    }
	    return p.getName();
	}
	// Null rows, such as a null input id or an unmatched parameter value, get the blank text
	// instead of reaching toString.
	if (element == null) {
	    return Messages.getString("DatasetProvenanceLabelProvider.blank");
	}
	return element.toString();
    }

    /**
     * Returns the actual value of the recipe's "resultName" parameter as text, or the
     * unknown-dataset label when there is no recipe or no such parameter.
     */
    public String tryToGetName(DatasetId id) {
	if (null != id.getRecipe()) {
	    AnalysisParameter p = id.getRecipe().getParameter("resultName");
	    if (p != null) {
		return p.getActualValue().toString();
	    }
	}
	return Messages.getString("DatasetProvenanceLabelProvider.unknownDataset");
    }

    @Override
    public Image getImage(Object element) {

	if (element instanceof DatasetId[]) {
	    return imgForKey("folder.gif");
	}
	if (element instanceof AnalysisParameter[]) {
	    return imgForKey("folder.gif");
	}
	if (element instanceof StringMapParameter) {
	    return imgForKey("folder.gif");
	}
	if (element instanceof AnalysisParameter) {
	    return imgForKey("textdoc.gif");
	}
	if (element instanceof String) {
	    return imgForKey("textdoc.gif");
	}

	if (element instanceof DatasetProvenanceContentProvider.ProvAnalNode) {
	    return imgForKey("analysis.png");
	}
	if (element instanceof DatasetProvenanceContentProvider.ProvParamNode) {
	    DatasetProvenanceContentProvider.ProvParamNode p = (DatasetProvenanceContentProvider.ProvParamNode) element;
	    // A parameter node takes the icon of its value: a String gives textdoc.gif, a DatasetId
	    // made from a uri value falls through to document.png, and null gives textdoc.gif.
	    return this.getImage(p.value);
	}

	if (element == null) {
	    return imgForKey("textdoc.gif");
	}

	return imgForKey("document.png");
    }

    /**
     * Images come from the plugin's shared registry, so a key not registered there yields null and
     * the row shows no icon.
     */
    public Image imgForKey(String key) {
	return UIPlugin.getDefault().getImageRegistry().get(key);
    }
}
