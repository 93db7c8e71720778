/*
 * Robolectric tests that drive the app's real activities against a Backend started before each
 * test, covering the consent dialog, SMS-code login, the promo screen, lead submission, the home
 * articles and FlowRadioGroup. Each test clicks views, idles the main looper so the effects are
 * applied, and uses next to build the screen that an intent just started. The tests see app state
 * through the "MyPrefsFile" preferences, through the static Constants fields and through what the
 * backend recorded. Work that finishes later, such as requests and their answers, is polled with
 * await instead of being asserted at once.
 */
package com.elriza.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import backend.Backend;

import com.blankj.utilcode.util.SPUtils;
import com.elriza.legal.activity.ArticleContentActivity;
import com.elriza.legal.activity.LoginActivity;
import com.elriza.legal.activity.MainActivity;
import com.elriza.legal.activity.MainSecondActivity;
import com.elriza.legal.activity.RuleActivity;
import com.elriza.legal.utils.Constants;
import com.elriza.legal.widget.FlowRadioGroup;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Backend backend;

    @Before
    public void setUp() throws IOException {
        // The tests later read what this backend received through its codes, leads and events
        // fields, and compare against its windowMinutes and wechatUrl.
        backend = Backend.start();
        // true makes SPUtils commit synchronously, so the cleared preferences are in place before
        // any activity reads them.
        prefs().clear(true);
        // intervalTime is static, so without this reset it would keep the value a previous test's
        // login put there.
        Constants.intervalTime = 0;
    }

    @Test
    public void agreeStoresDeviceIdAndSendsActivation() throws Exception {
        agree();
        assertFalse(prefs().getString("OAID").isEmpty());
        assertEquals("com.elriza.yqmssa", prefs().getString("pkgName"));
        // The ACTIVATION event arrives some time after agreeing, so it is polled for instead of
        // being checked at once.
        await(() -> sent("ACTIVATION") == 1);
        start(LoginActivity.class);
        // The shown-dialog list still holds the consent dialog from the first start, so a count of
        // one means the second start showed no new dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void consentLinkOpensRulePage() {
        LoginActivity login = start(LoginActivity.class);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        Spanned text = (Spanned) message.getText();
        int at = text.toString().indexOf("《隐私政策》");
        // Finds the clickable span over the first character of the privacy link and invokes it
        // directly, as a tap on that text would.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(message);
        RuleActivity rule = next(login, RuleActivity.class);
        assertEquals("隐私政策", rule.getSupportActionBar().getTitle());
        // The expected prefix is the same as Api's default HOST.
        assertEquals("http://app.example/getPrivacyAgreementUrl.html",
                shadowOf(rule.<WebView>findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void loginLinkShowsAgreementAndBackCloses() throws IOException {
        LoginActivity login = start(LoginActivity.class);
        click(login.findViewById(R.id.tv_user_protocol));
        ArticleContentActivity article = next(login, ArticleContentActivity.class);
        assertEquals("用户协议", article.getSupportActionBar().getTitle());
        assertEquals(raw(R.raw.user_agree_text), content(article));
        ViewGroup toolbar = article.findViewById(R.id.article_toolbar);
        // The navigation button is found by its type, since every ImageButton child of the toolbar
        // is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                click(toolbar.getChildAt(i));
            }
        }
        assertTrue(article.isFinishing());
    }

    @Test
    public void codeRequestReachesBackendAndCountsDown() throws Exception {
        LoginActivity login = agree();
        fill(login, "", "13800000004", "");
        TextView button = login.findViewById(R.id.btn_code);
        click(button);
        // A stored code for this number shows that the request reached the backend.
        await(() -> backend.codes.containsKey("13800000004"));
        assertFalse(button.isEnabled());
        assertEquals("60s", button.getText().toString());
        // Advancing the looper clock 61 seconds lets the 60-second countdown run out, after which
        // the button must be enabled again with its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void loginRegistersAndOpensPromo() throws Exception {
        LoginActivity login = agree();
        fill(login, "张三", "13800000005", "0");
        click(login.findViewById(R.id.btn_login));
        // Code "0" must be refused with a toast before the real login further down.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("验证码错误", toast());

        login(login, "13800000005");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().getString("accessToken").isEmpty());
        // REGISTER and the interval window both arrive after the login has finished, so they are
        // polled together.
        await(() -> sent("REGISTER") == 1 && Constants.intervalTime == backend.windowMinutes);
        // add_id in prefs is the key of the lead the backend stored; its contactName must be the
        // name that was typed.
        assertEquals("张三", backend.leads.get(prefs().getLong("add_id")).getString("contactName"));
        assertEquals(backend.wechatUrl, prefs().getString("commpanyWechatUrl"));
    }

    @Test
    public void loggedInRestartGoesHome() {
        agree();
        // Setting isLoggedIn by hand skips the login flow, so LoginActivity must finish at once
        // and open the home screen.
        prefs().put("isLoggedIn", true);
        LoginActivity again = start(LoginActivity.class);
        assertTrue(again.isFinishing());
        assertEquals(MainSecondActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promoPlaysVideoLoadsImagesAndCloses() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        SimpleExoPlayer player = main.<PlayerView>findViewById(R.id.playerView).getPlayer();
        // setup has already run create, start and resume, so the player must be prepared and set
        // to play.
        assertEquals(SimpleExoPlayer.STATE_READY, player.getPlaybackState());
        assertTrue(player.getPlayWhenReady());
        // After a full stop-and-return cycle, the player object fetched before it must be ready
        // again.
        screen.pause().stop().restart().resume();
        assertEquals(SimpleExoPlayer.STATE_READY, player.getPlaybackState());
        // The promo images load later than the layout, so the test waits for a drawable.
        await(() -> main.<ImageView>findViewById(R.id.ic_main6).getDrawable() != null);
        click(main.findViewById(R.id.iv_close));
        assertTrue(main.isFinishing());
        next(main, MainSecondActivity.class);
    }

    @Test
    public void submitOpensWeChatAndUpdatesLeadOnlyInsideWindow() throws Exception {
        login(agree(), "13800000008");
        await(() -> prefs().getLong("add_id") > 0 && Constants.intervalTime == backend.windowMinutes);
        MainActivity main = start(MainActivity.class);
        View panel = main.findViewById(R.id.panel);
        // Confirm opens the panel and a tap on the background hides it again as INVISIBLE.
        click(main.findViewById(R.id.btn_confirm));
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(main.findViewById(R.id.bg));
        assertEquals(View.INVISIBLE, panel.getVisibility());

        View submit = main.findViewById(R.id.btn_submit);
        choose(main, R.id.radioGroup, 0);
        // With only the first group answered, submit stays disabled; both groups are needed.
        assertFalse(submit.isEnabled());
        choose(main, R.id.radioGroup2, 3);
        click(submit);
        assertEquals("weixin", shadowOf(main).getNextStartedActivity().getData().getScheme());
        await(() -> sent("SUBMIT") == 1 && demand() != null);
        // First-group choice 0 and second-group choice 3 must produce exactly this demand text on
        // the lead.
        assertEquals("债务类型：信用卡;\n总预期金额：30万以上", demand());

        // Moving loginTime back puts the present outside the window; with windowMinutes of 30, for
        // example, the shift is 31 × 60,000 = 1,860,000 ms.
        Constants.loginTime -= (backend.windowMinutes + 1) * 60_000L;
        choose(main, R.id.radioGroup, 1);
        click(submit);
        // The second SUBMIT event is still sent, and the 300 ms pause gives any late edit time to
        // land before the check.
        await(() -> sent("SUBMIT") == 2);
        Thread.sleep(300);
        // The lead must still hold the first choice, showing that it was not edited outside the
        // window.
        assertTrue(demand().contains("信用卡"));
    }

    @Test
    public void secondConfirmOpensWeChatServiceLink() throws Exception {
        login(agree(), "13800000009");
        // The WeChat service link is saved after login, so the test waits for it before opening
        // the screen.
        await(() -> !prefs().getString("commpanyWechatUrl").isEmpty());
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.btn_confirm2));
        // The expected link is the profile path plus the URL-encoded service address with
        // customer_channel=AOS appended.
        assertEquals("weixin://biz/ww/profile/" + URLEncoder.encode(backend.wechatUrl + "?customer_channel=AOS", "UTF-8"),
                shadowOf(main).getNextStartedActivity().getDataString());

        // From here Robolectric makes starting an activity that no app handles fail, so the weixin
        // intent fails and the app must show its toast.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main.findViewById(R.id.btn_confirm2));
        assertEquals("微信应用未安装或无法跳转", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeArticleOpensItsText() throws IOException {
        MainSecondActivity home = start(MainSecondActivity.class);
        click(home.findViewById(R.id.tv_article4));
        ArticleContentActivity article = next(home, ArticleContentActivity.class);
        assertEquals(home.getString(R.string.article4), article.getSupportActionBar().getTitle());
        // The fourth link must show its string-resource title and the text of raw resource
        // article_item4.
        assertEquals(raw(R.raw.article_item4), content(article));
    }

    @Test
    public void loginFormRefusesIncompleteInput() {
        LoginActivity login = start(LoginActivity.class);
        View code = login.findViewById(R.id.btn_code);
        View button = login.findViewById(R.id.btn_login);
        fill(login, "", "1380000", "");
        // Consent is switched off after fill, so each rule is met in turn as the fields below are
        // filled: the code button checks phone then consent, and login checks name, phone, code
        // and then consent.
        login.<CheckBox>findViewById(R.id.cb_protocol).setChecked(false);
        assertToast(code, "请输入正确的手机号码");
        assertToast(button, "请输入姓名");
        login.<EditText>findViewById(R.id.edit_name).setText("王五");
        assertToast(button, "请输入正确的手机号码");
        login.<EditText>findViewById(R.id.edit_phone).setText("13800000010");
        assertToast(code, "请阅读并同意《用户协议》和《隐私协议》");
        assertToast(button, "请输入验证码");
        login.<EditText>findViewById(R.id.edit_code).setText("123456");
        assertToast(button, "请阅读并同意《用户协议》和《隐私协议》");
        // An enabled code button shows that no countdown ever started.
        assertTrue(code.isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void flowRadioGroupKeepsOneChoiceAndWrapsRows() {
        FlowRadioGroup group = new FlowRadioGroup(RuntimeEnvironment.getApplication(), null);
        List<String> seen = new ArrayList<>();
        group.setOnCheckedChangeListener((FlowRadioGroup g, int id) -> seen.add(g.getCheckedRadioButtonText()));
        for (int i = 0; i < 3; i++) {
            RadioButton button = new RadioButton(RuntimeEnvironment.getApplication());
            button.setText("choice" + i);
            group.addView(button, new RadioGroup.LayoutParams(100, 40));
        }
        assertNull(group.getCheckedRadioButtonText());
        group.getChildAt(0).performClick();
        group.getChildAt(2).performClick();
        assertFalse(((RadioButton) group.getChildAt(0)).isChecked());
        // Checking button 2 silently unchecks button 0, and the listener fires once for each new
        // check.
        assertEquals(List.of("choice0", "choice2"), seen);

        // Width 250 and three 100×40 buttons: button 1 sits at x 100, and button 2, which would
        // end at 300 > 250, wraps to x 0, y 40, giving a height of 40 + 40 = 80.
        group.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        group.layout(0, 0, 250, group.getMeasuredHeight());
        assertEquals(100, group.getChildAt(1).getLeft());
        assertEquals(0, group.getChildAt(2).getLeft());
        assertEquals(40, group.getChildAt(2).getTop());
        assertEquals(80, group.getMeasuredHeight());
    }

    /**
     * Starts LoginActivity and taps the consent dialog's positive button.
     */
    private LoginActivity agree() {
        LoginActivity login = start(LoginActivity.class);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        return login;
    }

    /**
     * Requests a code, copies the code the backend issued for this phone into the form, logs in
     * and waits until LoginActivity finishes.
     */
    private void login(LoginActivity login, String phone) throws Exception {
        fill(login, "张三", phone, "");
        click(login.findViewById(R.id.btn_code));
        await(() -> backend.codes.containsKey(phone));
        login.<EditText>findViewById(R.id.edit_code).setText(backend.codes.get(phone));
        click(login.findViewById(R.id.btn_login));
        await(login::isFinishing);
    }

    private static void fill(LoginActivity login, String name, String phone, String code) {
        login.<EditText>findViewById(R.id.edit_name).setText(name);
        login.<EditText>findViewById(R.id.edit_phone).setText(phone);
        login.<EditText>findViewById(R.id.edit_code).setText(code);
        // The consent box is always checked, so callers that test refusal must clear it
        // afterwards.
        login.<CheckBox>findViewById(R.id.cb_protocol).setChecked(true);
    }

    private static void choose(MainActivity main, int group, int index) {
        click(main.<ViewGroup>findViewById(group).getChildAt(index));
    }

    private String demand() {
        // Null until the lead has a userDemand field.
        return backend.leads.get(prefs().getLong("add_id")).optString("userDemand", null);
    }

    /** How many events of a type the backend accepted from this install. */
    private long sent(String type) throws Exception {
        String oaid = prefs().getString("OAID");
        long count = 0;
        for (JSONObject event : backend.events) {
            if (event.getString("event").equals(type) && event.getString("equipmentCode").equals(oaid)) {
                count++;
            }
        }
        return count;
    }

    private static <T extends Activity> T start(Class<T> type) {
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * Asserts where the last started intent goes, then builds that activity from the same intent
     * so it receives the extras.
     */
    private static <T extends Activity> T next(AppCompatActivity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertToast(View button, String expected) {
        click(button);
        assertEquals(expected, toast());
    }

    private static String toast() {
        // Reads the text from the message view of the latest toast.
        return ShadowToast.getLatestToast().getView().<TextView>findViewById(android.R.id.message).getText().toString();
    }

    private static String content(Activity article) {
        return article.<TextView>findViewById(R.id.tv_content_detail).getText().toString();
    }

    private static String raw(int id) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
            // The whole raw resource is decoded as UTF-8 so it can be compared with the text
            // shown.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static SPUtils prefs() {
        return SPUtils.getInstance("MyPrefsFile");
    }

    private static void click(View view) {
        view.performClick();
        // Idling runs the work the click posted to the main thread, so its effects can be checked
        // right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the check passes, for at most five seconds. */
    private static void await(Callable<Boolean> check) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!check.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep lets background work progress; the idle then runs whatever it posted to
            // the main thread.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
