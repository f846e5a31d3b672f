package com.prinetro.fire233.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prinetro.fire233.R;

/**
 * Progress bar of the loading screen: layout_round_corner_progress_bar, whose layout_progress view
 * is sized to progress / max of the bar's width.
 */
public class RoundCornerProgressBar extends FrameLayout {

    private View mProgressView;
    private float mProgress = 0;
    private float mMax = 100;

    public RoundCornerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_round_corner_progress_bar, this, true);
        mProgressView = findViewById(R.id.layout_progress);
    }

    public void setProgress(float progress) {
        mProgress = progress;
        drawProgress();
    }

    public void setMax(float max) {
        mMax = max;
        drawProgress();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawProgress();
    }

    private void drawProgress() {
        ViewGroup.LayoutParams params = mProgressView.getLayoutParams();
        params.width = (int) (getWidth() * mProgress / mMax);
        mProgressView.setLayoutParams(params);
    }
}
