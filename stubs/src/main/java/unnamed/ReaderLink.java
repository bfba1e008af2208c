// Stand-in part of the reader SDK: the commands that DeviceManager, CardReaderCore and SwiperController share, in
// the byte formats their drivers write, run against the reader they are connected to (stubs.reader.StandInReader).
// Without a reader a command has no answer (null).
// - Parameters: saved as [2-byte length][count], then per item [tag][2-byte length][value]; read with [2-byte
//   count][tag...] and answered [count], then the items asked for in that order (a slot never saved is empty).
// - Records: [2-byte length][1 add, 2 read, 3 delete][2-byte length][8-byte key][data]; reading or deleting a
//   record that is not there is refused.
// - EMV tables (0 CA public keys, 1 AIDs): one record a slot; writing slot 0 first empties the table.
// - The card: with none presented the wait times out (0x0E); a chip card needs an AID in the reader (the record of
//   the lowest slot) and answers with the chip's data; the account is reported as the digits of the card number.
package unnamed;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import stubs.reader.Card;
import stubs.reader.StandInReader;

final class ReaderLink {

    static final int OK = 0, REFUSED = 0x01, TIMEOUT = 0x0E;

    StandInReader reader;

    private CommandResult answer(boolean ok) {
        return reader == null ? null : new CommandResult(ok ? OK : REFUSED);
    }

    /** Commands answer at once, so nothing waits to be cancelled. */
    CommandResult cancel() {
        return answer(true);
    }

    CommandResult saveParameters(byte[] req) {
        if (reader == null) {
            return null;
        }
        int at = 3;
        for (int i = 0; i < (req[2] & 0xFF); i++) {
            int len = (req[at + 1] & 0xFF) * 256 + (req[at + 2] & 0xFF);
            reader.memory.put(String.format("param/%02X", req[at]), Arrays.copyOfRange(req, at + 3, at + 3 + len));
            at += 3 + len;
        }
        return answer(true);
    }

    CommandResult readParameters(byte[] req) {
        CommandResult r = answer(true);
        if (r != null) {
            int n = (req[0] & 0xFF) * 256 + (req[1] & 0xFF);
            StringBuilder out = new StringBuilder(String.format("%02X", n));
            for (int i = 0; i < n; i++) {
                byte[] v = reader.memory.get(String.format("param/%02X", req[2 + i]));
                v = v == null ? new byte[0] : v;
                out.append(String.format("%02X%04X", req[2 + i], v.length)).append(HexUtil.bytesToHex(v));
            }
            r.parameterData = r.paramData = HexUtil.hexToBytes(out.toString());
        }
        return r;
    }

    CommandResult store(byte[] req) {
        if (reader == null) {
            return null;
        }
        String key = "record/" + HexUtil.bytesToHex(req, 5, 8);
        if (req[2] == 1) {
            reader.memory.put(key, Arrays.copyOfRange(req, 13, req.length));
            return answer(true);
        }
        byte[] v = req[2] == 2 ? reader.memory.get(key) : req[2] == 3 ? reader.memory.remove(key) : null;
        CommandResult r = answer(v != null);
        if (req[2] == 2) {
            r.storeData = r.storeValue = v;
        }
        return r;
    }

    CommandResult initStore() {
        if (reader != null) {
            reader.memory.keySet().removeIf(k -> k.startsWith("record/"));
        }
        return answer(true);
    }

    CommandResult saveEmv(int table, int slot, byte[] data) {
        if (reader != null) {
            if (slot == 0) {
                reader.memory.keySet().removeIf(k -> k.startsWith("emv" + table + "/"));
            }
            reader.memory.put(String.format("emv%d/%04d", table, slot), data);
        }
        return answer(true);
    }

    CommandResult time() {
        CommandResult r = answer(true);
        if (r != null) {
            r.deviceTime = r.terminalTime = HexUtil.hexToBytes(new SimpleDateFormat("yyyyMMddHHmmss").format(reader.now()));
        }
        return r;
    }

    CommandResult setTime(Date date) {
        if (reader != null) {
            reader.setNow(date);
        }
        return answer(true);
    }

    CommandResult serial() {
        CommandResult r = answer(true);
        if (r != null) {
            r.deviceSn = r.serialNo = HexUtil.hexToBytes(reader.sn);
        }
        return r;
    }

