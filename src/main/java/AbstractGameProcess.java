/*
 * Stores the output lines, output filter and exit listener shared by game processes, and leaves
 * liveness, exit code and termination to subclasses.
 */
import java.util.List;

/**
 * Base implementation of GameProcess that holds the output lines, the output
 * filter and the listener.
 * 
 */

public abstract class AbstractGameProcess implements GameProcess {

    protected final List<String> outputLines;
    protected final Filter<String> outputFilter;

    private ProcessListener listener;

    public AbstractGameProcess(List<String> outputLines,
            Filter<String> outputFilter) {

        this.outputLines = outputLines;
        this.outputFilter = outputFilter;
    }

    @Override
    public Filter<String> getOutputFilter() {
        return outputFilter;
    }

    @Override
    public List<String> getOutputLines() {
        return outputLines;
    }

    @Override
    public void setListener(ProcessListener listener) {
        this.listener = listener;
        // A listener set after the process has already exited is told of the exit at once. A null
        // listener is stored without any call.
        if (!isAlive() && listener != null)
            listener.onExit(this);
    }

    @Override
    public ProcessListener getListener() {
        return listener;
    }
}
