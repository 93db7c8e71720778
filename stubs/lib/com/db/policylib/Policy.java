// Stand-in for PolicyLib (com.db.policylib), which no registry serves: the first-launch consent dialog.
package com.db.policylib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Shows a non-cancelable consent dialog once per install. Agreement is stored as the "agreed" flag
 * in the "policy" preferences, and after that rule(true) fires at once. The two bracketed titles
 * in the text become colored links that call oneClick and twoClick.
 */
public class Policy {
    private static final Policy INSTANCE = new Policy();

    public interface RuleListener {
        void rule(boolean isAgree);

        void oneClick();

        void twoClick();
    }

    public static Policy getInstance() {
        return INSTANCE;
    }

    /** Shows the dialog until the user agrees once; after that calls rule(true) at once. */
    public void showRuleDialog(Activity activity, String title, String text, int linkColorRes, RuleListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences("policy", Context.MODE_PRIVATE);
        if (prefs.getBoolean("agreed", false)) {
            listener.rule(true);
            return;
        }
        SpannableString message = new SpannableString(text);
        int color = ContextCompat.getColor(activity, linkColorRes);
        link(message, "《用户协议》", color, listener::oneClick);
        link(message, "《隐私政策》", color, listener::twoClick);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("同意", (d, which) -> {
                    prefs.edit().putBoolean("agreed", true).apply();
                    listener.rule(true);
                })
                .setNegativeButton("不同意", (d, which) -> listener.rule(false))
                .show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void link(SpannableString message, String word, int color, Runnable onClick) {
        int start = message.toString().indexOf(word);
        if (start < 0) {
            return;
        }
        int end = start + word.length();
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                onClick.run();
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
