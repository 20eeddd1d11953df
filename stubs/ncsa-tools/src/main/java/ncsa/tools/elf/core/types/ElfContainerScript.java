/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.elf.core.types;

import java.util.LinkedList;
import java.util.List;

import ncsa.tools.elf.core.ElfPlatform;
import ncsa.tools.elf.core.PreExecutionContainerModule;
import ncsa.tools.elf.core.internal.DefaultIdentityManager;
import ncsa.tools.ogrescript.OgreScript;
import ncsa.tools.ogrescript.data.Environment;

import org.dom4j.Element;

/**
 * A script with the modules it runs with (see EmbeddedExecutionManager). Its tasks reach it as
 * their script's container script.
 */
public class ElfContainerScript {

	private String name;

	private OgreScript script;

	private List<PreExecutionContainerModule> modules = new LinkedList<PreExecutionContainerModule>();

	/**
	 * @param name names the run, in its session id
	 * @param scriptElement the script: its child elements are its tasks
	 */
	public ElfContainerScript(String name, Element scriptElement) {
		this.name = name;
		script = new OgreScript(scriptElement);
		script.setContainerScript(this);
	}

	public String getName() {
		return name;
	}

	public OgreScript getScript() {
		return script;
	}

	/**
	 * @return the global scope of the script's variables
	 */
	public Environment getEnvironment() {
		return script.getEnvironment();
	}

	/**
	 * @return the identity of the platform's user and the name, e.g. "jdoe:/useCase:42"
	 */
	public String getSessionId() {
		DefaultIdentityManager identity = ElfPlatform.getInstance().getIdentityManager();
		return (identity == null ? null : identity.getIdentity()) + ":/" + name;
	}

	public void addModule(PreExecutionContainerModule module) {
		modules.add(module);
	}

	public List<PreExecutionContainerModule> getModules() {
		return modules;
	}

	/**
	 * @return the module of that name (see PreExecutionContainerModule.getName), or null
	 */
	public PreExecutionContainerModule getModule(String name) {
		for (PreExecutionContainerModule module : modules) {
			if (name.equals(module.getName())) {
				return module;
			}
		}
		return null;
	}
}
