/*
 * Shows the page named by the "url" extra in a WebView under a toolbar whose title depends on the
 * "privateRule" flag: true gives the privacy policy title, false or missing gives the user
 * agreement title; the toolbar's navigation button closes the screen.
 */
package com.elriza.legal.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elriza.legal.R;

/**
 * 用户协议、隐私政策网页
 */
public class RuleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule);

        boolean privateRule = getIntent().getBooleanExtra("privateRule", false);
        Toolbar toolbar = findViewById(R.id.rule_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setTitle(privateRule ? "隐私政策" : "用户协议");
        toolbar.setNavigationOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
