/*
 * Lazily created singleton that starts executables; execute casts its argument to
 * ElfScriptExecutable, calls its execute and returns the same object.
 */
package ncsa.analysis;

import ncsa.analysis.elf.ElfScriptExecutable;
import ncsa.analysis.types.Executable;

public class ExecutionManager
{
    private static ExecutionManager instance;

    public static ExecutionManager getInstance() {
        if(instance == null)
            instance = new ExecutionManager();
        return instance;
    }

    public Executable execute(Executable executable) {
        ElfScriptExecutable l_executable = (ElfScriptExecutable) executable;
        l_executable.execute();
        return l_executable;
    }
}
