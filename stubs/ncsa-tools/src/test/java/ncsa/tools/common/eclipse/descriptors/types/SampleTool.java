package ncsa.tools.common.eclipse.descriptors.types;

/**
 * The class the test plugin.xml names for the "alpha" extension.
 */
public class SampleTool {
}
