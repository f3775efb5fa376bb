// Stand-in for the phone-verification SDK (served by no registry): the redirect-URL step's
// request, carrying the device address (d().a).
package kb.h_2;

public class a_2 {

    public static final class Address {
        public final String a;

        public Address(String a) {
            this.a = a;
        }
    }

    private final Address address;

    public a_2(Address address) {
        this.address = address;
    }

    public Address d() {
        return address;
    }
}
