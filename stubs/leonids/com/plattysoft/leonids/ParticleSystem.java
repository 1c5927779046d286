// Stand-in for leonids' ParticleSystem (com.plattysoft.leonids): oneShot(view, n) throws n copies of the
// drawable out of the view's centre, each at a random speed (px per ms) and angle (degrees) from the
// given ranges, fading out over the last fadeOut ms of timeToLive; drawn on a view laid over the
// Activity's content and removed when done.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.Random;

public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private final Random random = new Random();
    private float speedMin;
    private float speedMax;
    private int minAngle;
    private int maxAngle = 360;
    private long fadeOut;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRedId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        Drawable d = ContextCompat.getDrawable(activity, drawableRedId);
        this.drawable = d != null ? d.mutate() : null;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setFadeOut(long milliseconds) {
        this.fadeOut = milliseconds;
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
        final ViewGroup parent = activity.findViewById(android.R.id.content);
        if (parent == null || drawable == null) return;
        int n = Math.min(numParticles, maxParticles);
        int[] parentLoc = new int[2];
        int[] loc = new int[2];
        parent.getLocationInWindow(parentLoc);
        emitter.getLocationInWindow(loc);
        float cx = loc[0] - parentLoc[0] + emitter.getWidth() / 2f;
        float cy = loc[1] - parentLoc[1] + emitter.getHeight() / 2f;
        float[] vx = new float[n];
        float[] vy = new float[n];
        for (int i = 0; i < n; i++) {
            float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
            double angle = Math.toRadians(minAngle + random.nextInt(Math.max(1, maxAngle - minAngle + 1)));
            vx[i] = (float) (speed * Math.cos(angle));
            vy[i] = (float) (speed * Math.sin(angle));
        }
        final Field field = new Field(activity, cx, cy, vx, vy);
        parent.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, timeToLive);
        animator.setDuration(timeToLive);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                field.time = (float) animation.getAnimatedValue();
                field.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(field);
            }
        });
        animator.start();
    }

    private class Field extends View {
        private final float cx;
        private final float cy;
        private final float[] vx;
        private final float[] vy;
        float time;

        Field(Context context, float cx, float cy, float[] vx, float[] vy) {
            super(context);
            this.cx = cx;
            this.cy = cy;
            this.vx = vx;
            this.vy = vy;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
            float left = timeToLive - time;
            int alpha = fadeOut > 0 && left < fadeOut ? (int) (255 * left / fadeOut) : 255;
            drawable.setAlpha(Math.max(0, alpha));
            for (int i = 0; i < vx.length; i++) {
                int x = (int) (cx + vx[i] * time - w / 2f);
                int y = (int) (cy + vy[i] * time - h / 2f);
                drawable.setBounds(x, y, x + w, y + h);
                drawable.draw(canvas);
            }
        }
    }
}
