package app.io;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.Writer;
import java.nio.CharBuffer;

/**
 * A Writer that appends everything written to an Appendable.
 */
public class AppendableWriter extends Writer {
    public final Appendable appendable;

    public AppendableWriter(Appendable appendable) {
        this.appendable = appendable;
    }

    @Override
    public void write(char[] chars, int offset, int length) throws IOException {
        appendable.append(CharBuffer.wrap(chars, offset, length));
    }

    @Override
    public void flush() throws IOException {
        if (appendable instanceof Flushable) ((Flushable) appendable).flush();
    }

    @Override
    public void close() throws IOException {
        if (appendable instanceof Closeable) ((Closeable) appendable).close();
    }
}
