// Stand-in for the phone-verification SDK (served by no registry): the auth-data step's request,
// carrying the verification fingerprint (e()).
package kb.e_2;

public class a_2 {

    private final String fingerprint;

    public a_2(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String e() {
        return fingerprint;
    }
}
