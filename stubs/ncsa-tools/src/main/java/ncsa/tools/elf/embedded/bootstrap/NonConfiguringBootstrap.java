/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.elf.embedded.bootstrap;

import java.io.File;

import ncsa.tools.elf.core.ElfPlatform;
import ncsa.tools.elf.core.internal.DefaultIdentityManager;
import ncsa.tools.elf.core.internal.ElfEventSupport;
import ncsa.tools.elf.embedded.managers.EmbeddedExecutionManager;

/**
 * Starts the ELF platform of this process with the managers it is given. Unlike a configuring
 * bootstrap it reads no configuration from its home directory, and creates nothing there.
 */
public class NonConfiguringBootstrap {

	private File bootstrapHome;

	private DefaultIdentityManager identityManager;

	private ElfEventSupport eventManager;

	private EmbeddedExecutionManager executionManager;

	public void setBootstrapHome(File bootstrapHome) {
		this.bootstrapHome = bootstrapHome;
	}

	public File getBootstrapHome() {
		return bootstrapHome;
	}

	public void setIdentityManager(DefaultIdentityManager identityManager) {
		this.identityManager = identityManager;
	}

	public void setEventManager(ElfEventSupport eventManager) {
		this.eventManager = eventManager;
	}

	public ElfEventSupport getEventManager() {
		return eventManager;
	}

	public void setExecutionManager(EmbeddedExecutionManager executionManager) {
		this.executionManager = executionManager;
	}

	/**
	 * Makes the managers those of the platform.
	 */
	public void configure() {
		ElfPlatform platform = ElfPlatform.getInstance();
		platform.setIdentityManager(identityManager);
		platform.setEventManager(eventManager);
		platform.setExecutionManager(executionManager);
	}
}
