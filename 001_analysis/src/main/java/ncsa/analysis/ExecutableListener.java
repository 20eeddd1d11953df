/*
 * Receives execution events: the analysis methods report progress, state, maximum and result URIs
 * per analysis string, and the total methods cover the overall run and its final Throwable.
 */
package ncsa.analysis;

import java.net.URI;
import java.util.List;

public interface ExecutableListener
{
    void analysisProgress(String str, double progress);
    void analysisStateChange(String str, int newState);
    void analysisDone(String str, List<URI> results);
    void analysisMaximum(String str, int max);
    
    void totalProgress(double progress);
    void totalStateChange(int newState);
    void totalDone(Throwable ex);
    void totalMaximum(int max);
}
