/*
 * Stands in for the code maker's own ELF/OgreScript library (not served anywhere): written from its
 * callers in this project, with only the members they use.
 */
package ncsa.tools.elf.core.internal;

/**
 * Tells who runs scripts on this platform: the user of this process. Its identity leads the
 * session ids of the scripts, e.g. "jdoe:/script-1".
 */
public class DefaultIdentityManager {

	public String getIdentity() {
		return System.getProperty("user.name");
	}
}
