package com.dravanex.sportwetten;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int action_bar_bg=0x7f040000;
        public static final int stacked_action_bar_bg=0x7f040001;
    }
    public static final class drawable {
        public static final int action_bar_bg=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int ic_menu_refresh=0x7f020002;
        public static final int logo=0x7f020003;
    }
    public static final class id {
        public static final int action_refresh=0x7f070003;
        public static final int pager=0x7f070000;
        public static final int progressBar=0x7f070002;
        public static final int webView=0x7f070001;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int web_view_fragment=0x7f030001;
    }
    public static final class menu {
        public static final int main=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int menu_refresh=0x7f050002;
    }
}
