package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.LoginBean;
import com.calmeto.mpos.money.util.Md5Util;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Register, then log in, through the app's tasks and HttpUtil, against the in-process stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.start(0)));
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Collects the result that a task hands to its callback on the main thread. */
    static class Result implements TaskCallback {
        BaseEntity entity;

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(BaseEntity result) {
            entity = result;
        }

        BaseEntity await() throws InterruptedException {
            for (int i = 0; i < 500 && entity == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return entity;
        }
    }

    @Test
    public void registeredUserLogsInAndWrongPasswordIsRefused() throws Exception {
        String phone = "13912345678";
        Result code = new Result();
        new MobileCodeTask(code).requestMobileCode(phone);
        assertTrue(code.await().isSuccess());

        Result reg = new Result();
        String sms = StandInServer.get().state().codes.get(phone);
        new RegisterTask(reg).regist(phone, Md5Util.MD5("abc123"), sms);
        assertTrue(reg.await().getMsg(), reg.entity.isSuccess());

        Result login = new Result();
        new LoginTask(login).login(Md5Util.MD5("abc123"), phone, "1.0", "15", "imei");
        BaseEntity ok = login.await();
        assertTrue(ok.getMsg(), ok.isSuccess());
        LoginBean bean = new JsonParser().fromJson(ok.getData(), LoginBean.class);
        assertEquals(StandInServer.get().state().users.get(phone).merchId, bean.getMerchId());
        assertEquals("P01", bean.getProducts().get(0).getProductType());

        Result wrong = new Result();
        new LoginTask(wrong).login(Md5Util.MD5("abc124"), phone, "1.0", "15", "imei");
        BaseEntity refused = wrong.await();
        assertFalse(refused.isSuccess());
        assertEquals("001", refused.getCode());
        assertEquals("用户名或密码错误", refused.getMsg());
    }
}
