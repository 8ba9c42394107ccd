package com.ixrelix.core;

public final class R {
    public static final class anim {
        public static final int drop_in=0x7f050003;
        public static final int drop_in2=0x7f050004;
        public static final int drop_out=0x7f050005;
        public static final int drop_out2=0x7f050006;
        public static final int leftin=0x7f050013;
        public static final int leftout=0x7f050014;
        public static final int rightin=0x7f050020;
        public static final int rightout=0x7f050021;
    }
    public static final class attr {
        public static final int behindOffset=0x7f010042;
        public static final int behindScrollScale=0x7f010044;
        public static final int behindWidth=0x7f010043;
        public static final int fadeDegree=0x7f01004a;
        public static final int fadeEnabled=0x7f010049;
        public static final int mode=0x7f01003f;
        public static final int selectorDrawable=0x7f01004c;
        public static final int selectorEnabled=0x7f01004b;
        public static final int shadowDrawable=0x7f010047;
        public static final int shadowWidth=0x7f010048;
        public static final int touchModeAbove=0x7f010045;
        public static final int touchModeBehind=0x7f010046;
        public static final int viewAbove=0x7f010040;
        public static final int viewBehind=0x7f010041;
    }
    public static final class color {
        public static final int app_bg=0x7f0c0000;
        public static final int blue=0x7f0c001f;
        public static final int btn_blue=0x7f0c0029;
        public static final int btn_blue_press=0x7f0c002a;
        public static final int cursor_color=0x7f0c005e;
        public static final int edit_text=0x7f0c0063;
        public static final int edit_text_color=0x7f0c0064;
        public static final int edit_text_hint_color=0x7f0c0065;
        public static final int edit_text_hite=0x7f0c0066;
        public static final int gray=0x7f0c0073;
        public static final int gray_bg01=0x7f0c0074;
        public static final int gray_bg02=0x7f0c0075;
        public static final int gray_bg03=0x7f0c0076;
        public static final int gray_bg04=0x7f0c0077;
        public static final int gray_bg05=0x7f0c0078;
        public static final int gray_bg06=0x7f0c0079;
        public static final int gray_text=0x7f0c007c;
        public static final int gray_whtie=0x7f0c007d;
        public static final int split_line_color=0x7f0c00bc;
        public static final int split_line_color01=0x7f0c00bd;
        public static final int split_line_color02=0x7f0c00be;
        public static final int split_line_color03=0x7f0c00bf;
        public static final int split_line_color04=0x7f0c00c0;
        public static final int text_color000=0x7f0c00d6;
        public static final int text_color333=0x7f0c00d7;
        public static final int text_color666=0x7f0c00d8;
        public static final int text_color999=0x7f0c00d9;
        public static final int text_gray01=0x7f0c00db;
        public static final int text_gray04=0x7f0c00dc;
        public static final int text_title_normal=0x7f0c00dd;
        public static final int text_white=0x7f0c00de;
        public static final int transparent=0x7f0c00e7;
        public static final int white=0x7f0c0101;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090003;
        public static final int activity_vertical_margin=0x7f090006;
        public static final int app_page_padding=0x7f090008;
        public static final int app_search_height=0x7f090009;
        public static final int app_title_height=0x7f09000a;
        public static final int app_title_padding=0x7f09000b;
        public static final int button_height=0x7f09000d;
        public static final int edit_text_height=0x7f09000f;
        public static final int edit_text_size=0x7f090010;
        public static final int score_stroke_width=0x7f09002f;
        public static final int shadow_width=0x7f090030;
        public static final int slidingmenu_offset=0x7f090034;
        public static final int text_size10=0x7f090042;
        public static final int text_size12=0x7f090043;
        public static final int text_size16=0x7f090044;
        public static final int text_size20=0x7f090045;
        public static final int text_size22=0x7f090046;
        public static final int text_size24=0x7f090047;
        public static final int widget_margin=0x7f090004;
    }
    public static final class drawable {
        public static final int arrow=0x7f02001d;
        public static final int bg_message_qq=0x7f02003d;
        public static final int bg_normal_linelayout=0x7f02003e;
        public static final int bg_toast=0x7f020040;
        public static final int example_appwidget_preview=0x7f0200f3;
        public static final int foot_text_color=0x7f0200f6;
        public static final int ic_del=0x7f020101;
        public static final int ic_launcher=0x7f020106;
        public static final int record_has_data=0x7f0201cd;
        public static final int record_hasdata_bg=0x7f0201ce;
        public static final int record_selected_bg=0x7f0201cf;
        public static final int record_today_bg=0x7f0201d0;
        public static final int rightshadow=0x7f0201d8;
        public static final int shadow=0x7f0201f8;
        public static final int tab_background=0x7f020221;
        public static final int title_text_color=0x7f020224;
        public static final int wheel_bg=0x7f02024f;
    }
    public static final class id {
        public static final int app_left=0x7f0d0069;
        public static final int app_right=0x7f0d0070;
        public static final int app_root_view=0x7f0d0000;
        public static final int app_title=0x7f0d006a;
        public static final int bottom_image=0x7f0d0391;
        public static final int bottom_msg=0x7f0d0393;
        public static final int bottom_tab_user=0x7f0d0390;
        public static final int bottom_text=0x7f0d0392;
        public static final int content_frame=0x7f0d00d5;
        public static final int frag_main_foot=0x7f0d02bb;
        public static final int frag_main_foot_splite=0x7f0d02ba;
        public static final int frag_main_layout=0x7f0d02b9;
        public static final int frag_main_scroll_layout=0x7f0d0189;
        public static final int fullscreen=0x7f0d0027;
        public static final int left=0x7f0d0025;
        public static final int ls_toast_text=0x7f0d040e;
        public static final int main_drawer_layout=0x7f0d02bc;
        public static final int margin=0x7f0d0028;
        public static final int menu_left_frag=0x7f0d0402;
        public static final int none=0x7f0d0021;
        public static final int progressBar1=0x7f0d0056;
        public static final int right=0x7f0d0026;
        public static final int selected_view=0x7f0d0013;
        public static final int slidingmenumain=0x7f0d058f;
        public static final int title_panel=0x7f0d0067;
    }
    public static final class layout {
        public static final int content_frame=0x7f04001d;
        public static final int dialog_progress=0x7f04002f;
        public static final int frag_main=0x7f040091;
        public static final int frag_main_left=0x7f040092;
        public static final int frag_main_right=0x7f040094;
        public static final int frag_main_sideslip=0x7f040095;
        public static final int frag_main_top=0x7f040096;
        public static final int item_foot_menu=0x7f0400d2;
        public static final int item_foot_menu_left=0x7f0400d3;
        public static final int layout_app_title=0x7f0400d7;
        public static final int menu_left_frag=0x7f0400f1;
        public static final int my_toast=0x7f0400f5;
        public static final int slidingmenumain=0x7f040128;
    }
    public static final class raw {
        public static final int ormlite_config=0x7f070001;
    }
    public static final class string {
        public static final int add_widget=0x7f0a069d;
        public static final int app_name=0x7f0a007d;
        public static final int appwidget_text=0x7f0a069e;
        public static final int listview_footer_all_geted=0x7f0a023d;
        public static final int listview_footer_load_more=0x7f0a023e;
        public static final int listview_footer_loading=0x7f0a023f;
        public static final int listview_footer_no_data=0x7f0a0240;
        public static final int listview_header_curr_time=0x7f0a0241;
        public static final int listview_header_last_time=0x7f0a0242;
        public static final int listview_header_pull_refresh=0x7f0a0243;
        public static final int listview_header_refresh_time=0x7f0a0244;
        public static final int listview_header_refreshing=0x7f0a0245;
        public static final int listview_header_release_refresh=0x7f0a0246;
        public static final int meal_type_breakfirst_short=0x7f0a06a3;
        public static final int meal_type_lunch_short=0x7f0a06a4;
        public static final int meal_type_supper_short=0x7f0a06a5;
        public static final int notice_exit_app=0x7f0a06a6;
        public static final int unit_energy=0x7f0a06a7;
        public static final int week_friday=0x7f0a06a8;
        public static final int week_monday=0x7f0a06a9;
        public static final int week_saturday=0x7f0a06aa;
        public static final int week_sunday=0x7f0a06ab;
        public static final int week_thursday=0x7f0a06ac;
        public static final int week_tuesday=0x7f0a06ad;
        public static final int week_wednesday=0x7f0a06ae;
    }
    public static final class style {
        public static final int AppStartTheme=0x7f0b0005;
        public static final int AppTheme=0x7f0b0006;
        public static final int progressdialogStyle=0x7f0b0028;
        public static final int split_line=0x7f0b002c;
        public static final int split_line_vertical=0x7f0b002d;
    }
    public static final class styleable {
        /** Attributes that can be used with a SlidingMenu.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SlidingMenu_behindOffset com.ixrelix.core:behindOffset}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_behindScrollScale com.ixrelix.core:behindScrollScale}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_behindWidth com.ixrelix.core:behindWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeDegree com.ixrelix.core:fadeDegree}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeEnabled com.ixrelix.core:fadeEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_mode com.ixrelix.core:mode}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorDrawable com.ixrelix.core:selectorDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorEnabled com.ixrelix.core:selectorEnabled}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowDrawable com.ixrelix.core:shadowDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowWidth com.ixrelix.core:shadowWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeAbove com.ixrelix.core:touchModeAbove}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeBehind com.ixrelix.core:touchModeBehind}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_viewAbove com.ixrelix.core:viewAbove}</code></td><td></td></tr>
           <tr><td><code>{@link #SlidingMenu_viewBehind com.ixrelix.core:viewBehind}</code></td><td></td></tr>
           </table>
           @see #SlidingMenu_behindOffset
           @see #SlidingMenu_behindScrollScale
           @see #SlidingMenu_behindWidth
           @see #SlidingMenu_fadeDegree
           @see #SlidingMenu_fadeEnabled
           @see #SlidingMenu_mode
           @see #SlidingMenu_selectorDrawable
           @see #SlidingMenu_selectorEnabled
           @see #SlidingMenu_shadowDrawable
           @see #SlidingMenu_shadowWidth
           @see #SlidingMenu_touchModeAbove
           @see #SlidingMenu_touchModeBehind
           @see #SlidingMenu_viewAbove
           @see #SlidingMenu_viewBehind
         */
        public static final int[] SlidingMenu = {
            0x7f01003f, 0x7f010040, 0x7f010041, 0x7f010042,
            0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046,
            0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a,
            0x7f01004b, 0x7f01004c
        };
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#behindOffset}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:behindOffset
        */
        public static final int SlidingMenu_behindOffset = 3;
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#behindScrollScale}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:behindScrollScale
        */
        public static final int SlidingMenu_behindScrollScale = 5;
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#behindWidth}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:behindWidth
        */
        public static final int SlidingMenu_behindWidth = 4;
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#fadeDegree}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:fadeDegree
        */
        public static final int SlidingMenu_fadeDegree = 11;
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#fadeEnabled}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:fadeEnabled
        */
        public static final int SlidingMenu_fadeEnabled = 10;
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#mode}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:mode
        */
        public static final int SlidingMenu_mode = 0;
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#selectorDrawable}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:selectorDrawable
        */
        public static final int SlidingMenu_selectorDrawable = 13;
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#selectorEnabled}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:selectorEnabled
        */
        public static final int SlidingMenu_selectorEnabled = 12;
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#shadowDrawable}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:shadowDrawable
        */
        public static final int SlidingMenu_shadowDrawable = 8;
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#shadowWidth}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:shadowWidth
        */
        public static final int SlidingMenu_shadowWidth = 9;
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#touchModeAbove}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:touchModeAbove
        */
        public static final int SlidingMenu_touchModeAbove = 6;
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#touchModeBehind}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:touchModeBehind
        */
        public static final int SlidingMenu_touchModeBehind = 7;
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#viewAbove}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:viewAbove
        */
        public static final int SlidingMenu_viewAbove = 1;
        /**
          <p>This symbol is the offset of the <code>{@link com.ixrelix.core.R.attr#viewBehind}</code>
          attribute's value.</p>
          @attr name com.ixrelix.core:viewBehind
        */
        public static final int SlidingMenu_viewBehind = 2;
    };
}
