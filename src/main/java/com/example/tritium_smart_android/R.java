package com.example.tritium_smart_android;

// com.example.tritium_smart_android.R
public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int black = 0x7f050021;
        public static int orange_100 = 0x7f05004d;
        public static int purple_200 = 0x7f050056;
        public static int purple_500 = 0x7f050057;
        public static int purple_700 = 0x7f050058;
        public static int teal_200 = 0x7f050065;
        public static int teal_700 = 0x7f050066;
        public static int transparent = 0x7f050069;
        public static int white = 0x7f05006c;

    }

    public static final class drawable {

        private drawable() {
        }

        public static int bg_image_1 = 0x7f080057;
        public static int ic_launcher_background = 0x7f0800b5;
        public static int ic_launcher_foreground = 0x7f0800b6;

    }

    public static final class id {

        private id() {
        }

        public static int flutterFragment = 0x7f0900cf;
        public static int playerAspectRatioLayout = 0x7f090116;
        public static int playerLayout = 0x7f090117;
        public static int playerView = 0x7f090118;
        public static int relativeLayout = 0x7f090121;
        public static int tv_pass = 0x7f090175;

    }

    public static final class layout {

        private layout() {
        }

        public static int player_activity = 0x7f0c0038;

    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;
        public static int launcher_icon = 0x7f0d0002;

    }

    public static final class string {

        private string() {
        }

        public static int app_name = 0x7f0f001c;

    }

    public static final class style {

        private style() {
        }

        public static int LaunchTheme = 0x7f1000c4;
        public static int Theme_Tritium_smart_android = 0x7f100133;

    }

    public static final class xml {

        private xml() {
        }

        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;

    }
}
