/*
 * Stand-in for the GDT (Tencent) ad SDK's VideoOption2 (the ad host is not reachable here): video options of an express ad, accepted and unused.
 */
package com.qq.e.ads.nativ.express2;

public class VideoOption2 {

    public enum AutoPlayPolicy { ALWAYS }

    private VideoOption2() {
    }

    public static class Builder {
        public Builder setAutoPlayPolicy(AutoPlayPolicy policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public VideoOption2 build() {
            return new VideoOption2();
        }
    }
}
