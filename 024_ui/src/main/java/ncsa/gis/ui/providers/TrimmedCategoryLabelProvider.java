package ncsa.gis.ui.providers;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ncsa.gis.descriptors.CategoryDescriptor;
import ncsa.gis.ui.UIPlugin;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider that trims out the category names
 * which make the labels too long
 */
public class TrimmedCategoryLabelProvider extends LabelProvider {
	private String categoryExtPt = null;
	/**
	 * Static, so one cache is shared by every instance and is filled once from whichever extension
	 * point the first getImage call sees. Later setCategoryExtPt calls do not rebuild it.
	 */
	private static Map<String, String> iconCache = null;
	// the default icon, if someone else doesn't set it
	private String leafImg = "analysis.png";

	@Override
	public String getText(Object element) {
		// if it's null just return empty string
		if (element == null)
			return "";
		
		// designate a category descriptor here
		if (element instanceof CategoryDescriptor) {
			// Strips a leading category plus a space. For example, category Roads and name "Roads
			// Network" give "Network", while "Roadside" stays as it is.
			CategoryDescriptor descriptor = (CategoryDescriptor)element;
			
			// get the category
			String cat = descriptor.getCategory();
			
			// get the name as well
			String name = descriptor.getName();
			
			// if this starts with the cat name, then take the difference
			if (name.startsWith(cat + " "))
				return name.substring(cat.length() + 1);
			
			return name;
		}
		
		// if it's a base descriptor just return the name
		else if (element instanceof BaseDescriptor)
			return ((BaseDescriptor) element).getName();
		
		// otherwise just return the string
		return element.toString();
	}
	
	public void setCategoryExtPt(String extensionPoint) {
		// Must be set before the first getImage call, otherwise no icons are ever loaded.
		categoryExtPt = extensionPoint;
	}
	
	public void setLeafImg(String leafImg) {
		this.leafImg = leafImg;
	}
	
	@Override
	public Image getImage(Object element) {
		// if we didn't set an extension point, then there can be no icon
		if (categoryExtPt == null)
			return null;
		
		// if we haven't lazily loaded our cache of icons, now would be the time
		if (iconCache == null) {
			// lookup the extension point
			IExtensionRegistry reg = Platform.getExtensionRegistry();
			IExtensionPoint extensionPoint = reg.getExtensionPoint(categoryExtPt);
			// get all the configuration elements
			IConfigurationElement[] conf = extensionPoint.getConfigurationElements();
			
			// init the map
			iconCache = new HashMap<String, String>();
			
			// loop through adding to image registry
			for (IConfigurationElement elm : conf) {
				String catIconStr = elm.getAttribute("icon");
				
				// Icon paths are resolved inside the bundle that declared the extension, not
				// inside this plugin.
				IExtension extension = elm.getDeclaringExtension();
				IContributor contributor = extension.getContributor();
				String pluginId = contributor.getName();
				// get this icon image
				URL catIconUrl = Platform.getBundle(pluginId).getResource(catIconStr);
				
				ImageDescriptor categoryDescr = UIPlugin.getImageDescriptor(catIconUrl.toString());

				// The registry key is "category-" plus the icon path, so categories sharing one
				// icon share one entry. The cache maps the category name to this key.
				String imgKey = "category-" + catIconStr;
				UIPlugin.getDefault().getImageRegistry().put(imgKey, categoryDescr);
				
				iconCache.put(elm.getAttribute("category"), imgKey);
			}
		}
		
		if (element instanceof String) {
			// get the icon tag
			String iconTag = iconCache.get(element.toString());
			// return the image
			return UIPlugin.getDefault().getImageRegistry().get(iconTag);
		}
		
		else if (element instanceof CategoryDescriptor) {
			// leafImg is used directly as a registry key, so this returns null unless an image is
			// registered under that exact name.
			return UIPlugin.getDefault().getImageRegistry().get(leafImg);
		}
		
		// we don't provide an icon otherwise
		return null;
	}

}
