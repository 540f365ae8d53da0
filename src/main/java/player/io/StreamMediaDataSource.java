/*
 * Serves MediaDataSource reads from a seekable ClickCallback stream, seeking only when a request
 * does not continue from the last read. getSize reports an unknown size (-1).
 */
package player.io;

import android.media.MediaDataSource;

import java.io.IOException;

public final class StreamMediaDataSource extends MediaDataSource {
    /**
     * Stream offset after the last successful read, or -1 after any failure; at -1 the next read
     * always seeks instead of taking the end-of-data check.
     */
    public long position = 0;
    public final ClickCallback source;

    public StreamMediaDataSource(ClickCallback clickCallback) {
        this.source = clickCallback;
    }

    @Override
    public final void close() {
    }

    @Override
    public final long getSize() {
        return -1;
    }

    @Override
    public final int readAt(long pos, byte[] buffer, int offset, int size) {
        if (size == 0) {
            return 0;
        }
        if (pos < 0) {
            return -1;
        }
        try {
            long current = this.position;
            ClickCallback stream = this.source;
            if (current != pos) {
                // Seeking past the data still available is reported as end of data.
                if (current >= 0 && pos >= current + ((long) stream.input.available())) {
                    return -1;
                }
                stream.seek(pos);
                this.position = pos;
            }
            // The read length is capped to what the input reports as available.
            if (size > stream.input.available()) {
                size = stream.input.available();
            }
            int read = stream.read(buffer, offset, size);
            if (read >= 0) {
                this.position += (long) read;
                return read;
            }
        } catch (IOException unused) {
        }
        // Reached on an IOException or a negative read.
        this.position = -1;
        return -1;
    }
}
