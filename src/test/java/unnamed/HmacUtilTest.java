/*
 * Checks the signing helpers against the JDK's HmacMD5. One test covers HmacUtil.hmacDigest on a
 * plain string. The other covers a request task's getParaWithMac, which signs the message's fields
 * and stores the result under "mac".
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.calmeto.mpos.money.bean.BaseEntity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HmacUtilTest {

    /**
     * Reference digest: HmacMD5 over the UTF-8 bytes, written as two lowercase hex digits per
     * byte.
     */
    private static String hmacMd5(byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @Test
    public void hmacDigestIsHmacMd5() throws Exception {
        // The non-ASCII name makes the digest depend on encoding the text as UTF-8.
        String text = "appId=MPOS&cmd=LOGIN&usrNm=张三";
        // The result is lowercased so the check does not depend on the case of the hex digits
        // hmacDigest returns.
        assertEquals(hmacMd5("k3y".getBytes(StandardCharsets.UTF_8), text),
                HmacUtil.hmacDigest(text, "k3y", "utf-8").toLowerCase());
    }

    @Test
    public void getParaWithMacSignsSortedFieldsWithoutMac() throws Exception {
        BaseRequestTask task = new BaseRequestTask(new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(BaseEntity result) {
            }
        }) {
            @Override
            protected String getCmd() {
                return "LOGIN";
            }
        };
        RequestMessage msg = new RequestMessage().put("usrNm", "13900000000").put("cmd", "LOGIN")
                .put("appId", "MPOS").put("imei", "");
        // The expected text lists the fields in key order, joined by &. It keeps the empty imei
        // and leaves out mac itself.
        task.getParaWithMac(msg);
        // the tasks sign with an empty key; HMAC pads keys with zeros, so one zero byte is the same key
        assertEquals(hmacMd5(new byte[1], "appId=MPOS&cmd=LOGIN&imei=&usrNm=13900000000"), msg.get("mac"));
    }
}
