package com.ml.klby.yijie;

public final class R {
    public static final class anim {
        public static final int lufygame_center_dialog_enter=0x7f050000;
        public static final int lufygame_center_dialog_exit=0x7f050001;
    }
    public static final class attr { }
    public static final class color {
        public static final int lufygame_center_accent=0x7f060000;
        public static final int lufygame_center_normal=0x7f060001;
        public static final int lufygame_center_white=0x7f060002;
    }
    public static final class dimen {
        public static final int lufygame_center_margin_large=0x7f070000;
        public static final int lufygame_center_margin_normal=0x7f070001;
        public static final int lufygame_center_margin_small=0x7f070002;
        public static final int lufygame_center_padding_large=0x7f070003;
        public static final int lufygame_center_padding_normal=0x7f070004;
        public static final int lufygame_center_padding_small=0x7f070005;
        public static final int lufygame_center_share_icon_size=0x7f070006;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int lufygame_center_btn_accent=0x7f020001;
        public static final int lufygame_center_btn_accent_edge=0x7f020002;
        public static final int lufygame_center_btn_border=0x7f020003;
        public static final int lufygame_center_close=0x7f020004;
        public static final int lufygame_center_close_black=0x7f020005;
        public static final int lufygame_center_dialog_bg=0x7f020006;
        public static final int lufygame_center_input_bg=0x7f020007;
    }
    public static final class id {
        public static final int lufygame_center_dialog_active_code=0x7f090000;
        public static final int lufygame_center_dialog_active_submit=0x7f090001;
        public static final int lufygame_center_dialog_active_url=0x7f090002;
        public static final int lufygame_center_dialog_exit_cancel=0x7f090005;
        public static final int lufygame_center_dialog_exit_confirm=0x7f090006;
        public static final int lufygame_center_dialog_exit_content=0x7f090003;
        public static final int lufygame_center_dialog_header_close=0x7f090008;
        public static final int lufygame_center_dialog_header_title=0x7f090007;
        public static final int lufygame_center_dialog_message_confirm=0x7f09000a;
        public static final int lufygame_center_dialog_message_content=0x7f090009;
        public static final int widget_toolbar_divider=0x7f090004;
    }
    public static final class layout {
        public static final int lufygame_center_dialog_active=0x7f040000;
        public static final int lufygame_center_dialog_exit=0x7f040001;
        public static final int lufygame_center_dialog_header=0x7f040002;
        public static final int lufygame_center_dialog_message=0x7f040003;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
    }
    public static final class style {
        public static final int lufygame_center_base_dialog=0x7f080001;
        public static final int lufygame_center_base_edit_text=0x7f080004;
        public static final int lufygame_center_base_text=0x7f080003;
        public static final int lufygame_center_base_text_accent=0x7f080007;
        public static final int lufygame_center_base_text_black=0x7f080008;
        public static final int lufygame_center_base_text_singleLine=0x7f080005;
        public static final int lufygame_center_base_text_small=0x7f080006;
        public static final int lufygame_center_dialog_animation=0x7f080009;
        public static final int lufygame_center_regular_text=0x7f080000;
        public static final int lufygame_center_share_dialog=0x7f080002;
    }
}
