package ncsa.gis.report.types;

import java.util.Map;
import java.util.Set;

import ncsa.gis.Dataset;
import ncsa.gis.report.elements.BaseReportElement;
import ncsa.gis.report.elements.ReportBody;
import ncsa.gis.types.AbstractMember;
import ncsa.gis.types.Scenario;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Holds the body either as a live ReportBody or as its serialized dom4j element. realize() builds
 * the first from the second on demand.
 */
public class ReportTemplate extends AbstractMember {
	private final Logger logger = Logger.getLogger(getClass());
	private final static String TAG_SELF="report-template";
	private final static String TAG_REPORT="report";
	private final static String TAG_DESCRIPTION="description";

	ReportBody report;
	String description;
	Element serializedReportBody;
	
	public ReportTemplate() {
	}

	/** Realize this object from the serialized form (the element). If the
	 * object is already realized this does nothing. Called before calls
	 * that require the reportBody to be realized . .
	 */
	public void realize() {
		// Does nothing when report is already set or when no serialized form exists. In the latter
		// case report stays null.
		if(report == null && serializedReportBody != null) {
			//need to realize this
			ReportBody body = new ReportBody();
			body.initializeFromElement(serializedReportBody);
			report=body;
		}
	}
	
	public Element asElement() {
		Element rootElement = super.asElement();
		rootElement.setName(TAG_SELF);
		Element reportElement = rootElement.addElement(TAG_REPORT);

		if (report != null) {
			reportElement.add(report.asElement());
		}
		Element desc = rootElement.addElement(TAG_DESCRIPTION);
		if (description != null) {
			desc.setText(description);
		}
		return rootElement;
	}

	/** load from xml */
	public void initializeFromElement(Element self) {
		super.initializeFromElement(self);
		// Expects a report child that contains a reportBody element; without the report tag this
		// throws NullPointerException. An already realized report is left unchanged.
		serializedReportBody = self.element(TAG_REPORT).element("reportBody");
		description = self.elementTextTrim(TAG_DESCRIPTION);
	}
	
	/** initialize the serialized fields by converting the current object
	 * to a dom4j element and reading it back in.
	 */
	private void initSerialized() {
		// Round-trips through asElement so that instances are built from the same XML a saved
		// template holds. Once set, later setReport calls are not seen by getReportInstance.
		initializeFromElement(asElement());
	}
	/** Can be used to get a report instance that uses the templates model instead of the scenario model */
	public ReportBody getReportInstance() {
		ReportBody body;
		body = new ReportBody();

		if(serializedReportBody == null) {
			initSerialized();
		}
		body.initializeFromElement(serializedReportBody);		
		return body;
	}

	public ReportBody getReportInstance(Scenario scenario, Dataset selectedDataset) {
		ReportBody body = new ReportBody();

		if(serializedReportBody == null) {
			initSerialized();
		}
		body.initializeFromElement(serializedReportBody);		

		//set the scenario and the datasets on the body
		setScenarioAndDataset(body, scenario, selectedDataset);
		
		return body;
	}
	
	public ReportBody getReportInstance(Scenario scenario, Map<String, Dataset> typesToDatasets) {
		ReportBody instance = new ReportBody();
		
		if(serializedReportBody == null) {
			initSerialized();
		}
		
		instance.initializeFromElement(serializedReportBody);
		
		instance.setScenario(scenario, true);
		
		instance.setDatasetsBySchemaTypes(typesToDatasets);
		
		return instance;
	}
	
	/** Set the scenario and data on the element and all of its children, recursively. */
	private void setScenarioAndDataset(BaseReportElement element, Scenario scenario, Dataset dataset) {
		element.setScenario(scenario);
		element.setDataset(dataset);
		
		for(BaseReportElement child : element.getChildren()) {
			setScenarioAndDataset(child, scenario, dataset);	
		}
	}

	public void setReport(ReportBody report) {
		this.report = report;
		// Listeners are notified on every call, even when the value is unchanged.
		listenerList.fireChanged(this);
	}
	public ReportBody getReport() {
		realize();
		return report;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
		listenerList.fireChanged(this);
	}

	/**
	 * Throws NullPointerException when neither a report nor a serialized body exists.
	 */
	public Set<String> getSchemas() {
		realize();
		return report.getAllSchemas();
	}
}
