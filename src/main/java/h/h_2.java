/*
 * Okio Source wrapper that forwards read, timeout and close to a delegate fixed at construction;
 * subclasses can override read to observe or change the bytes passing through.
 */
package h;

import java.io.IOException;

import okio.Buffer;
import okio.Source;
import okio.Timeout;

/** Source that forwards all calls to a delegate source. */
public abstract class h_2 implements Source {
    private final Source delegate;

    public h_2(Source delegate) {
        // Rejecting null here means every forwarded call has a delegate.
        if (delegate == null) {
            throw new IllegalArgumentException("delegate == null");
        }
        this.delegate = delegate;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        return delegate.read(sink, byteCount);
    }

    public final Source delegate() {
        return delegate;
    }

    @Override
    public Timeout timeout() {
        return delegate.timeout();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }

    @Override
    public String toString() {
        // For example, a subclass named Foo wrapping source s prints "Foo(" followed by
        // s.toString() and ")".
        return getClass().getSimpleName() + "(" + delegate.toString() + ")";
    }
}
