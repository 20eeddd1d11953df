package ncsa.gis.ui.providers;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ncsa.gis.descriptors.CategoryDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptor;
import ncsa.tools.common.eclipse.descriptors.types.BaseDescriptorHelper;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A tree of the descriptors of an extension point, grouped by their category. The viewer input
 * is the extension point's full id. The top level lists the category names (strings), each of
 * which holds the descriptors in that category.
 */
public class CategoryDescriptorContentProvider implements ITreeContentProvider {

	private final Class<? extends CategoryDescriptor> descriptorClass;

	/**
	 * Category name to its descriptors, in extension order; rebuilt for each new input.
	 */
	private Map<String, List<CategoryDescriptor>> categories = new LinkedHashMap<String, List<CategoryDescriptor>>();

	public CategoryDescriptorContentProvider() {
		this(CategoryDescriptor.class);
	}

	public CategoryDescriptorContentProvider(Class<? extends CategoryDescriptor> descriptorClass) {
		this.descriptorClass = descriptorClass;
	}

	public Object[] getElements(Object inputElement) {
		categories.clear();
		if (!(inputElement instanceof String))
			return new Object[0];
		BaseDescriptor[] descriptors = BaseDescriptorHelper.getDescriptorsForId((String) inputElement, descriptorClass);
		for (BaseDescriptor descriptor : descriptors) {
			CategoryDescriptor cd = (CategoryDescriptor) descriptor;
			List<CategoryDescriptor> list = categories.get(cd.getCategory());
			if (list == null) {
				list = new LinkedList<CategoryDescriptor>();
				categories.put(cd.getCategory(), list);
			}
			list.add(cd);
		}
		return categories.keySet().toArray();
	}

	public Object[] getChildren(Object parentElement) {
		List<CategoryDescriptor> list = categories.get(parentElement);
		if (list == null)
			return new Object[0];
		return list.toArray();
	}

	public Object getParent(Object element) {
		if (element instanceof CategoryDescriptor)
			return ((CategoryDescriptor) element).getCategory();
		return null;
	}

	/**
	 * Only categories have children.
	 */
	public boolean hasChildren(Object element) {
		return element instanceof String && categories.containsKey(element);
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
