/*
 * Drives the wallet screens against the test server, mostly for user 3. User 4, who has no WeChat
 * binding, covers binding before a withdrawal. Covered are the income and withdrawal record lists,
 * withdrawal requests and their refusals, account records over a period, bank lookup by card
 * number, and saving an Alipay account. Screens are opened with the extras the app passes them and
 * driven through EarnCase's type, click, rows and toast helpers. Results are checked both on
 * screen and in the server's user record.
 */
package com.zennora.wifidemo.earn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.zennora.wifidemo.R;
import com.zennora.wifidemo.activity.AlipaySettingActivity;
import com.zennora.wifidemo.activity.BankManagerActivity;
import com.zennora.wifidemo.activity.NewMainActivity;
import com.zennora.wifidemo.activity.MyAccountsActivity;
import com.zennora.wifidemo.activity.MyWalletActivity;
import com.zennora.wifidemo.activity.WithdrawActivity;
import com.zennora.wifidemo.activity.WithdrawMoneyActivity;
import com.zennora.wifidemo.activity.WithdrawalsActivity;
import com.zennora.wifidemo.activity.WithdrawalsRecordActivity;
import com.zennora.wifidemo.dialog.BindWeixinDialong;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet — balance and income, records, bank cards, withdrawals, WeChat and Alipay. */
public class WalletTest extends EarnCase {

    /**
     * The withdrawal screen takes the balance split across two extras, for example "100" and "00"
     * for 100.00.
     */
    private static Intent balance(String integer, String decimal) {
        return new Intent().putExtra("WithdrawalsInteger", integer).putExtra("WithdrawalsDecimal", decimal);
    }

    /** asks for a withdrawal and waits for the screen's answer: a toast or the WeChat binding dialog */
    private WithdrawalsActivity withdraw(WithdrawalsActivity screen, String cash) throws Exception {
        // Typing happens before the toast count is taken. Any toast the field raises on its own is
        // then already counted, so only a toast caused by the click ends the wait.
        type(screen, R.id.editText_applyWithdrawalsMoney, cash);
        int toasts = ShadowToast.shownToastCount();
        click(screen, R.id.button_applyWithdrawals);
        // The wait also ends when a WeChat binding dialog is the latest dialog, because an unbound
        // user gets that dialog instead of a toast.
        idleUntil(() -> ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() instanceof BindWeixinDialong);
        return screen;
    }

    @Test
    public void walletShowsIncomeAndAWithdrawalTakesTheAmountOffTheBalance() throws Exception {
        // The total shown is built from the two money extras.
        MyWalletActivity wallet = open(MyWalletActivity.class,
                new Intent().putExtra("moneyInteger", "100").putExtra("moneyDecimal", "00"));
        assertEquals("100.00", text(wallet, R.id.textView_totalMoney));
        // The list's adapter must reach three rows. Its first row is an expense of 30.00, and its
        // second a task income.
        AdapterView<?> incomes = rows(wallet, R.id.listView, 2 + 1);
        assertEquals("-30.00", text(row(incomes, 0), R.id.textView_recorder_money));
        assertEquals("完成任务：景区门票App", text(row(incomes, 1), R.id.textView_recorder_description));

        // Withdrawing 40 of 100 leaves 60.00, both on screen and in the server's record.
        WithdrawalsActivity screen = withdraw(open(WithdrawalsActivity.class, balance("100", "00")), "40");
        assertEquals("提现申请已提交", toast());
        assertEquals("60.00", text(screen, R.id.textView_WithdrawalsTotalMoney));
        assertEquals("60.00", user(USER).getString("balance"));

        // The new withdrawal appears first in the records, ahead of the older ones.
        WithdrawalsRecordActivity records = open(WithdrawalsRecordActivity.class, new Intent());
        AdapterView<?> list = rows(records, R.id.listView, 2 + 1);
        assertEquals("-40.00", text(row(list, 0), R.id.textView_recorder_money));
    }

    @Test
    public void withdrawalsBeyondTheBalanceOrBelowThirtyAreRefused() throws Exception {
        WithdrawalsActivity screen = open(WithdrawalsActivity.class, balance("100", "00"));
        // This check runs as the text changes, without a click. Entering 200 against a 100 balance
        // toasts, and the field is reset to the balance.
        type(screen, R.id.editText_applyWithdrawalsMoney, "200");
        assertEquals("提现金额大于您的可提余额！", toast());
        assertEquals("100", text(screen, R.id.editText_applyWithdrawalsMoney));
        type(screen, R.id.editText_applyWithdrawalsMoney, "20");
        // 20 is under the 30 minimum. The toast is read right after the click, with no idling, so
        // this check needs no request.
        click(screen, R.id.button_applyWithdrawals);
        assertEquals("提现金额必须大于等于30元!", toast());

        // The server balance drops to 50 while the screen still holds 100. An amount of 80 then
        // passes the screen's own checks, and the server refuses it, leaving the balance
        // unchanged.
        user(USER).put("balance", "50.00");
        withdraw(screen, "80");
        assertEquals("提取金额大于您的可提余额!", toast());
        assertEquals("50.00", user(USER).getString("balance"));
    }

