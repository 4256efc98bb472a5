package com.solnotec.jbed.android.midlet.aaaaaaaaaa;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int icon=0x7f040000;
        public static final int text=0x7f040001;
    }
    public static final class layout {
        public static final int list_item_icon_text=0x7f030000;
    }
}
