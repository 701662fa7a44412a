import java.util.Collection;
import java.util.List;
import java.util.ArrayList;
import com.google.common.base.MoreObjects;

/**
 * Wraps a system {@code Process} together with an {@link OutputReader} that
 * reads its output on a separate thread.
 * 
 */
public class RunningProcess extends AbstractGameProcess {

    /**
     * Initial capacity of the list holding the filtered lines.
     */
    private static final int INITIAL_LINE_CAPACITY = 5;
    /**
     * The wrapped system process.
     */
    private final Process process;

    /**
     * Thread that reads the process output.
     */
    protected final OutputReader outputMonitor;

    /**
     * Contains lines that have passed the output filter.
     */
    private final Collection<String> filteredLines = new ArrayList<String>(INITIAL_LINE_CAPACITY);

    /**
     * Wraps the given system process and starts reading its output.
     * 
     * @param outputLines
     *            the lines held as output of this process
     * @param process
     *            The process itself.
     * @param logFilter
     *            The filter that selects the lines to keep.
     * @param gobbler
     *            The log processor that receives every output line.
     */
    public RunningProcess(List<String> outputLines, Process process,
            Filter<String> logFilter, ResultCallback gobbler) {
        super(outputLines, logFilter);
        this.process = process;
        // The reader thread starts inside the constructor, so the process can exit before a
        // listener is set. setListener handles that case by notifying at once.
        outputMonitor = new OutputReader(this, gobbler);
        outputMonitor.start();
    }

    /**
     * Returns the wrapped system process.
     * 
     * @return the process
     */
    public Process getProcess() {
        return process;
    }

    @Override
    public Collection<String> getFilteredLines() {
        return filteredLines;
    }

    @Override
    public boolean isAlive() {
        try {
            // exitValue throws IllegalThreadStateException while the process runs, so a returned
            // value means it has exited.
            process.exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    @Override
    public int getExitCode() {
        try {
            return process.exitValue();
        } catch (IllegalThreadStateException e) {
            // Refills the stack trace so it points here before the exception is rethrown to a
            // caller that asked while the process was still alive.
            e.fillInStackTrace();
            throw e;
        }
    }

    @Override
    public String toString() {
        return MoreObjects
        		.toStringHelper(this).add("process", process)
                .add("monitor", outputMonitor).toString();
    }

    @Override
    public void terminate() {
        // destroy asks the process to end and returns at once, so isAlive may stay true for a
        // while afterwards.
        process.destroy();
    }
}
