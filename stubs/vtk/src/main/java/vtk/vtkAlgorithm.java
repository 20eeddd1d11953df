// Stand-in for VTK's vtkAlgorithm, a pipeline stage. Part of the plain VTK stand-in (VTK is a
// renderer no registry serves): a stage keeps its input and its input connection so the pipeline
// can be walked back, and computes nothing; its output is an empty vtkPolyData it produced.
package vtk;

public class vtkAlgorithm extends vtkObject {
	private vtkDataObject input;
	private vtkAlgorithmOutput inputConnection;
	private vtkAlgorithmOutput outputPort;
	private vtkPolyData output;

	/** Takes a data object as input; a filter's output connects this stage to that filter. */
	public void SetInput(vtkDataObject data) {
		input = data;
		inputConnection = data != null && data.producer != null ? data.producer.GetOutputPort() : null;
	}

	public void SetInputConnection(vtkAlgorithmOutput port) {
		inputConnection = port;
		input = port != null ? port.GetProducer().GetOutput() : null;
	}

	public void RemoveAllInputs() {
		input = null;
		inputConnection = null;
	}

	public vtkAlgorithmOutput GetInputConnection(int port, int index) {
		return inputConnection;
	}

	public vtkDataObject GetInput() {
		return input;
	}

	public vtkAlgorithmOutput GetOutputPort() {
		if (outputPort == null)
			outputPort = new vtkAlgorithmOutput(this);
		return outputPort;
	}

	public vtkPolyData GetOutput() {
		if (output == null) {
			output = new vtkPolyData();
			output.producer = this;
		}
		return output;
	}

	public void Update() {
	}

	/** The bounds of what reaches this stage: those of its input, or null. */
	double[] bounds() {
		return input != null ? input.GetBounds() : null;
	}
}
