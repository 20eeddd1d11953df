package ncsa.analysis;

import ncsa.analysis.elf.ElfScriptExecutable;
import ncsa.analysis.exceptions.CompilationException;
import ncsa.analysis.types.AnalysisNode;
import ncsa.analysis.types.Executable;
import ncsa.analysis.types.UseCase;

/**
 * Lazily created singleton.
 */
public class ScriptCompiler
{
    private static ScriptCompiler instance;

    public static ScriptCompiler getInstance() {
        if(instance == null)
            instance = new ScriptCompiler();
        return instance;
    }


    /**
     * Compile the use case into an executable script
     * @param uc the use case to compile
     * @return the compiled executable
     * @throws CompilationException if compilation fails
     */
    public Executable compileScript(UseCase uc) throws CompilationException {
        ElfScriptExecutable l_executable = new ElfScriptExecutable(uc);
        // Compiling here means a CompilationException surfaces before anything is executed.
        l_executable.compile();
        return l_executable;
    }

    /**
     * Same as compileScript(UseCase), but the analysis node is passed to the executable along with
     * the use case.
     */
    public Executable compileScript(UseCase uc, AnalysisNode analysis) throws CompilationException {
        ElfScriptExecutable l_executable = new ElfScriptExecutable(uc, analysis);
        l_executable.compile();
        return l_executable;
    }
}
