// Stand-in for the reader SDK's KeyIndexParam: the index of the CA public key (9F22).
package unnamed;

public class KeyIndexParam extends TlvValue {
}
