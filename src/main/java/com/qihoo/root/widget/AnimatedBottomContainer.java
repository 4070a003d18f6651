package com.qihoo.root.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** The home screen's bottom bar: its first child holds the tabs, and the current one is selected. */
public class AnimatedBottomContainer extends LinearLayout {
    public AnimatedBottomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentTab(int index) {
        ViewGroup tabs = (ViewGroup) getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == index);
        }
    }
}
