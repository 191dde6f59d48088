/* Stand-in for the okio-shaped types that h.d_2, h.e_2 and h.h_2 name: a source. */
package h;

import java.io.Closeable;

public interface s extends Closeable {
    long O(c_2 sink, long byteCount);

    t c();
}