    CommandResult loadMasterKey(byte[] encrypted) {
        return answer(reader != null && reader.loadMasterKey(encrypted, null) != null);
    }

    /** Each key given is the key encrypted under the master key followed by its 4-byte check value. */
    CommandResult loadWorkingKeys(byte[] pin, byte[] mac) {
        return answer(reader != null && (pin != null || mac != null) && (pin == null || reader.loadWorkingKey(true, pin))
                && (mac == null || reader.loadWorkingKey(false, mac)));
    }

    CommandResult mac(byte[] data) {
        byte[] mac = reader == null ? null : reader.mac(data);
        CommandResult r = answer(mac != null);
        if (r != null) {
            r.mac = mac;
        }
        return r;
    }

    /** The second block is the clear PIN block; the answer is it encrypted with the PIN key. */
    CommandResult transPin(byte[] first, byte[] clearBlock) {
        byte[] pin = reader == null ? null : reader.encryptPin(clearBlock);
        CommandResult r = answer(pin != null);
        if (r != null) {
            r.pin = r.pinBlock = r.pinData = r.transPinResult = pin;
        }
        return r;
    }

    CommandResult show(String text) {
        if (reader != null) {
            reader.objects.put("display", text);
        }
        return answer(true);
    }

    /** Reads the card presented; amount in cents, date yyMMdd, type and currency as hex digits (null: 00, 0156). */
    CommandResult readCard(String amount, String date, String type, String currency) {
        if (reader == null) {
            return null;
        }
        String pan = Card.pan(), track2 = Card.track2();
        if (track2 == null || pan == null) {
            return new CommandResult(TIMEOUT);
        }
        String aid = null;
        for (Iterator<Map.Entry<String, byte[]>> i = reader.memory.entrySet().iterator(); aid == null && i.hasNext();) {
            Map.Entry<String, byte[]> e = i.next();
            if (e.getKey().startsWith("emv1/")) {
                aid = TlvParser.parse(HexUtil.bytesToHex(e.getValue(), 1, e.getValue().length - 1)).get("9F06");
            }
        }
        if (Card.isIc() && aid == null) {
            return new CommandResult(REFUSED);
        }
        CommandResult r = new CommandResult(OK);
        r.cardNo = r.encryptedCardNo = r.encCardNo = pan.getBytes(StandardCharsets.US_ASCII);
        String t2 = track2.replace('=', 'D');
        r.track2 = HexUtil.hexToBytes(t2.length() % 2 == 0 ? t2 : t2 + "F");
        if (Card.expiry() != null) {
            r.cardExpiryDate = r.expiryDate = Card.expiry().getBytes(StandardCharsets.US_ASCII);
        }
        if (Card.isIc()) {
            r.cardType = 1;
            if (Card.sequence() != null) {
                r.cardSerial = new byte[] { (byte) Integer.parseInt(Card.sequence()) };
            }
            r.emvData = reader.chipData(aid, String.format("%012d", Long.parseLong(amount)),
                    currency == null ? "0156" : currency, date == null ? new SimpleDateFormat("yyMMdd").format(reader.now()) : date,
                    type == null ? "00" : type);
        }
        return r;
    }

    /** The reader's PIN pad: the typed PIN's encrypted block, 8 bytes FF for none; refused without a PIN key. */
    void enterPin(CommandResult r) {
        byte[] pin = reader.typedPinBlock();
        if (pin == null && !Card.pin().isEmpty()) {
            r.resultCode = r.status = REFUSED;
        } else {
            r.pin = r.pinBlock = r.pinData = pin != null ? pin : HexUtil.hexToBytes("FFFFFFFFFFFFFFFF");
        }
    }

    /** The chip's second issuance: approved when the host answered 00 (cryptogram information 40), else declined (00). */
    CommandResult secondIssuance(String responseCode, byte[] issuerData) {
        CommandResult r = answer(true);
        if (r != null) {
            r.icResult = "00".equals(responseCode) ? 0 : 1;
            r.icResultData = HexUtil.hexToBytes(r.icResult == 0 ? "9F270140" : "9F270100");
        }
        return r;
    }
}
