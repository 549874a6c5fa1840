package com.tnkfactory.framework;

public final class R {

    private R() {
    }

    public static final class color {
        public static int colorAccent = 0x7f050033;
        public static int colorPrimary = 0x7f050034;
        public static int colorPrimaryDark = 0x7f050035;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f0f0021;

        private string() {
        }
    }

}
