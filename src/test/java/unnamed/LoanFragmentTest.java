package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.activity.HomeActivity;
import com.calmeto.mpos.money.activity.LoanSuccessActivity;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.util.Md5Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/** The Loan tab: the form filled from the merchant's data (queried once, then cached), a refused amount, and an application that reaches its success screen. */
@RunWith(RobolectricTestRunner.class)
public class LoanFragmentTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        // @BeforeClass runs this once, before the first test of the class, which is why the method
        // must be static.
        AppRun.startBackEnd();
    }

    @Test
    public void applyForALoan() throws Exception {
        LoginInfo.getInstance().cleanLoginInfo(); // a fresh process: no login, no cached loan data, a closed drawer
        // The flag is static, so it keeps its value across activities and tests in the same JVM;
        // it is reset here so an earlier run cannot leave the drawer marked open.
        HomeActivity.isDrawerOpen = false;
        // The password goes in through Md5Util.MD5, and the name is set on the returned record;
        // the field checks below expect this name and this phone number.
        StandInServer.get().state().newUser("13800000091", Md5Util.MD5("pass123")).name = "李四";
        AppRun.login("13800000091");
        HomeActivity home = AppRun.open(new Intent(BaseApplication.getInstance(), HomeActivity.class));
        home.findViewById(R.id.drawer_content_bottom_layout_loan).performClick();
        // Commits the fragment transaction that the click queued, so the loan views exist before
        // findViewById looks them up.
        home.getSupportFragmentManager().executePendingTransactions();
        EditText contact = (EditText) home.findViewById(R.id.et_loan_contact);
        EditText phone = (EditText) home.findViewById(R.id.et_loan_contact_num);
        // Polled with waitFor, since the field may fill only after the click has returned; the
        // phone is read once the name is there.
        assertTrue(AppRun.waitFor(() -> "李四".equals(contact.getText().toString())));
        assertEquals("13800000091", phone.getText().toString());

        EditText amount = (EditText) home.findViewById(R.id.et_loan_amount_top7);
        amount.setText("101");
        home.findViewById(R.id.btn_loan_submit).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("输入的贷款金额不符合规则", ((TextView) warning.findViewById(R.id.tv_dialog_hint)).getText().toString());
        // Robolectric's getNextStartedActivity removes the intent it returns, so null here means
        // the refused amount started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Dismissed so the warning does not stay over the form during the second submit.
        warning.dismiss();

        amount.setText("50");
        home.findViewById(R.id.btn_loan_submit).performClick();
        // 50 passes the amount check, so this submit must start an activity.
        Intent next = AppRun.nextStarted(home);
        assertEquals(LoanSuccessActivity.class.getName(), next.getComponent().getClassName());
        LoanSuccessActivity success = AppRun.open(next);
        assertEquals("成功", ((TextView) success.findViewById(R.id.tv_loan_success_msg)).getText().toString());

        // the tab opened again fills the form from the merchant data that the first query cached
        HomeActivity again = AppRun.open(new Intent(BaseApplication.getInstance(), HomeActivity.class));
        again.findViewById(R.id.drawer_content_bottom_layout_loan).performClick();
        again.getSupportFragmentManager().executePendingTransactions();
        // Read without waitFor: unlike the first visit, the name must be there as soon as the
        // click and the pending transaction have run.
        assertEquals("李四", ((EditText) again.findViewById(R.id.et_loan_contact)).getText().toString());
    }
}
