package com.qualarel.unity;

public final class R {

    private R() {
    }

    public static final class id {
        public static int native_share_app_icon = 0x7f09012b;
        public static int native_share_app_name = 0x7f09012c;
        public static int native_share_grid_view_holder = 0x7f09012d;

        private id() {
        }
    }

    public static final class layout {
        public static int native_share_custom_dialog_holder = 0x7f0c004a;
        public static int native_share_grid_element = 0x7f0c004b;
        public static int native_share_grid_view = 0x7f0c004c;

        private layout() {
        }
    }

    public static final class style {
        public static int Theme_NativeShareTransparent = 0x7f100117;

        private style() {
        }
    }

}
