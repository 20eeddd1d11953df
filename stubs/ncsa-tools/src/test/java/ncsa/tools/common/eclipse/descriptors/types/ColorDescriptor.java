package ncsa.tools.common.eclipse.descriptors.types;

/**
 * A descriptor subclass reading one more attribute, as the program's descriptors do.
 */
public class ColorDescriptor extends BaseDescriptor {

	String color;

	public void init() {
		super.init();
		color = getAttribute(element, "color", "none");
	}
}
