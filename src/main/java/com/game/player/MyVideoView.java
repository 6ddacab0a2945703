/*
 * A VideoView whose measured size is always the static WIDTH and HEIGHT, whatever the parent's
 * measure specs say, so both must be set before layout.
 */
package com.game.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** 铺满屏幕的VideoView,尺寸由播放前设置的WIDTH和HEIGHT决定 */
public class MyVideoView extends VideoView {
    public static int WIDTH;
    public static int HEIGHT;

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(WIDTH, HEIGHT);
    }
}
