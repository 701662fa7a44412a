/*
 * Thread pool that runs tasks on daemon threads and logs any exception a submitted task ends with.
 * Submissions are wrapped in LoggingFutureTask, whose done hook fetches the result and sends
 * failures to the launcher log. afterExecute also drains finished futures, but its only effect
 * there is restoring an interrupt flag.
 */
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

public class ErrorLoggingExecutor extends ThreadPoolExecutor {
	public ErrorLoggingExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit timeUnit) {
		// Daemon threads do not keep the JVM running once other threads finish. The queue has no
		// bound, so new tasks wait in it instead of being rejected.
		super(corePoolSize, maxPoolSize, keepAliveTime, timeUnit, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactoryBuilder().setDaemon(true).build());
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		// Submitted tasks report their failure through the future, not through t, which stays null
		// for them.
		if (t == null && r instanceof Future<?>) {
			try {
				Future<?> future = (Future<?>) r;
				if (future.isDone()) {
					// Exceptions from get are ignored here because LoggingFutureTask.done already
					// logs them.
					future.get();
				}
			} catch (CancellationException ce) {
			} catch (ExecutionException ee) {
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
		// Both newTaskFor overrides make submit and invokeAll wrap their tasks in the logging
		// task.
		return new LoggingFutureTask<>(callable);
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T result) {
		return new LoggingFutureTask<>(runnable, result);
	}

	public class LoggingFutureTask<T> extends FutureTask<T> {
		public LoggingFutureTask(Callable<T> callable) {
			super(callable);
		}

		public LoggingFutureTask(Runnable runnable, T successValue) {
			super(runnable, successValue);
		}

		@Override
		protected void done() {
			// done runs once the task has finished, so get returns immediately; a cancelled task
			// is not logged.
			try {
				get();
			} catch (CancellationException ce) {
			} catch (InterruptedException ie) {
				Launcher.getInstance().log("Excepción no controlada en el ejecutor " + this, ie);
			} catch (ExecutionException ee) {
				Launcher.getInstance().log("Excepción no controlada en el ejecutor " + this, ee);
			}
		}
	}
}
