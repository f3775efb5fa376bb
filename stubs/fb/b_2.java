// Stand-in for the phone-verification SDK (served by no registry): a failed verification call.
package fb;

public class b_2 extends Exception {
    public b_2(String message, Throwable cause) {
        super(message, cause);
    }
}
