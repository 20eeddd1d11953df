/*
 * Contract for something that produces a new object on request.
 */
package ncsa.eclipse.core.fields;

public interface INewObjectCreator {
    public abstract Object createNewObject();
}
