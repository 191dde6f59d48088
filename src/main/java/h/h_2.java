package h;

import java.io.IOException;

/** Source that forwards all calls to a delegate source. */
public abstract class h_2 implements s {
    private final s b;

    /**
     * A null delegate is rejected here, so none of the forwarding methods need a null check.
     */
    public h_2(s delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate == null");
        }
        this.b = delegate;
    }

    /**
     * Forwards unchanged; a subclass can override this to observe or alter what is read.
     */
    @Override
    public long O(c_2 sink, long byteCount) {
        return b.O(sink, byteCount);
    }

    public final s a() {
        return b;
    }

    @Override
    public t c() {
        return b.c();
    }

    @Override
    public void close() throws IOException {
        b.close();
    }

    @Override
    public String toString() {
        // For example, a subclass named X wrapping a delegate whose toString is "y" gives "X(y)".
        return getClass().getSimpleName() + "(" + b.toString() + ")";
    }
}
