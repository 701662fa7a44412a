import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.google.common.base.MoreObjects;

/**
 * Minecraft process specification class.
 * 
 */
public class ProcessSpec {

    /**
     * The path to the process.
     */
    private final String processPath;

    /**
     * The list of arguments to pass to this process.
     */
    private final List<String> arguments = new ArrayList<String>();

    /**
     * The filter for the output written to sys.out.
     */
    private Filter<String> sysOutFilter = line -> true;

    /**
     * The logging processor to use for the spec.
     */
    private ResultCallback logProcessor = new ResultCallback() {

        // The default processor ignores every line, so a spec needs no processor to launch.
        @Override
        public void onResult(GameProcess process, String line) {

        }

    };

    /**
     * The directory from which the process will be run.
     */
    private File directory;

    /**
     * Creates a process spec from the given processPath.
     * 
     * @param processPath
     *            The path to the process to run. If this is <code>null</code>,
     *            the Java path of the current platform is used.
     */
    public ProcessSpec(String processPath) {
        // A null path falls back to the current platform's Java path, resolved once at
        // construction.
        if (processPath == null)
            processPath = OperatingSystem.getCurrentPlatform().getJavaDir();

        this.processPath = processPath;
    }

    /**
     * Returns a list to invoke this process (with any arguments included).
     * 
     * @return The list to be used to invoke this process
     */
    public List<String> buildCommand() {
        List<String> list = new ArrayList<String>(arguments);
        // The executable always comes first. For example, path "java" with arguments ["-Xmx1G",
        // "Main"] gives ["java", "-Xmx1G", "Main"]. Building a copy leaves the stored arguments
        // unchanged.
        list.add(0, getProcessPath()); // Add executable to start of list
        return list;
    }

    /**
     * Adds several arguments to this process spec
     * 
     * @param args
     *            The arguments to add.
     * 
     * @return The current instance for chaining
     */
    public ProcessSpec addArguments(String[] args) {
        // Appends in the given order and keeps duplicates. A null array throws
        // NullPointerException.
        arguments.addAll(Arrays.asList(args));
        return this;
    }

    /**
     * Returns this process spec's argument list.
     * 
     * @return The arguments
     */
    public List<String> getArguments() {
        // Returns the live list, so changes made by callers show up in the next buildCommand.
        return arguments;
    }

    /**
     * Sets the directory for this process spec.
     * 
     * @param directory
     *            The new directory
     * 
     * @return The current instance, to allow stream-like chaining.
     */
    public ProcessSpec setDirectory(File directory) {
        // May be null, in which case DefaultProcessLauncher starts the process in the current
        // working directory.
        this.directory = directory;
        return this;
    }

    /**
     * Returns the directory set via the setDirectory method.
     * 
     * @return The path assigned
     */
    public File getDirectory() {
        return directory;
    }

    /**
     * Sets the filter to be applied to the process's sys.out.
     * 
     * @param sysOutFilter
     *            The new filter.
     * 
     * @return The instance, for chaining.
     */
    public ProcessSpec setSysOutFilter(Filter<String> sysOutFilter) {
        // RunningProcess keeps only the output lines that pass this filter.
        this.sysOutFilter = sysOutFilter;
        return this;
    }

    /**
     * Sets the log processor to be used when log messages are available.
     * 
     * @param processor
     *            The new log processor.
     * 
     * @return The instance for chaining.
     */
    public ProcessSpec setLogProcessor(ResultCallback processor) {
        logProcessor = processor;
        return this;
    }

    /**
     * Returns the system out filter.
     * 
     * @return The filter currently attached to this spec.
     */
    public Filter<String> getSysOutFilter() {
        return sysOutFilter;
    }

    /**
     * Returns the process path.
     * 
     * @return The path from which the process will be executed.
     */
    protected String getProcessPath() {
        // buildCommand reads the path through this method, so an override changes the first
        // element of the command.
        return processPath;
    }

    /**
     * Gets the log processor that receives the process output lines.
     * 
     * @return The log processor attached to this spec.
     */
    public ResultCallback getLogProcessor() {
        return logProcessor;
    }

    @Override
    public String toString() {
        return MoreObjects
        		.toStringHelper(this).add("processPath", processPath)
                .add("arguments", arguments)
                .add("sysOutFilter", sysOutFilter)
                .add("directory", directory)
                .add("logProcessor", logProcessor).toString();
    }

}
