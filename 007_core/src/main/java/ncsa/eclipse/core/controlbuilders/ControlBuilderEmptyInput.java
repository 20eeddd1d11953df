package ncsa.eclipse.core.controlbuilders;

/**
 * Viewer input that indicates that there is no data yet.
 */
public class ControlBuilderEmptyInput
{
}