    @Test
    public void anUnboundUserBindsWeixinBeforeWithdrawing() throws Exception {
        // As user 4, who has no WeChat openid, the withdrawal opens the binding dialog instead of
        // toasting.
        com.zennora.wifidemo.WifiApplication.getInstance().setUserId("4");
        WithdrawalsActivity screen = withdraw(open(WithdrawalsActivity.class, balance("50", "00")), "30");
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindWeixinDialong);
        // Pressing bind asks WeChat for authorization. The answer here is a cancel, which the
        // screen reports in a toast.
        bind.findViewById(R.id.bind_weixin_button).performClick();
        idleUntil(() -> "微信授权已取消".equals(toast()));
        assertEquals("微信授权已取消", toast());

        // what a finished WeChat login hands the screen
        JSONObject info = JSONObject.parseObject("{\"openid\": \"oWX4\", \"nickname\": \"四\", \"sex\": 1, \"province\": \"浙江\","
                + " \"city\": \"杭州\", \"country\": \"中国\", \"headimgurl\": \"\", \"privilege\": \"[]\", \"unionid\": \"u4\"}");
        // The screen's receiver for the WXlogin action takes the user info from the data extra and
        // binds it on the server, which stores the openid for user 4.
        screen.sendBroadcast(new Intent(WithdrawalsActivity.WXlogin).putExtra("data", info.toJSONString()));
        idleUntil(() -> "微信绑定成功".equals(toast()));
        assertEquals("oWX4", user("4").getString("weixinOpenid"));

        // Once bound, withdrawing 30 of 50 goes through and leaves 20.00.
        withdraw(screen, "30");
        assertEquals("提现申请已提交", toast());
        assertEquals("20.00", user("4").getString("balance"));
    }

    @Test
    public void accountRecordsOfAPeriodAndBankNamesByCardNumber() throws Exception {
        NewMainActivity main = open(NewMainActivity.class, new Intent());
        idleUntil(() -> "100.00".equals(text(main, R.id.index_earning_detail_text_view)));
        // The earnings text opens BankManagerActivity. It is rebuilt from the started intent, so
        // it gets the same extras, including the 100.00 balance.
        click(main, R.id.index_earning_detail_text_view);
        BankManagerActivity manager = open(BankManagerActivity.class, started(main, BankManagerActivity.class));
        assertEquals("100.00", text(manager, R.id.bank_blance));
        // Submitting before both dates are chosen only toasts.
        click(manager, R.id.mybank_submit);
        assertEquals("请选择开始日期或者结束日期!", toast());
        // Each date button opens a popup. Pressing its set button without changing anything keeps
        // the initial day, so begain and end come out equal.
        click(manager, R.id.bank_manager_start_date);
        PopupWindow start = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        start.getContentView().findViewById(R.id.set).performClick();
        click(manager, R.id.bank_manager_end_date);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.set).performClick();
        click(manager, R.id.mybank_submit);
        Intent today = started(manager, MyAccountsActivity.class);
        assertEquals(today.getStringExtra("begain"), today.getStringExtra("end"));

        // A one-month period with cashType 4 lists a single row: an expense of 30.00.
        Intent may = new Intent().putExtra("begain", "2024-5-1").putExtra("end", "2024-5-31").putExtra("cashType", 4);
        MyAccountsActivity accounts = open(MyAccountsActivity.class, may);
        AdapterView<?> list = rows(accounts, R.id.bankcontent_view, 1);
        assertEquals("30.00", text(row(list, 0), R.id.cashitem_money));
        assertEquals("支出", text(row(list, 0), R.id.cashitem_type));

        WithdrawActivity card = open(WithdrawActivity.class, new Intent());
        // The bank name is looked up from the typed card number. A number with no matching bank
        // gives a toast instead.
        type(card, R.id.wd_carnumber, "6222020000000000000");
        idleUntil(() -> "中国工商银行".equals(text(card, R.id.wd_carname)));
        assertEquals("中国工商银行", text(card, R.id.wd_carname));
        type(card, R.id.wd_carnumber, "9999990000000000000");
        idleUntil(() -> "无该卡号对应的银行，请核对后再输入！".equals(toast()));

        // Opened with no extras, the screen's get button reports a parameter error.
        WithdrawMoneyActivity money = open(WithdrawMoneyActivity.class, new Intent());
        click(money, R.id.wdmoney_getbtn);
        idleUntil(() -> "参数传递错误！".equals(toast()));
        assertEquals("参数传递错误！", toast());
    }

    @Test
    public void alipayAccountIsSaved() throws Exception {
        // The empty extras leave both fields blank, so the first save only toasts.
        AlipaySettingActivity alipay = open(AlipaySettingActivity.class,
                new Intent().putExtra("alipayId", "").putExtra("alipayUser", ""));
        click(alipay, R.id.alipay_setting_button);
        assertEquals("请填写完整的支付宝信息", toast());
        type(alipay, R.id.alipay_setting_account_id, "earn@example.com");
        type(alipay, R.id.alipay_setting_account_user, "赚钱用户");
        click(alipay, R.id.alipay_setting_button);
        // A successful save finishes the screen and stores the account id on the user's record.
        idleUntil(() -> alipay.isFinishing());
        assertEquals("支付宝信息更新成功", toast());
        assertEquals("earn@example.com", user(USER).getString("zhiFuBaoId"));
    }
}
