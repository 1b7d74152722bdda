// Stand-in for Play services' OnCompleteListener under the name the code uses (x3.c_2).
package x3;

public interface c_2<T> {
    void a(g_2<T> task);
}
