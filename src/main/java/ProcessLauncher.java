import java.io.IOException;

/**
 * Process launcher interface for allowing different implementations on how to
 * launch a process.
 * 
 */
public interface ProcessLauncher {

    /**
     * Launch a process with the given spec.
     * 
     * @param spec
     *            The spec to launch a process.
     * 
     * @return The resulting process
     * 
     * @throws IOException
     *             If there was an error launching the process.
     */
    GameProcess launch(ProcessSpec spec) throws IOException;
}
