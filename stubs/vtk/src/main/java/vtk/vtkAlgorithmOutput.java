// Stand-in for VTK's vtkAlgorithmOutput: an output port of a pipeline stage, naming its producer.
// Part of the plain VTK stand-in (VTK is a renderer no registry serves).
package vtk;

public class vtkAlgorithmOutput extends vtkObject {
	private final vtkAlgorithm producer;

	vtkAlgorithmOutput(vtkAlgorithm producer) {
		this.producer = producer;
	}

	public vtkAlgorithm GetProducer() {
		return producer;
	}
}
