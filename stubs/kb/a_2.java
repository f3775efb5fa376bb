// Stand-in for the phone-verification SDK (served by no registry): the authenticator handed to
// each step.
package kb;

public class a_2 {
}
