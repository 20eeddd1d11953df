/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.elf.core;

import ncsa.tools.elf.core.internal.DefaultIdentityManager;
import ncsa.tools.elf.core.internal.ElfEventSupport;
import ncsa.tools.elf.embedded.managers.EmbeddedExecutionManager;

/**
 * The managers scripts run with in this process, as a bootstrap configured them (see
 * NonConfiguringBootstrap). Until then they are null.
 */
public class ElfPlatform {

	private static final ElfPlatform instance = new ElfPlatform();

	private ElfEventSupport eventManager;

	private EmbeddedExecutionManager executionManager;

	private DefaultIdentityManager identityManager;

	public static ElfPlatform getInstance() {
		return instance;
	}

	public synchronized ElfEventSupport getEventManager() {
		return eventManager;
	}

	public synchronized void setEventManager(ElfEventSupport eventManager) {
		this.eventManager = eventManager;
	}

	public synchronized EmbeddedExecutionManager getExecutionManager() {
		return executionManager;
	}

	public synchronized void setExecutionManager(EmbeddedExecutionManager executionManager) {
		this.executionManager = executionManager;
	}

	public synchronized DefaultIdentityManager getIdentityManager() {
		return identityManager;
	}

	public synchronized void setIdentityManager(DefaultIdentityManager identityManager) {
		this.identityManager = identityManager;
	}
}
