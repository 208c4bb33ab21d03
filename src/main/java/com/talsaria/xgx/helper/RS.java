/*
 * Integer resource identifiers grouped by resource type in nested classes, in the same shape as an
 * Android R class. Each constant names one resource and holds a fixed id; nothing here is computed
 * or changed at runtime. Because they are static final int constants, javac copies the values into
 * every class that uses them, so changing a value here takes effect only where callers are
 * recompiled.
 */
package com.talsaria.xgx.helper;

/**
 * Final with only static members, so it is never meant to be created or extended; the nested
 * classes just group names by resource kind.
 */
public final class RS {
    /**
     * Animation resources, with one entry.
     */
    public static final class anim {
        public static final int scale=0x7f040000;
    }
    /**
     * No attribute ids are declared, so this group contributes no constants.
     */
    public static final class attr {
    }
    /**
     * Colour resource ids. The names are spelled as they appear in the resources they refer to, so
     * they must stay spelled that way.
     */
    public static final class color {
        public static final int black=0x7f050000;
        public static final int tell_normal=0x7f050001;
        public static final int vediobackgroud=0x7f050002;
    }
    /**
     * Drawable ids, listed in name order; their values also run one after another in that same
     * order.
     */
    public static final class drawable {
        public static final int btn_bg=0x7f020000;
        public static final int close=0x7f020001;
        public static final int ic_dialog_time=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int icon_ft=0x7f020004;
        public static final int icon_mam=0x7f020005;
        public static final int icon_sit=0x7f020006;
        public static final int icon_test=0x7f020007;
        public static final int icon_uat=0x7f020008;
        public static final int magnifier=0x7f020009;
        public static final int preview_background=0x7f02000a;
        public static final int preview_close=0x7f02000b;
        public static final int preview_confirm=0x7f02000c;
        public static final int preview_left=0x7f02000d;
        public static final int preview_right=0x7f02000e;
        public static final int screen_shoot_bg=0x7f02000f;
        public static final int spinner_bg=0x7f020010;
        public static final int start_bg=0x7f020011;
        public static final int table_head=0x7f020012;
        public static final int text_bg=0x7f020013;
        public static final int txt_search_clear=0x7f020014;
        public static final int txt_search_default=0x7f020015;
    }
    /**
     * View ids. These are listed by name, but their values are not in that order, so an id can't
     * be inferred from a neighbour's. Any new entry needs a value not already used in this group.
     */
    public static final class id {
        public static final int btn_left=0x7f080019;
        public static final int btn_midddle=0x7f08001a;
        public static final int btn_midddle2=0x7f08001b;
        public static final int btn_right=0x7f08001c;
        public static final int camera_container=0x7f080015;
        public static final int cancel=0x7f08001f;
        public static final int cancelButton=0x7f080013;
        public static final int cancel_send_suggest=0x7f080008;
        public static final int code=0x7f080022;
        public static final int codeTitle=0x7f080020;
        public static final int confirm_send_suggest=0x7f08000c;
        public static final int cqyxButton=0x7f080004;
        public static final int datePicker=0x7f080002;
        public static final int dateRadioGroup=0x7f080003;
        public static final int date_group_title=0x7f080006;
        public static final int dialog_close=0x7f08000e;
        public static final int down_pb=0x7f080010;
        public static final int image_dialog=0x7f08000d;
        public static final int iv_image=0x7f080018;
        public static final int layout_container=0x7f080017;
        public static final int leftText=0x7f080011;
        public static final int myspinner=0x7f080016;
        public static final int name=0x7f080023;
        public static final int nameTitle=0x7f080021;
        public static final int progress_dialog_msg=0x7f08000f;
        public static final int rightText=0x7f080012;
        public static final int rqxzButton=0x7f080005;
        public static final int screen_lay=0x7f080009;
        public static final int screen_shoot=0x7f08000a;
        public static final int screen_shoot_magnifier=0x7f08000b;
        public static final int searchPrompt=0x7f08001d;
        public static final int search_txt=0x7f08001e;
        public static final int suggest_content=0x7f080007;
        public static final int videoView=0x7f080024;
        public static final int web=0x7f080014;
    }
    /**
     * Layout ids for inflation, listed by name with values in the same order.
     */
    public static final class layout {
        public static final int date_picker_dialog=0x7f030001;
        public static final int date_radio_group=0x7f030002;
        public static final int dialog_send_suggest=0x7f030003;
        public static final int dialog_show_image=0x7f030004;
        public static final int download_progress=0x7f030005;
        public static final int main=0x7f030006;
        public static final int picture=0x7f030007;
        public static final int search_dialog_career=0x7f030008;
        public static final int search_dialog_career_item=0x7f030009;
        public static final int startvedio=0x7f03000a;
        public static final int video_show=0x7f03000b;
    }
    /**
     * String resource ids, listed by name; the values are not in name order.
     */
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int appstore_url_exrcise=0x7f06000d;
        public static final int appstore_url_ft=0x7f06000b;
        public static final int appstore_url_prod=0x7f06000c;
        public static final int appstore_url_uat=0x7f06000a;
        public static final int cache=0x7f060004;
        public static final int cache_max_sise=0x7f060005;
        public static final int cancel=0x7f060009;
        public static final int date_time_set=0x7f060008;
        public static final int env=0x7f06000e;
        public static final int hello=0x7f060000;
        public static final int jcxswf=0x7f060007;
        public static final int local_ip=0x7f06000f;
        public static final int sdCardContextPath=0x7f060006;
    }
    /**
     * Style ids, listed by name; the values are not in name order.
     */
    public static final class style {
        public static final int Common_EditText=0x7f070001;
        public static final int PauseDialog=0x7f070004;
        public static final int PauseDialogNoTitle=0x7f070007;
        public static final int PauseDialogTitle=0x7f070005;
        public static final int PauseDialogTitleNone=0x7f070006;
        public static final int common_style=0x7f070000;
        public static final int customer_preview_tell_tr=0x7f070002;
        public static final int suggest_table=0x7f070003;
    }
}
