// Stand-in for the phone-verification SDK (served by no registry): the client's options.
package fb;

public class a_2 {
    /** Connect timeout, ms. */
    public int a;
    /** Read timeout, ms. */
    public int b;
}
