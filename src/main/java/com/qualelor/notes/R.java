package com.qualelor.notes;

public final class R {
    public static final class array {
        public static final int noteedit_array_alert_time=0x7f060000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int transparent_color=0x7f070000;
    }
    public static final class drawable {
        public static final int app_notes=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int bg1_down=0x7f020002;
        public static final int bg1_up=0x7f020003;
        public static final int bg2_down=0x7f020004;
        public static final int bg2_up=0x7f020005;
        public static final int bg3_down=0x7f020006;
        public static final int bg3_up=0x7f020007;
        public static final int bg4_down=0x7f020008;
        public static final int bg4_up=0x7f020009;
        public static final int bg_title=0x7f02000a;
        public static final int folderitem_bg_img=0x7f02000b;
        public static final int ic_btn_add=0x7f02000c;
        public static final int ic_btn_add_focus=0x7f02000d;
        public static final int ic_btn_add_normal=0x7f02000e;
        public static final int ic_btn_color=0x7f02000f;
        public static final int ic_btn_color_focus=0x7f020010;
        public static final int ic_btn_color_normal=0x7f020011;
        public static final int ic_list_alert=0x7f020012;
        public static final int ic_menu_add=0x7f020013;
        public static final int ic_menu_alert=0x7f020014;
        public static final int ic_menu_delete=0x7f020015;
        public static final int ic_menu_move=0x7f020016;
        public static final int ic_menu_newfolder=0x7f020017;
        public static final int ic_menu_renamefolder=0x7f020018;
        public static final int ic_menu_shortcut=0x7f020019;
        public static final int ic_title_alert=0x7f02001a;
        public static final int noteitem_bg_img_1=0x7f02001b;
        public static final int noteitem_bg_img_2=0x7f02001c;
        public static final int noteitem_bg_img_3=0x7f02001d;
        public static final int noteitem_bg_img_4=0x7f02001e;
        public static final int noteitem_color_list=0x7f02001f;
        public static final int noteitem_color_selected=0x7f020020;
        public static final int notelist_edit_bg=0x7f020021;
        public static final int notelist_folder_bg=0x7f020022;
        public static final int notelist_folder_divider=0x7f020023;
        public static final int notes_bg0=0x7f020024;
        public static final int shortcut_folder=0x7f020025;
        public static final int shortcut_note=0x7f020026;
        public static final int transparent_color=0x7f020028;
        public static final int widget_small_yellow=0x7f020027;
    }
    public static final class id {
        public static final int btn_CancelTime=0x7f0a0003;
        public static final int btn_SetAlertTime=0x7f0a0002;
        public static final int btn_SetDate=0x7f0a0000;
        public static final int folderitem_check=0x7f0a0006;
        public static final int folderitem_content=0x7f0a0004;
        public static final int folderitem_time=0x7f0a0005;
        public static final int ibTitleAdd=0x7f0a001a;
        public static final int noteEditor=0x7f0a0013;
        public static final int noteeditor_alerticon=0x7f0a000f;
        public static final int noteeditor_alerttime=0x7f0a0010;
        public static final int noteeditor_bgcolor_btn1=0x7f0a0015;
        public static final int noteeditor_bgcolor_btn2=0x7f0a0016;
        public static final int noteeditor_bgcolor_btn3=0x7f0a0017;
        public static final int noteeditor_bgcolor_btn4=0x7f0a0018;
        public static final int noteeditor_bgcolor_layout=0x7f0a0014;
        public static final int noteeditor_color=0x7f0a0011;
        public static final int noteeditor_editor_layout=0x7f0a0012;
        public static final int noteeditor_time=0x7f0a000e;
        public static final int noteeditor_title_layout=0x7f0a000d;
        public static final int noteitem_alert=0x7f0a000a;
        public static final int noteitem_check=0x7f0a000c;
        public static final int noteitem_content=0x7f0a0009;
        public static final int noteitem_empty=0x7f0a0008;
        public static final int noteitem_layout=0x7f0a0007;
        public static final int noteitem_time=0x7f0a000b;
        public static final int notelist=0x7f0a001b;
        public static final int notelist_edit_btn_cancel=0x7f0a001e;
        public static final int notelist_edit_btn_ok=0x7f0a001d;
        public static final int notelist_edit_layout=0x7f0a001c;
        public static final int notelist_folder_btn_cancel=0x7f0a0023;
        public static final int notelist_folder_btn_ok=0x7f0a0022;
        public static final int notelist_folder_editor=0x7f0a0021;
        public static final int notelist_folder_layout=0x7f0a001f;
        public static final int notelist_folder_title=0x7f0a0020;
        public static final int timePicker=0x7f0a0001;
        public static final int tvTitle=0x7f0a0019;
        public static final int widget_44_text=0x7f0a0025;
        public static final int widget_text=0x7f0a0024;
    }
    public static final class layout {
        public static final int alert_time_setting=0x7f030000;
        public static final int list_folder_item=0x7f030001;
        public static final int list_note_item=0x7f030002;
        public static final int note_editor=0x7f030003;
        public static final int note_list=0x7f030004;
        public static final int noteswidget=0x7f030005;
        public static final int noteswidget44=0x7f030006;
    }
    public static final class raw {
        public static final int fallbackring=0x7f050000;
        public static final int in_call_alarm=0x7f050001;
    }
    public static final class string {
        public static final int Widget_label1=0x7f08002c;
        public static final int Widget_label2=0x7f08002d;
        public static final int addfolder=0x7f08000e;
        public static final int app_name=0x7f080000;
        public static final int btn_alert_got=0x7f080007;
        public static final int btn_alert_look=0x7f080008;
        public static final int btn_cancel=0x7f080004;
        public static final int btn_confirm=0x7f08002e;
        public static final int btn_delete=0x7f080003;
        public static final int btn_move=0x7f080002;
        public static final int btn_no=0x7f080006;
        public static final int btn_ok=0x7f080001;
        public static final int btn_yes=0x7f080005;
        public static final int dialog_msg_delete=0x7f080011;
        public static final int dialog_msg_delete2=0x7f080012;
        public static final int dialog_title_info=0x7f08000f;
        public static final int dialog_title_move_into=0x7f080010;
        public static final int format_date_md=0x7f080026;
        public static final int format_datetime_full=0x7f080024;
        public static final int format_datetime_mdhm=0x7f080025;
        public static final int format_time_hm=0x7f080027;
        public static final int format_week=0x7f080028;
        public static final int menu_delete=0x7f080018;
        public static final int menu_insert=0x7f080013;
        public static final int menu_more=0x7f080029;
        public static final int menu_moveinto_folder=0x7f080016;
        public static final int menu_moveoutof_folder=0x7f080017;
        public static final int menu_new_folder=0x7f080014;
        public static final int menu_remind_me=0x7f080019;
        public static final int menu_rename_folder=0x7f080015;
        public static final int menu_shortcut=0x7f08002a;
        public static final int setalerttime=0x7f08000c;
        public static final int setalerttimecancel=0x7f08000d;
        public static final int title_new_folder=0x7f080009;
        public static final int title_rename_folder=0x7f08000a;
        public static final int title_set_alert_time=0x7f08000b;
        public static final int toast_delete_no_all=0x7f08001b;
        public static final int toast_delete_no_notes=0x7f08001a;
        public static final int toast_email=0x7f080023;
        public static final int toast_empty_content=0x7f08002f;
        public static final int toast_move_no_folders=0x7f08001c;
        public static final int toast_move_no_notes=0x7f08001d;
        public static final int toast_saved=0x7f08001e;
        public static final int toast_sendsms=0x7f080022;
        public static final int toast_settime_failed=0x7f08001f;
        public static final int toast_share=0x7f080021;
        public static final int toast_shortcut=0x7f080020;
        public static final int widget_havenot_content=0x7f08002b;
    }
    public static final class style {
        public static final int translucent=0x7f090000;
    }
    public static final class xml {
        public static final int noteswidget_info=0x7f040000;
        public static final int noteswidget_info4=0x7f040001;
    }
}
