/*
 * Home screen of four article links: a tap on any of them starts ArticleContentActivity, passing
 * the tapped link's text as "title" and its tag as "rawType", which that screen uses to pick the
 * text to show.
 */
package com.elriza.legal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elriza.legal.R;

/**
 * 首页：四篇文章，点击打开 ArticleContentActivity
 */
public class MainSecondActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_second);
        // Binding has to follow setContentView, because the @OnClick handler is attached to views
        // looked up in that layout.
        ButterKnife.bind(this);
    }

    //每篇文章的 tag 是它的 rawType (item1 到 item4)
    @OnClick({R.id.tv_article1, R.id.tv_article2, R.id.tv_article3, R.id.tv_article4})
    public void onClick(TextView view) {
        Intent intent = new Intent(MainSecondActivity.this, ArticleContentActivity.class);
        intent.putExtra("title", view.getText().toString());
        intent.putExtra("rawType", (String) view.getTag());
        startActivity(intent);
    }
}
