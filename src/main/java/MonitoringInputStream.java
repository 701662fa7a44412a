/*
 * Counts the bytes that pass through a wrapped stream and writes the running total to a
 * ProgressTracker after each read that returns data; end of stream and zero-byte reads leave the
 * total unchanged.
 */
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Flujo de entrada que anota en un {@link ProgressTracker} los bytes leídos.
 */
public class MonitoringInputStream extends FilterInputStream {
	private final ProgressTracker progress;
	private long read;

	public MonitoringInputStream(InputStream in, ProgressTracker progress) {
		super(in);
		this.progress = progress;
	}

	@Override
	public int read() throws IOException {
		int value = super.read();
		if (value >= 0) {
			this.progress.setCurrent(++this.read);
		}
		return value;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int count = super.read(buffer, offset, length);
		if (count > 0) {
			// Adds to the field and passes the new total, so reads of 100 and then 50 bytes report
			// 150.
			this.progress.setCurrent(this.read += count);
		}
		return count;
	}
}
