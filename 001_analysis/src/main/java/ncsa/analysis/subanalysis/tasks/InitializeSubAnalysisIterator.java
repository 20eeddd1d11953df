/*
 * Script task that looks up a sub-analysis iteration generator by type in an extension point and
 * asks it for the elements of one iteration id. It then publishes two script environment entries:
 * an empty result map under the result name and the element list under the list variable name. All
 * four setters feed values that wrappedExecute reads, so they must be set before execution.
 * Failures in the extension lookup or the environment are both rethrown as
 * ScriptExecutionException.
 */
package ncsa.analysis.subanalysis.tasks;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import ncsa.analysis.extensionpoints.SubAnalysisIterationGenerator;
import ncsa.tools.common.eclipse.descriptors.exceptions.UnknownExtensionException;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;
import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.ogrescript.exceptions.EnvironmentAccessException;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;

import org.eclipse.core.runtime.IProgressMonitor;

public class InitializeSubAnalysisIterator extends OgreScriptTask {
	
	private List<Object> iterationList = new LinkedList<Object>();
	private String iterationId;
	private String iterationType;
	private String resultName;
	private String iterationListVar;


	@Override
	protected void wrappedExecute(IProgressMonitor monitor)
			throws ScriptExecutionException {
		try {
			// The iteration type selects which contribution to the
			// "ncsa.analysis.subanalysisIterationGenerator" extension point is instantiated; an
			// unknown type ends up as the outer ScriptExecutionException.
			SubAnalysisIterationGenerator generator = BaseDescriptorHelper.createNew(iterationType, "ncsa.analysis.subanalysisIterationGenerator");
			List<Object> elementList = generator.getIterationElements(iterationId);
			// iterationList is a field, so each run starts a fresh list rather than appending to the
			// earlier run's elements.
			iterationList = new LinkedList<Object>();
			iterationList.addAll(elementList);
			try {
				// The result map is added before the list, so if this first entry fails, the list
				// variable is never set.
				environment.addEntry(resultName, new HashMap<String,Object>(), false, false);
				environment.addEntry(iterationListVar, iterationList, false, false);
			} catch (EnvironmentAccessException e) {
				throw new ScriptExecutionException("Could not initialize subanalysis iterator result map", e);
			}
		} catch (UnknownExtensionException e) {
			throw new ScriptExecutionException("Could not initialize iteration for sub-analysis", e);
		}

		
	}
	
	public void setIterationGeneratorType(String type){
		this.iterationType = type;
	}
	
	public void setIterationId(String iterationId){
		this.iterationId = iterationId;
	}
	
	/**
	 * Takes the name of the environment variable that will hold the list, not the list itself; the
	 * list is built during execution.
	 */
	public void setIterationList(String iterationListVar){
		this.iterationListVar = iterationListVar;
	}
	
	public void setInitializeResult(String resultName){
		this.resultName = resultName;
	}

}
