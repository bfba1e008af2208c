// Stand-in for the reader SDK's CaPublicKeyParam: the CA public key that DeviceManager.readCard names for the chip
// (RID, index, expiry, hash flag).
package unnamed;

public class CaPublicKeyParam {

    RidParam rid;
    KeyIndexParam index;
    ExpiryDateParam expiryDate;
    HashParam hashFlag;

    public void setRid(RidParam rid) {
        this.rid = rid;
    }

    public void setIndex(KeyIndexParam index) {
        this.index = index;
    }

    public void setExpiryDate(ExpiryDateParam expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setHashFlag(HashParam hashFlag) {
        this.hashFlag = hashFlag;
    }
}
