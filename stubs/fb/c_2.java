// Stand-in for the phone-verification SDK (served by no registry): a verification call.
package fb;

public interface c_2<T> {
}
