// Stand-in for noober's DrawableCreator (com.noober.background.drawable): Builder makes a rounded
// GradientDrawable, or a StateListDrawable of two when pressed/normal colours are given.
package com.noober.background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableCreator {

    public static class Builder {
        private float cornersRadius;
        private Integer solidColor;
        private Integer pressedSolidColor;
        private Integer strokeColor;
        private Integer pressedStrokeColor;
        private float strokeWidth;

        public Builder setCornersRadius(float radius) {
            this.cornersRadius = radius;
            return this;
        }

        public Builder setSolidColor(int color) {
            this.solidColor = color;
            return this;
        }

        public Builder setStrokeWidth(float width) {
            this.strokeWidth = width;
            return this;
        }

        public Builder setPressedSolidColor(int pressedColor, int normalColor) {
            this.pressedSolidColor = pressedColor;
            this.solidColor = normalColor;
            return this;
        }

        public Builder setPressedStrokeColor(int pressedColor, int normalColor) {
            this.pressedStrokeColor = pressedColor;
            this.strokeColor = normalColor;
            return this;
        }

        private GradientDrawable shape(Integer solid, Integer stroke) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(cornersRadius);
            if (solid != null) drawable.setColor(solid);
            if (stroke != null && strokeWidth > 0) drawable.setStroke((int) strokeWidth, stroke);
            return drawable;
        }

        public Drawable build() {
            GradientDrawable normal = shape(solidColor, strokeColor);
            if (pressedSolidColor == null && pressedStrokeColor == null) {
                return normal;
            }
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[]{android.R.attr.state_pressed},
                    shape(pressedSolidColor != null ? pressedSolidColor : solidColor,
                            pressedStrokeColor != null ? pressedStrokeColor : strokeColor));
            states.addState(new int[]{}, normal);
            return states;
        }
    }
}
