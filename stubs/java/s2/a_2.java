// Stand-in for Play services' ApiException under the name the code uses (s2.a_2): a failed call's status code.
package s2;

public class a_2 extends Exception {
    public a_2(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
