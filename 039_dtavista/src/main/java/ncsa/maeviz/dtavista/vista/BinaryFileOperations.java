package ncsa.maeviz.dtavista.vista;

/**
 * The methods BinaryFile exposes; the stub and its helpers marshal these signatures.
 */
public interface BinaryFileOperations {

    int getNumColumns();
    
    int getNumRows();
    
    int getTimeStep();
    
    int[] readColumn(int col);
    
    int[] readRow();
    
    void seekRow(int row);
}
