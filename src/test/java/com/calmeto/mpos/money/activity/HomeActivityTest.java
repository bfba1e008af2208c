/*
 * Logs a merchant in through the real login screen and checks Home. Each bottom tab must add a
 * fragment tagged with its class's simple name and set the title, the wallet tab must show the
 * settlement account, and the drawer toggle must reveal the merchant view. loggedInHome registers
 * the merchant on the back end before filling the login form, so the server knows the phone and
 * password when the button is tapped. Each test calls it once and gets its own HomeActivity.
 */
package com.calmeto.mpos.money.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountFragment;
import unnamed.FinanceFragment;
import unnamed.HomeFragment;
import unnamed.LoanFragment;

/** Home after a login: the four tabs and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        AppRun.startBackEnd();
    }

    private HomeActivity loggedInHome() throws Exception {
        stubs.server.State.User merchant = stubs.server.StandInServer.get().state().newUser("13800000002",
                com.calmeto.mpos.money.util.Md5Util.MD5("pass123"));
        // The wallet later shows this card number and bank, so the assertions below depend on
        // them.
        merchant.bankCardNo = "6222600260001072444"; // the settlement card of its real-name check
        merchant.bankCode = "中国银行";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_login_usrnm)).setText("13800000002");
        ((TextView) login.findViewById(R.id.et_login_pwd)).setText("pass123");
        login.findViewById(R.id.btn_login).performClick();
        // Home is the screen the login starts next, opened here as a running activity.
        return AppRun.open(AppRun.nextStarted(login));
    }

    @Test
    public void tabsSwitchTheirFragmentsAndTheWalletShowsTheSettlementAccount() throws Exception {
        HomeActivity home = loggedInHome();
        TextView title = (TextView) home.findViewById(R.id.home_title);
        // The three arrays are parallel, so tab i must show fragments[i] and titles[i]; the home
        // tab comes last and ends back on the starting tab.
        int[] tabs = { R.id.drawer_content_bottom_layout_loan, R.id.drawer_content_bottom_layout_finance,
                R.id.drawer_content_bottom_layout_account, R.id.drawer_content_bottom_layout_home };
        Class<?>[] fragments = { LoanFragment.class, FinanceFragment.class, AccountFragment.class, HomeFragment.class };
        String[] titles = { "贷款", "理财", "钱包", "易钱包" };
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // Fragment transactions are committed asynchronously, so they are run now and the
            // lookup can find the fragment straight after the click.
            home.getSupportFragmentManager().executePendingTransactions();
            assertNotNull(home.getSupportFragmentManager().findFragmentByTag(fragments[i].getSimpleName()));
            assertEquals(titles[i], title.getText().toString());
        }
        home.findViewById(R.id.drawer_content_bottom_layout_account).performClick(); // the wallet shows the settlement account
        home.getSupportFragmentManager().executePendingTransactions();
        TextView bank = (TextView) home.findViewById(R.id.tv_acc_settle_bank);
        // The account fragment fetches the settlement account from the back end, so the bank name
        // fills in later.
        assertTrue(AppRun.waitFor(() -> bank.getText().length() > 0));
        assertEquals("中国银行", bank.getText().toString());
        // The wallet shows the first six and last four digits with six stars between them, while
        // the withdrawal screen uses four stars.
        assertEquals("622260******2444", ((TextView) home.findViewById(R.id.tv_acc_settle_acc)).getText().toString());
    }

    @Test
    public void toggleOpensTheDrawer() throws Exception {
        HomeActivity home = loggedInHome();
        View merchant = home.findViewById(R.id.frag_drawer_merchant_id);
        // The drawer starts closed, so its merchant view is not shown.
        assertFalse(merchant.isShown());
        home.findViewById(R.id.drawer_content_top_toggle).performClick();
        assertTrue(merchant.isShown());
    }
}
