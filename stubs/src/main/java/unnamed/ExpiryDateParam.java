// Stand-in for the reader SDK's ExpiryDateParam: the expiry of the CA public key.
package unnamed;

public class ExpiryDateParam extends TlvValue {
}
