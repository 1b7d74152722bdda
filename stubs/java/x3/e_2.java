// Stand-in for Play services' OnSuccessListener under the name the code uses (x3.e_2).
package x3;

public interface e_2<T> {
    void a(T result);
}
