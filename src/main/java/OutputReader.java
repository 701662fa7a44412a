import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import org.apache.commons.io.IOUtils;

/**
 * The OutputReader reads the output of a running process, logs each line,
 * passes it to the callback and keeps the lines that pass the output filter.
 * Once the process is no longer alive, the process listener is notified.
 * 
 */
public class OutputReader extends Thread {
    /**
     * The process whose output is read.
     */
    private final RunningProcess process;

    /**
     * Receives every output line.
     */
    private final ResultCallback callback;

    /**
     * Creates the OutputReader for the given process.
     * 
     * @param process
     *            The process to handle.
     * @param processor
     *            The log processor to use when handling output.
     */
    public OutputReader(RunningProcess process, ResultCallback processor) {
        this.process = process;
        this.callback = processor;
    }

    @Override
    public void run() {
        // No charset is given, so output is decoded with the platform default.
        InputStreamReader streamReader = new InputStreamReader(process.getProcess().getInputStream());
        BufferedReader reader = new BufferedReader(streamReader);
        String line;

        // Reads at least once, so a process that has already ended still has its output read.
        do {
            try {

                // For each line, in this order: log it, pass it to the callback, then keep it if
                // it passes the filter. readLine returns null at end of stream.
                while ((line = reader.readLine()) != null) {
                    Launcher.getInstance().log("Cliente> " + line);
                    callback.onResult(process, line);
                    if (process.getOutputFilter().test(line) == true)
                        process.getFilteredLines().add(line);
                }
            } catch (IOException ioe) {
                Launcher.getInstance().log("Fatal Error: " + ioe, Color.red);
            }
            // At end of stream, or once a read fails, waits for the process instead of reading
            // again at once.
            try {
                process.getProcess().waitFor();
            } catch (InterruptedException ie) {
                Launcher.getInstance().log("Fatal Error: " + ie, Color.red);
            }
        } while (process.isAlive());
        IOUtils.closeQuietly(streamReader);
        // Runs only once the process is no longer alive. If no listener is set yet, setListener
        // notifies it later instead.
        ProcessListener listener = process.getListener();
        if (listener != null)
            listener.onExit(process);
    }
}
