// Stand-in: the result listener of the unicom carrier's one-click login SDK (obfuscated names):
// a() on failure, b() with the result on success.
package h0;

public interface a<T> {
    void a(int code, int status, String msg, String seq);

    void b(int code, String msg, int status, T res, String seq);
}
