/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.ogrescript;

import ncsa.tools.elf.core.exceptions.ScriptExecutionException;
import ncsa.tools.elf.core.types.HeirarchicalProgressMonitor;
import ncsa.tools.ogrescript.data.ElementWrapper;
import ncsa.tools.ogrescript.data.Environment;
import ncsa.tools.ogrescript.tasks.OgreScriptTask;
import ncsa.tools.ogrescript.tasks.TaskConfigurator;
import ncsa.tools.ogrescript.tasks.container.ContainerTask;
import ncsa.tools.ogrescript.tasks.container.Sequence;

import org.dom4j.Element;

/**
 * A script: a dom4j element whose child elements are its tasks, run in order in the global scope
 * of its environment. The name of the root element does not matter. Each child element names its
 * task by the tag it is registered under (see TaskRegistry).
 */
public class OgreScript {

	private ElementWrapper root;

	private Environment environment = new Environment();

	private Object containerScript;

	public OgreScript(Element root) {
		this.root = new ElementWrapper(root);
	}

	/**
	 * @return the global scope; variables put here before the run are there for every task
	 */
	public Environment getEnvironment() {
		return environment;
	}

	/**
	 * @return the container script that runs this script (an ElfContainerScript), or null
	 */
	public Object getContainerScript() {
		return containerScript;
	}

	public void setContainerScript(Object containerScript) {
		this.containerScript = containerScript;
	}

	/**
	 * Runs the tasks of the script in order. The first failure ends the run.
	 */
	public void execute(HeirarchicalProgressMonitor monitor) throws ScriptExecutionException {
		Sequence sequence = new Sequence();
		sequence.initialize(this, root, environment);
		sequence.execute(monitor);
	}

	/**
	 * Makes the task of an element and configures it from the element in the given scope. A
	 * container gets only its attributes; its child elements are its own.
	 * 
	 * @throws ScriptExecutionException if the element names no task or configuring fails
	 */
	public OgreScriptTask createTask(ElementWrapper wrapper, Environment scope) throws ScriptExecutionException {
		Element element = wrapper.getElement();
		Object instance = TaskRegistry.newInstance(element.getName());
		if (!(instance instanceof OgreScriptTask)) {
			throw new ScriptExecutionException("<" + element.getName() + "> is not a task: " + instance.getClass());
		}
		OgreScriptTask task = (OgreScriptTask) instance;
		task.initialize(this, wrapper, scope);
		TaskConfigurator.configure(task, element, scope, !(task instanceof ContainerTask));
		return task;
	}
}
