/*
 * Runs a phone-number and SMS-code login screen that also handles the first-run agreement dialog
 * and device event reporting. onCreate always requests the policy dialog, then either forwards an
 * already logged-in user or inflates the form. Agreeing in the dialog calls rule(true), which
 * fetches the OAID, stores it with the package name and sends an ACTIVATION event. A successful
 * login stores the token and profile and picks the next screen. It then sends a REGISTER event
 * that reads phone, OAID and package name back from the "MyPrefsFile" preferences. Those keys are
 * the state shared between the callbacks, so they must be written before the methods that read
 * them run.
 */
package com.elriza.legal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.db.policylib.Policy;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;
import com.elriza.legal.R;
import com.elriza.legal.http.Api;
import com.elriza.legal.utils.CommonUtil;
import com.elriza.legal.utils.Constants;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.bugly.crashreport.CrashReport;
import com.xuexiang.xui.utils.CountDownButtonHelper;
import com.xuexiang.xui.widget.alpha.XUIAlphaTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements Policy.RuleListener {

    @BindView(R.id.edit_name)
    EditText editName;
    @BindView(R.id.edit_phone)
    EditText editPhone;
    @BindView(R.id.edit_code)
    EditText editCode;
    @BindView(R.id.btn_code)
    Button btnCode;
    @BindView(R.id.cb_protocol)
    CheckBox cbProtocol;
    @BindView(R.id.tv_user_protocol)
    XUIAlphaTextView tv_user_protocol;
    @BindView(R.id.tv_privacy_protocol)
    XUIAlphaTextView tv_privacy_protocol;
    @BindView(R.id.btn_login)
    Button btnLogin;
    /**
     * Created in initView and recycled in onDestroy; it drives the countdown on the send-code
     * button.
     */
    private CountDownButtonHelper mCountDownHelper;
    /**
     * Mirrors the agreement checkbox; both the send-code and login branches refuse to continue
     * while it is false.
     */
    private boolean isChecked = false;
    /**
     * Body text of the agreement dialog shown by initRule.
     */
    private String text = "我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必阅读《用户协议》和《隐私政策》内的所有条款。";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any layout is set, so a logged-in user never inflates the login form.
        boolean isLoggedIn = SPUtils.getInstance("MyPrefsFile").getBoolean("isLoggedIn");
        Log.d("TAG", "onCreate: "+isLoggedIn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE); // 纯白背景
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Runs in both branches, so the agreement dialog is requested even when the user is
        // redirected straight on.
        initRule();
        if (isLoggedIn) {
            Intent intent = new Intent(LoginActivity.this, MainSecondActivity.class);
            startActivity(intent);
            finish(); // 关闭当前 LoginActivity
        } else {
            setContentView(R.layout.activity_login);
            // Binding must follow setContentView so the annotated views exist; initView then uses
            // btnCode and cbProtocol.
            ButterKnife.bind(this);
            initView();
        }
    }

    /**
     * Reports first-run activation. The sign is CommonUtil.md5Encrypt over oaid + "ACTIVATION" +
     * timestamp. For example, oaid "abc" at 1000 gives "abcACTIVATION1000". The same timestamp
     * goes into the body next to the sign. Phone is empty because no user exists yet, and the
     * response is only logged.
     */
    private void sendEventActivation(String oaid,String packageName){
        String event = "ACTIVATION";
        long timeStamp = System.currentTimeMillis();
        String message = oaid+event+timeStamp;
        String sign = CommonUtil.md5Encrypt(message);
        Map<String,Object> infoMap = new HashMap<>();
        infoMap.put("phone","");
        infoMap.put("userEquipmentType",1);
        infoMap.put("packageName",packageName);
        infoMap.put("equipmentCode",oaid);
        infoMap.put("sign",sign);
        infoMap.put("timeStamp",timeStamp);
        infoMap.put("event","ACTIVATION");

        Log.d("TAG", "sendEventActivation: "+infoMap.toString());
        JSONObject requestJson = new JSONObject(infoMap);
        OkGo.<String>post(Api.eventUser)
                .upJson(requestJson)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d("TAG", "onSuccess 激活: "+response.body().toString());
                    }
                });
    }
    /**
     * Same request shape as sendEventActivation, but every value comes from preferences written
     * earlier. The signed message is phone + OAID + "REGISTER" + timestamp, so "p", "o" and 1000
     * give "poREGISTER1000". The caller must store "phone" first.
     */
    private void sendEventRegister(){
        long timeStamp = System.currentTimeMillis();
        String phone = SPUtils.getInstance("MyPrefsFile").getString("phone");
        String pkgName = SPUtils.getInstance("MyPrefsFile").getString("pkgName");
        String event = "REGISTER";
        String equipmentCode = SPUtils.getInstance("MyPrefsFile").getString("OAID");
        String message = phone+equipmentCode+event+timeStamp;
        String sign = CommonUtil.md5Encrypt(message);
        Map<String,Object> infoMap = new HashMap<>();
        infoMap.put("phone",phone);
        infoMap.put("userEquipmentType",1);
        infoMap.put("packageName",pkgName);
        infoMap.put("equipmentCode",equipmentCode);
        infoMap.put("sign",sign);
        infoMap.put("timeStamp",timeStamp);
        infoMap.put("event","REGISTER");
        Log.d("TAG", "sendEventActivation: "+infoMap.toString());

        JSONObject requestJson = new JSONObject(infoMap);
        OkGo.<String>post(Api.eventUser)
                .upJson(requestJson)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d("TAG", "onSuccess 注册: "+response.body().toString());
                    }
                });
    }
    /**
     * Passes this activity as the listener, so the dialog's answers arrive in rule, oneClick and
     * twoClick.
     */
    private void initRule() {

            Policy.getInstance().showRuleDialog(this, "用户协议与隐私政策", text, R.color.link, this);



    }
    private void initView() {
        // Ties a 60-second countdown to the send-code button; getVerifyCode starts it.
        mCountDownHelper = new CountDownButtonHelper(btnCode, 60);
        // The lambda parameter shadows the field, hence the explicit this.
        cbProtocol.setOnCheckedChangeListener((buttonView, isChecked) -> {
            this.isChecked = isChecked;
        });
    }

    @OnClick({R.id.btn_login, R.id.btn_code,R.id.tv_user_protocol,R.id.tv_privacy_protocol})
    public void onClick(View view) {
        String userName = editName.getText().toString().trim();
        String phone = editPhone.getText().toString().trim();
        String code = editCode.getText().toString().trim();
        switch (view.getId()) {
            case R.id.btn_code:
                // Rejects a phone that is empty or shorter than 11 characters, so "1380000" (7
                // chars) fails; longer input is not rejected here.
                if (phone.trim().equals("")||phone.trim().length()<11) {

                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show("请输入正确的手机号码");

                } else {
                    // The agreement is checked only after the phone passes, and return skips the
                    // request entirely.
                    if (!isChecked) {
                        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show("请阅读并同意《用户协议》和《隐私协议》");
                        return;
                    }
                    getVerifyCode(phone);
                }
                break;
            case R.id.btn_login:
                // Checks run in the order name, phone, code, agreement; the first failure shows
                // its toast and returns without a request.
                if (userName.equals("")) {
                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show("请输入姓名");
                    return;
                } else if (phone.trim().equals("")||phone.trim().length()<11) {
                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show("请输入正确的手机号码");
                    return;
                } else if (code.equals("")) {
                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show("请输入验证码");
                    return;
                }else if (!isChecked) {
                    ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show("请阅读并同意《用户协议》和《隐私协议》");
                    return;
                }
                loginByVerifyCode(userName, phone, code);
                break;
            // These two branches open the article screen with the rawType keys that screen maps to
            // raw resources.
            case R.id.tv_user_protocol:
                Intent intent = new Intent(LoginActivity.this, ArticleContentActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("rawType","user_agree");
                startActivity(intent);
                break;
            case R.id.tv_privacy_protocol:
                Intent intent2 = new Intent(LoginActivity.this, ArticleContentActivity.class);
                intent2.putExtra("title","隐私政策");
                intent2.putExtra("rawType","privacy");
                startActivity(intent2);
                break;

        }

    }
    /**
     * Makes a GET authorized with the stored accessToken, so loginByVerifyCode saves the token
     * before calling this. On code 200 it takes result.value, defaulting to "0" when the key is
     * absent, and parses it into Constants.intervalTime. For example, a value of "30" sets the
     * interval to 30.
     */
    private void detByCode(){
        OkGo.<String>get(Api.detByCode)
                .headers("Authorization","Bearer "+SPUtils.getInstance("MyPrefsFile").getString("accessToken"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {


                        String jsons = response.body().toString();
                        Log.d("TAG", "onBtnSubmitDataToService: 返回 ="+jsons);

                        try {
                            JSONObject jsonObject = new JSONObject(jsons);
                            int code = jsonObject.getInt("code");
                            if(code==200){
                                JSONObject jo = jsonObject.getJSONObject("result");
                                String value=null;
                                boolean has = jo.has("value");
                                Log.d("TAG", "onSuccess: has "+has);
                                if(has){
                                   value = jo.getString("value");
                                }else{
                                    value = "0";
                                }
                                Constants.intervalTime = Integer.parseInt(value);
                                Log.d("TAG", "onBtnSubmitDataToService: 时间 ="+value+"\t "+Constants.intervalTime);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

    //获取验证码
    private void getVerifyCode(String phone) {
        // The phone is appended to the code URL path, and the countdown starts immediately without
        // waiting for the response, which is only logged.
        OkGo.<String>post(Api.codeUrl + phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("---post", "onSuccess code=" + response.body().toString());
                    }
                });
        mCountDownHelper.start();
    }

    //验证码登录
    private void loginByVerifyCode(String userName, String phone, String code) {
        // The body nests device details under extraProperties: {phone, code,
        // extraProperties:{PackageName, EquipmentCode, Type:1}}. PackageName and EquipmentCode are
        // read from keys the OAID callback in rule writes.
        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("PackageName", SPUtils.getInstance("MyPrefsFile").getString("pkgName"));
        infoMap.put("EquipmentCode", SPUtils.getInstance("MyPrefsFile").getString("OAID"));
        infoMap.put("Type", 1);
        Map<String, Object> phoneMap = new HashMap<>();
        phoneMap.put("phone", phone);
        phoneMap.put("code", code);
        phoneMap.put("extraProperties", infoMap);
        JSONObject requestJson = new JSONObject(phoneMap);
        Log.e("---post", "onSuccess login=" + requestJson);
        OkGo.<String>post(Api.loginUrl)
                .upJson(requestJson)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // the response body carries the access token, so it is not logged
                        Log.e("---post", "onSuccess login");
                        String accessToken;
                        JSONObject jsonObject;
                        String jsons = response.body().toString();
                        try {
                            jsonObject = new JSONObject(jsons);
                            // getString also accepts a numeric code, so 200 and "200" both match.
                            // A missing "message" throws before the check and ends in the catch
                            // with no toast.
                            String re = jsonObject.getString("code");
                            String errorMsg = jsonObject.getString("message");
                            if (re.equals("200")) {

                                JSONObject jo = jsonObject.getJSONObject("result");
                                accessToken = jo.getString("accessToken");
                                // Stored before detByCode runs, because that request reads the
                                // token from preferences.
                                SPUtils.getInstance("MyPrefsFile").put("accessToken",accessToken);
                                detByCode();
                                long lastShowTimer = SPUtils.getInstance("MyPrefsFile").getLong("Show_Main1_Timer",0);
                                long currentTime = System.currentTimeMillis();

                                // The threshold is 7*24*60*60*1000 = 604,800,000 ms, which fits in
                                // an int. For example, on first login the stored time is 0, so the
                                // difference is huge and MainActivity opens and the time is saved.
                                // A login two days later opens MainSecondActivity instead.
                                if(currentTime - lastShowTimer > 7*24*60*60*1000){
                                    SPUtils.getInstance("MyPrefsFile").put("Show_Main1_Timer", currentTime);
                                    // Constants.loginTime is set only on the path that opens
                                    // MainActivity.
                                    Constants.loginTime = System.currentTimeMillis();
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }else{
                                    Intent intent = new Intent(LoginActivity.this, MainSecondActivity.class);
                                    startActivity(intent);
                                }
                                sendUserDataToService(userName,phone);
                                // Once this flag is true, later launches skip straight to
                                // MainSecondActivity in onCreate.
                                SPUtils.getInstance("MyPrefsFile").put("isLoggedIn",true);
                                SPUtils.getInstance("MyPrefsFile").put("userName",userName);
                                SPUtils.getInstance("MyPrefsFile").put("phone",phone);
                                // Runs after "phone" is stored so the REGISTER event signs the
                                // phone just entered. finish then takes the login screen off the
                                // back stack.
                                sendEventRegister();
                                finish();
                            } else {
                                ToastUtils.make().setGravity(Gravity.CENTER, 0, 0).show(errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("---post", "onError login=" + response.body());
                    }
                });
    }
    /**
     * Posts contact name, phone and the app name as source. On code 200 it stores result.id as
     * "add_id", and stores commpanyWechatUrl, which stays null when the result lacks that key.
     */
    private void sendUserDataToService(String userName, String phone){
        Map<String, Object> params = new HashMap<>();
        params.put("contactName",userName);
        params.put("contactPhone",phone);
        params.put("source",CommonUtil.getAppName(this));
        JSONObject requestJson = new JSONObject(params);
        OkGo.<String>post(Api.addInformationUrl)
                .upJson(requestJson)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        JSONObject json ;
                        String jsons = response.body().toString();
                        try {
                            json = new JSONObject(jsons);
                            int code = json.getInt("code");
                            if(code == 200){
                                JSONObject jo = json.getJSONObject("result");
                                long id = jo.getLong("id");
                                SPUtils.getInstance("MyPrefsFile").put("add_id",id);
                                Log.e("---post", "onSuccess sendUserDataToService=" + response.body().toString()+"\t "+"id="+id);
                                String commpanyWechatUrl = null;
                                if(jo.has("commpanyWechatUrl")){
                                    commpanyWechatUrl = jo.getString("commpanyWechatUrl");
                                }
                                SPUtils.getInstance("MyPrefsFile").put("commpanyWechatUrl",commpanyWechatUrl);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    protected void onDestroy() {
        // The null check is needed because the logged-in path in onCreate never calls initView, so
        // the helper may not exist.
        if (mCountDownHelper != null) {
            mCountDownHelper.recycle();
        }
        super.onDestroy();
    }

    /**
     * Refusing the agreement ends the process with System.exit(0). Agreeing initializes crash
     * reporting and device identification, then waits for the OAID asynchronously.
     */
    @Override
    public void rule(boolean isAgree) {
        if(isAgree){
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
            DeviceIdentifier.register(getApplication());
            DeviceID.getOAID(LoginActivity.this, new IGetter() {
                @Override
                public void onOAIDGetComplete(String oaid) {
                    Log.d("TAG", "onOAIDGetComplete: " + oaid);
                    String packageName = LoginActivity.this.getApplication().getPackageName();
                    // These two keys feed sendEventRegister and loginByVerifyCode later; if the
                    // OAID lookup fails they are never written here.
                    SPUtils.getInstance("MyPrefsFile").put("OAID", oaid);
                    SPUtils.getInstance("MyPrefsFile").put("pkgName", packageName);
                    sendEventActivation(oaid,packageName);

                }

                @Override
                public void onOAIDGetError(Exception error) {
                    Log.d("TAG", "onOAIDGetComplete onOAIDGetError: " + error);
                }
            });
        }else{
            System.exit(0);

        }

    }


    /**
     * Opens RuleActivity on the user agreement, with privateRule false and that document's URL.
     */
    @Override
    public void oneClick() {
        Intent intent=new Intent(this,RuleActivity.class);
        intent.putExtra("privateRule",false);
        intent.putExtra("url","http://app.example/getUserAgreeUrl.html");
        startActivity(intent);
    }

    /**
     * Opens RuleActivity on the privacy policy, with privateRule true and that document's URL.
     */
    @Override
    public void twoClick() {
        Intent intent=new Intent(this,RuleActivity.class);
        intent.putExtra("privateRule",true);
        intent.putExtra("url","http://app.example/getPrivacyAgreementUrl.html");
        startActivity(intent);
    }
}
