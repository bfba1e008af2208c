// Stand-in for the reader SDK's HashParam: the hash flag of the CA public key.
package unnamed;

public class HashParam extends TlvValue {
}
