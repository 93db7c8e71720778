/*
 * A RadioGroup whose buttons flow left to right and wrap to a new row when the next one would pass
 * the right padding, while RadioGroup itself still keeps one choice at a time. onMeasure measures
 * every child, then calls arrange only to learn the total height; onLayout calls arrange again
 * with the final width to place the children. Because both passes go through the same arrange, the
 * measured height and the placed rows always agree.
 */
package com.elriza.legal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 单选组：RadioButton 从左到右排列，一行放不下时换行；同一时间只选中一个。
 */
public class FlowRadioGroup extends RadioGroup {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FlowRadioGroup group, int checkedId);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Wraps the listener so callbacks receive this FlowRadioGroup rather than a plain
        // RadioGroup; a later call replaces the earlier listener.
        super.setOnCheckedChangeListener((group, checkedId) -> listener.onCheckedChanged(this, checkedId));
    }

    /**
     * 选中按钮的文字，没有选中时为 null
     */
    public String getCheckedRadioButtonText() {
        // With nothing checked, the id is -1, which matches no view, so findViewById returns null.
        RadioButton button = findViewById(getCheckedRadioButtonId());
        return button == null ? null : button.getText().toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            measureChildWithMargins(getChildAt(i), widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        // The width is taken from the spec whatever its mode, so the parent must supply a usable
        // size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }

    //逐个摆放子控件，放不下就换行，返回总高度
    private int arrange(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > left-padding test keeps a child wider than the row on the current row
            // instead of first emitting an empty row. Example: width 250 and three 100-wide
            // children place at x 0 and 100, and the third, ending at 300 > 250, wraps to the next
            // row.
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x + lp.leftMargin, y + lp.topMargin,
                        x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Height is the last row's top plus its tallest child plus bottom padding; with no visible
        // children it is just the two paddings.
        return y + rowHeight + getPaddingBottom();
    }
}
