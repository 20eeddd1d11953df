/*
 * Stands in for the code maker's ncsa.tools library (ncsa.tools.common.util), which no registry
 * serves. Written from its callers in this project.
 */
package ncsa.tools.common.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Name, parent and child of hierarchical URIs (file:, http:, bundleentry: ...).
 */
public class PathUtils {

	/**
	 * @return the last name of the URI's path, without a trailing slash: "a.shp" for
	 *         file:/d/a.shp, "d" for file:/d/.
	 */
	public static String getName(URI uri) {
		String path = trimEnd(uri.isOpaque() ? uri.getSchemeSpecificPart() : uri.getPath());
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * The same as getName.
	 */
	public static String getURIName(URI uri) {
		return getName(uri);
	}

	/**
	 * @return the URI of the folder holding the URI's last name, without a trailing slash:
	 *         file:/d/e for file:/d/e/a.shp and for file:/d/e/f/.
	 */
	public static URI getParent(URI uri) throws URISyntaxException {
		if (uri.isOpaque()) {
			// jar:file:/x.jar!/d/a.xml and the like
			String s = trimEnd(uri.toString());
			return new URI(s.substring(0, s.lastIndexOf('/')));
		}
		String path = trimEnd(uri.getPath());
		int slash = path.lastIndexOf('/');
		String parent = slash <= 0 ? "/" : path.substring(0, slash);
		return new URI(uri.getScheme(), uri.getAuthority(), parent, null, null);
	}

	/**
	 * @return the URI of child below parent; slashes between the two are merged.
	 */
	public static URI concatenate(URI parent, String child) throws URISyntaxException {
		while (child.startsWith("/"))
			child = child.substring(1);
		if (parent.isOpaque())
			return new URI(trimEnd(parent.toString()) + "/" + new URI(null, null, child, null).getRawPath());
		String path = trimEnd(parent.getPath());
		return new URI(parent.getScheme(), parent.getAuthority(), path + "/" + child, null, null);
	}

	private static String trimEnd(String path) {
		if (path == null)
			return "";
		while (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		return path;
	}
}
