/*
 * Shows a landing screen that plays a bundled video, loads six large images and collects one
 * choice from each of two radio groups. Once both groups have a choice the submit button is
 * enabled. Submitting opens a customer-service deep link, reports a SUBMIT event and, if the login
 * is recent enough, posts the stored contact details with both choices. A pulsing confirm button
 * reveals an overlay panel over a backdrop, and tapping the backdrop hides both. The player is
 * prepared in onCreate, stopped on pause and stop, prepared again on resume when idle, and
 * released on destroy or back.
 */
package com.elriza.legal.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.elriza.legal.BuildConfig;
import com.elriza.legal.R;
import com.elriza.legal.http.Api;
import com.elriza.legal.utils.CommonUtil;
import com.elriza.legal.utils.Constants;
import com.elriza.legal.widget.FlowRadioGroup;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    //播放视频相关
    private PlayerView playerView;
    private SimpleExoPlayer player;
    /**
     * playUri and mediaSource are kept as fields so onResume can prepare the same source again
     * after the player has been stopped.
     */
    private Uri playUri;
    private MediaSource mediaSource;
    private ScrollView scrollView;
    private ImageView bg;
    private FrameLayout panel;
    private Button btnSubmit;
    private Button btn_confirm, btn_confirm2;
    private FlowRadioGroup radioGroup1, radioGroup2;
    private Boolean Touch = false;
    /**
     * checked1 and checked2 stay null until their group reports a change, and refreshButton needs
     * both to be non-null. Their text is also copied into the submitted userDemand.
     */
    private String checked1 = null;
    private String checked2 = null;
    /**
     * Kept so onDestroy can cancel the endlessly repeating pulse animation.
     */
    private AnimatorSet animSet;

    private ImageView iv_close, ic_main1, ic_main2, ic_main3, ic_main4, ic_main5, ic_main6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_first);
        ButterKnife.bind(this);
        //设置系统bar颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置透明效果
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        //状态栏使用深色图标
        View decorView = getWindow().getDecorView();
        // setSystemUiVisibility replaces the whole flag set, so only the light-status-bar flag is
        // active after this call.
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);


        playerView = findViewById(R.id.playerView);
        scrollView = findViewById(R.id.scrollView);

        ic_main1 = findViewById(R.id.ic_main1);
        ic_main2 = findViewById(R.id.ic_main2);
        ic_main3 = findViewById(R.id.ic_main3);
        ic_main4 = findViewById(R.id.ic_main4);
        ic_main5 = findViewById(R.id.ic_main5);
        ic_main6 = findViewById(R.id.ic_main6);

        // override fixes the decode size at 1290 pixels wide, whatever the view size is. Images 02
        // and 05 are decoded one pixel taller than the others.
        Glide.with(this).load(R.drawable.ic_main_01).override(1290, 1206).into(ic_main1);
        Glide.with(this).load(R.drawable.ic_main_02).override(1290, 1207).into(ic_main2);
        Glide.with(this).load(R.drawable.ic_main_03).override(1290, 1206).into(ic_main3);
        Glide.with(this).load(R.drawable.ic_main_04).override(1290, 1206).into(ic_main4);
        Glide.with(this).load(R.drawable.ic_main_05).override(1290, 1207).into(ic_main5);
        Glide.with(this).load(R.drawable.ic_main_06).override(1290, 1206).into(ic_main6);


        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm2 = findViewById(R.id.btn_confirm2);

        iv_close = findViewById(R.id.iv_close);

        // Opening MainSecondActivity and then calling finish removes this screen from the back
        // stack, so Back does not return here.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(MainActivity.this, MainSecondActivity.class);
                startActivity(intent);

                finish();

            }
        });

        // Each axis scales from 1.1 down to 1.0 in 500 ms and then reverses, so one full pulse
        // lasts 1 second. Playing both animators in one set keeps X and Y in step.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(btn_confirm, "scaleX", 1.1f, 1.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(btn_confirm, "scaleY", 1.1f, 1.0f);

        animatorX.setDuration(500);
        animatorX.setRepeatCount(ValueAnimator.INFINITE);
        animatorX.setRepeatMode(ValueAnimator.REVERSE);

        animatorY.setDuration(500);
        animatorY.setRepeatCount(ValueAnimator.INFINITE);
        animatorY.setRepeatMode(ValueAnimator.REVERSE);

        animSet = new AnimatorSet();
        animSet.play(animatorX).with(animatorY);
        animSet.start();


        bg = findViewById(R.id.bg);
        panel = findViewById(R.id.panel);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this::onBtnSubmitDataToService);

        radioGroup1 = findViewById(R.id.radioGroup);
        radioGroup1.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                // Each change overwrites the stored text with the currently checked button's text.
                checked1 = group.getCheckedRadioButtonText();
                refreshButton();
            }
        });
        radioGroup2 = findViewById(R.id.radioGroup2);
        radioGroup2.setOnCheckedChangeListener(new FlowRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
                checked2 = group.getCheckedRadioButtonText();
                refreshButton();
            }
        });

        btn_confirm.setOnClickListener(this::onClickConfirm);
        btn_confirm2.setOnClickListener(this::onClickConfirm2);
        bg.setOnClickListener(this::onClickBg);

        // INVISIBLE keeps the backdrop and panel in the layout while hiding them until
        // onClickConfirm shows them.
        bg.setVisibility(View.INVISIBLE);
        panel.setVisibility(View.INVISIBLE);


        initView();


    }


    private void initView() {
        initializePlayer();
    }

    private void initializePlayer() {
        // Builds the player with the default renderers, track selector and load control, then
        // attaches it to the view before any media is prepared.
        player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(this),
                new DefaultTrackSelector(), new DefaultLoadControl());
        playerView.setPlayer(player);

        // A raw-resource URI lets the DefaultDataSourceFactory used by buildMediaSource read the
        // clip from res/raw. Autoplay is set after prepare, so playback starts as soon as the
        // player is ready.
        playUri = RawResourceDataSource.buildRawResourceUri(R.raw.video);
        //创建媒体资源
        mediaSource = buildMediaSource(playUri);
        //为Timeline对象设置Loader以加载媒体资源
        player.prepare(mediaSource);
        //设置自动播放
        player.setPlayWhenReady(true);

    }

    /**
     * DefaultDataSourceFactory picks a data source from the URI scheme and uses the application id
     * as its user agent. ExtractorMediaSource plays single progressive files.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this,
                BuildConfig.APPLICATION_ID);
        return new ExtractorMediaSource.Factory(dataSourceFactory).
                createMediaSource(uri);
    }


    /**
     * Only enables the button. No branch disables it again or restores the old background, and
     * neither stored choice is ever reset to null.
     */
    private void refreshButton() {
        if (checked1 != null && checked2 != null) {
            Drawable buttonBg = ContextCompat.getDrawable(this, R.drawable.shape_button_enable);
            btnSubmit.setBackground(buttonBg); // 将背景设置给按钮
            btnSubmit.setEnabled(true);
        }
    }

    public void onClickConfirm(View v) {
        bg.setVisibility(View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Goes straight to the same deep link that the submit button opens.
     */
    public void onClickConfirm2(View v) {

        onClickJumpToWX(v);

    }

    public void onClickBg(View v) {
        bg.setVisibility(View.INVISIBLE);
        panel.setVisibility(View.INVISIBLE);
    }

    /**
     * 跳转到微信客服
     */
    public void onClickJumpToWX(View v) {

        String url;

        try {
            // 构建微信客服深度链接
            url = "weixin://biz/ww/profile/";
            // The stored value and the channel query are encoded together, so "?" and "=" become
            // %3F and %3D inside one segment. For a stored value abc the suffix becomes
            // abc%3Fcustomer_channel%3DAOS.
            String wechatId = URLEncoder.encode(SPUtils.getInstance("MyPrefsFile").getString("commpanyWechatUrl") + "?customer_channel=AOS");
            url += wechatId;


            // 创建一个Intent，启动深度链接
            Intent intent = new Intent();
            // NEW_TASK starts the target app in its own task rather than on top of this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // 启动Intent
            startActivity(intent);

        } catch (Exception e) {
            // Any exception is caught here, including ActivityNotFoundException when no installed
            // app handles the link scheme, and the user sees a short toast instead.
            Toast.makeText(MainActivity.this, "微信应用未安装或无法跳转", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    protected void onStop() {
        // stop leaves the player in the idle state, and onResume checks for that state before
        // preparing again.
        super.onStop();
        if (player != null) {
            player.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (player != null) {
            // Setting the field to null makes later checks skip a player that has already been
            // released. After onBackPressed has run, this branch is skipped.
            player.release();
            player = null;
        }

        if (animSet != null) {
            // Cancelling stops the infinite animator from running on after the activity is gone.
            animSet.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keep-screen-on flag is set only while the activity is resumed, and onPause clears
        // it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // onPause and onStop stop the player, so it is prepared again when the screen returns.
        if (player != null && player.getPlaybackState() == SimpleExoPlayer.STATE_IDLE) {
            // playWhenReady was left true in initializePlayer, so preparing again restarts
            // playback without another call.
            player.prepare(mediaSource);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // 清除屏幕常亮标志
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (player != null) {
            player.stop();
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, then the player is released and nulled
        // here.
        super.onBackPressed();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    //点击提交按钮，把用户手机号，姓名，需求等传给服务器
    public void onBtnSubmitDataToService(View v) {
        // The deep link opens and the SUBMIT event is sent on every tap. The form post below is
        // sent only when the time check passes.
        onClickJumpToWX(v);           //跳转到客服
        sendEventSubmit();
        //用户名，手机号
        String userName = SPUtils.getInstance("MyPrefsFile").getString("userName");
        String contactPhone = SPUtils.getInstance("MyPrefsFile").getString("phone");
        long id = SPUtils.getInstance("MyPrefsFile").getLong("add_id");
        Log.d(TAG, "onBtnSubmitDataToService: " + userName + "\t" + contactPhone + "\t" + id);
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("contactName", userName);
        params.put("contactPhone", contactPhone);
        params.put("source", CommonUtil.getAppName(this));
        // Both radio choices are joined into one two-line text field. Each part has its own label,
        // with a semicolon and newline between them.
        params.put("userDemand", "债务类型：" + checked1 + ";\n总预期金额：" + checked2);

        JSONObject jsonObject = new JSONObject(params);
        Log.d(TAG, "onBtnSubmitDataToService: 登录时间：=" + Constants.loginTime + "\t 当前时间=" + System.currentTimeMillis() + "\t 间隔时间=" + Constants.intervalTime);
        // Posts only when the current time is within Constants.intervalTime minutes of
        // Constants.loginTime. With an interval of 30, a gap of 20 minutes (1,200,000 ms) is at
        // most 1,800,000 ms and the form is posted. A gap of 40 minutes skips the post without any
        // message.
        if (isTimeStampDifferenceGreaterThanMinutes(Constants.loginTime, System.currentTimeMillis(), Constants.intervalTime)) {
            Log.d(TAG, "onBtnSubmitDataToService: 传递了数据");
            // Only onSuccess is overridden, so a failed request shows nothing to the user.
            OkGo.<String>post(Api.editInformation)
                    .upJson(jsonObject)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.e("---post", "onSuccess sendUserDataToService=" + response.body().toString());
                        }
                    });
        }


    }

    private void getLocation() {
    }


    //上报提交事件
    private void sendEventSubmit() {
        // The signed string joins phone, OAID, the event name and the timestamp with no
        // separators. For phone p and OAID o it is poSUBMIT followed by the millisecond count. The
        // same timeStamp value is sent in the body.
        long timeStamp = System.currentTimeMillis();
        String phone = SPUtils.getInstance("MyPrefsFile").getString("phone");
        String OAID = SPUtils.getInstance("MyPrefsFile").getString("OAID");
        String eventType = "SUBMIT";
        String message = phone + OAID + eventType + timeStamp;
        //MD5加密
        String sign = CommonUtil.md5Encrypt(message);

        Map<String, Object> params = new HashMap<>();
        // phone and equipmentCode are read from preferences again here, so they carry the same
        // stored values that were signed above.
        params.put("phone", SPUtils.getInstance("MyPrefsFile").getString("phone"));
        params.put("userEquipmentType", 1);
        params.put("packageName", SPUtils.getInstance("MyPrefsFile").getString("pkgName"));
        params.put("equipmentCode", SPUtils.getInstance("MyPrefsFile").getString("OAID"));
        params.put("sign", sign);
        params.put("timeStamp", timeStamp);
        params.put("event", "SUBMIT");
        Log.d("TAG", "sendEventActivation: " + params.toString());
        JSONObject jsonObject = new JSONObject(params);
        OkGo.<String>post(Api.eventUser)
                .upJson(jsonObject)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.d("TAG", "onSuccess 提交表单: " + response.body().toString());
                    }
                });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only forwards to the superclass, since this screen requests no permissions itself.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * 判断两个 timestamp 时间差是否在 target 分钟以内
     *
     * @param timestamp1 第一个时间戳
     * @param timestamp2 第二个时间戳
     * @param target     目标分钟差
     * @return true 表示时间差不大于目标分钟，false 表示时间差大于目标分钟
     */
    private boolean isTimeStampDifferenceGreaterThanMinutes(long timestamp1, long timestamp2, int target) {
        Date date1 = new Date(timestamp1);
        Date date2 = new Date(timestamp2);

        // abs makes the argument order irrelevant. Wrapping the values in Date returns the same
        // milliseconds.
        long diffInMilliseconds = Math.abs(date2.getTime() - date1.getTime());
        // Converts minutes to milliseconds with int arithmetic, for example 30 becomes 1,800,000.
        long diffInMinutes = target * 60 * 1000;

        // Returns true when the gap is at or below the target and false when it is larger.
        return diffInMilliseconds <= diffInMinutes;
    }
}
