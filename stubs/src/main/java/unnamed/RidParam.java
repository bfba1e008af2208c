// Stand-in for the reader SDK's RidParam: the RID of the CA public key (9F06).
package unnamed;

public class RidParam extends TlvValue {
}
