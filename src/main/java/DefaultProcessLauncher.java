import java.io.IOException;
import java.util.List;

/**
 * A default implementation of process launcher allowing the usage of
 * ProcessBuilders to launch processes.
 * 
 */
public class DefaultProcessLauncher implements ProcessLauncher {

    @Override
    public GameProcess launch(ProcessSpec spec) throws IOException {

        List<String> cmds = spec.buildCommand();

        // Stderr is merged into stdout so that one OutputReader sees both streams.
        return new RunningProcess(cmds,
                new ProcessBuilder(cmds).directory(spec.getDirectory())
                        .redirectErrorStream(true).start(),
                spec.getSysOutFilter(), spec.getLogProcessor());
    }

}
