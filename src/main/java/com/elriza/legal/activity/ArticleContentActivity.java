/*
 * Shows a bundled plain-text article under a toolbar whose title comes from the launching intent.
 * onCreate reads the "title" and "rawType" extras, maps rawType to one of six raw resources, sets
 * up the toolbar, and only then calls initView. initView reads the chosen resource into a string
 * and shows it in the content text view, so rawId must already be set when it runs.
 */
package com.elriza.legal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.elriza.legal.R;

import java.io.IOException;
import java.io.InputStream;

public class ArticleContentActivity extends AppCompatActivity {
    private TextView tvContent;
    private  String title;
    private  String rawType;
    private  int rawId;
    private Toolbar mArticleToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_content);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE); // 纯白背景
        }
        // The light-status-bar flag draws dark icons, which keeps them visible on the white bar
        // colour set just above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        Intent in = getIntent();
        if(in != null){
            title = in.getStringExtra("title");
            Log.d("TAG", "onCreate: "+title);
           rawType = in.getStringExtra("rawType");
            // Each accepted key selects exactly one raw resource; the login screen sends
            // "user_agree" and "privacy".
            if(rawType.equals("item1")){
                rawId =  R.raw.article_item1;
            }else if(rawType.equals("item2")){
                rawId =  R.raw.article_item2;
            }else if(rawType.equals("item3")){
                rawId =  R.raw.article_item3;
            }else if(rawType.equals("item4")){
                rawId =  R.raw.article_item4;
            }else if(rawType.equals("privacy")){
                rawId =  R.raw.privacy_text;
            }else if(rawType.equals("user_agree")){
                rawId =  R.raw.user_agree_text;
            }
        }

        mArticleToolbar = this.findViewById(R.id.article_toolbar);

        setSupportActionBar(mArticleToolbar);//配置Toolbar
        getSupportActionBar().setTitle(title);
        // The toolbar's navigation icon closes the screen through finishAfterTransition, so any
        // exit transition plays first.
        mArticleToolbar.setNavigationOnClickListener(v -> onBackPressedSupport());

        initView();
    }

    private void onBackPressedSupport() {
        ActivityCompat.finishAfterTransition(this);
    }


    /**
     * Up navigation finishes this screen before the default handling runs.
     */
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    private void initView(){
        tvContent = findViewById(R.id.tv_content_detail);
        // try-with-resources closes the resource stream on success and on IOException alike.
        try (InputStream in = getResources().openRawResource(rawId)) {
            // The buffer is sized from available(), and the text is set only when read reports a
            // non-zero byte count; decoding uses the platform default charset.
            byte[] buff = new byte[in.available()];
            if (in.read(buff) != 0) {
                String content = new String(buff);
                tvContent.setText(content);
            }
        }catch (IOException e) {
                e.printStackTrace();
            }
    }


}
