package de.alnevia.mobilecaredemo;

public final class R {
    public static final class attr {
        public static final int text=0x7f010000;
        public static final int textColor=0x7f010001;
        public static final int textSize=0x7f010002;
    }
    public static final class color {
        public static final int app_base_color=0x7f07000f;
        public static final int background1=0x7f070008;
        public static final int background2=0x7f070009;
        public static final int background3=0x7f07000a;
        public static final int bottom_background=0x7f070001;
        public static final int foreground1=0x7f070006;
        public static final int foreground2=0x7f070007;
        public static final int heading_background=0x7f070004;
        public static final int heading_text=0x7f070003;
        public static final int light_red_background=0x7f07000e;
        public static final int pinned_header_background=0x7f07000d;
        public static final int session_foreground_past=0x7f07000c;
        public static final int title_background=0x7f070000;
        public static final int title_separator=0x7f07000b;
        public static final int title_text=0x7f070002;
        public static final int title_text_alt=0x7f070005;
    }
    public static final class dimen {
        public static final int colorstrip_height=0x7f090000;
        public static final int now_playing_height=0x7f090002;
        public static final int text_size_huge=0x7f090007;
        public static final int text_size_large=0x7f090006;
        public static final int text_size_medium=0x7f090005;
        public static final int text_size_micro=0x7f090003;
        public static final int text_size_small=0x7f090004;
        public static final int title_height=0x7f090001;
    }
    public static final class drawable {
        public static final int add_image_from_gallery=0x7f020000;
        public static final int bar_ic_add=0x7f020001;
        public static final int bar_ic_add_alt=0x7f020002;
        public static final int bar_ic_add_default=0x7f020003;
        public static final int bar_ic_add_light=0x7f020004;
        public static final int bar_ic_archive=0x7f020005;
        public static final int bar_ic_archive_alt=0x7f020006;
        public static final int bar_ic_archive_default=0x7f020007;
        public static final int bar_ic_archive_light=0x7f020008;
        public static final int bar_ic_back=0x7f020009;
        public static final int bar_ic_back_alt=0x7f02000a;
        public static final int bar_ic_back_default=0x7f02000b;
        public static final int bar_ic_back_light=0x7f02000c;
        public static final int bar_ic_barcode=0x7f02000d;
        public static final int bar_ic_barcode_alt=0x7f02000e;
        public static final int bar_ic_barcode_default=0x7f02000f;
        public static final int bar_ic_barcode_light=0x7f020010;
        public static final int bar_ic_camera=0x7f020011;
        public static final int bar_ic_camera_alt=0x7f020012;
        public static final int bar_ic_camera_default=0x7f020013;
        public static final int bar_ic_camera_light=0x7f020014;
        public static final int bar_ic_chartlist=0x7f020015;
        public static final int bar_ic_chartlist_alt=0x7f020016;
        public static final int bar_ic_chartlist_default=0x7f020017;
        public static final int bar_ic_chartlist_light=0x7f020018;
        public static final int bar_ic_filevalid=0x7f020019;
        public static final int bar_ic_filevalid_alt=0x7f02001a;
        public static final int bar_ic_filevalid_default=0x7f02001b;
        public static final int bar_ic_filevalid_light=0x7f02001c;
        public static final int bar_ic_home=0x7f02001d;
        public static final int bar_ic_home_alt=0x7f02001e;
        public static final int bar_ic_home_default=0x7f02001f;
        public static final int bar_ic_home_light=0x7f020020;
        public static final int bar_ic_info=0x7f020021;
        public static final int bar_ic_info_alt=0x7f020022;
        public static final int bar_ic_info_default=0x7f020023;
        public static final int bar_ic_info_light=0x7f020024;
        public static final int bar_ic_measure=0x7f020025;
        public static final int bar_ic_measure_alt=0x7f020026;
        public static final int bar_ic_measure_default=0x7f020027;
        public static final int bar_ic_measure_light=0x7f020028;
        public static final int bar_ic_menu=0x7f020029;
        public static final int bar_ic_menu_alt=0x7f02002a;
        public static final int bar_ic_menu_default=0x7f02002b;
        public static final int bar_ic_menu_light=0x7f02002c;
        public static final int bar_ic_ok=0x7f02002d;
        public static final int bar_ic_ok_alt=0x7f02002e;
        public static final int bar_ic_ok_default=0x7f02002f;
        public static final int bar_ic_ok_light=0x7f020030;
        public static final int bar_ic_patient=0x7f020031;
        public static final int bar_ic_patient_alt=0x7f020032;
        public static final int bar_ic_patient_default=0x7f020033;
        public static final int bar_ic_patient_light=0x7f020034;
        public static final int bar_ic_refresh=0x7f020035;
        public static final int bar_ic_refresh_alt=0x7f020036;
        public static final int bar_ic_refresh_default=0x7f020037;
        public static final int bar_ic_refresh_light=0x7f020038;
        public static final int bar_ic_report_alt=0x7f020039;
        public static final int bar_ic_report_default=0x7f02003a;
        public static final int bar_ic_returnsearch=0x7f02003b;
        public static final int bar_ic_returnsearch_alt=0x7f02003c;
        public static final int bar_ic_returnsearch_default=0x7f02003d;
        public static final int bar_ic_returnsearch_light=0x7f02003e;
        public static final int bar_ic_save=0x7f02003f;
        public static final int bar_ic_save_alt=0x7f020040;
        public static final int bar_ic_save_default=0x7f020041;
        public static final int bar_ic_save_light=0x7f020042;
        public static final int bar_ic_search=0x7f020043;
        public static final int bar_ic_search_alt=0x7f020044;
        public static final int bar_ic_search_default=0x7f020045;
        public static final int bar_ic_search_light=0x7f020046;
        public static final int bar_ic_send=0x7f020047;
        public static final int bar_ic_send_alt=0x7f020048;
        public static final int bar_ic_send_default=0x7f020049;
        public static final int bar_ic_send_light=0x7f02004a;
        public static final int body=0x7f02004b;
        public static final int body_old=0x7f02004c;
        public static final int c=0x7f02004d;
        public static final int c0=0x7f02004e;
        public static final int c10=0x7f02004f;
        public static final int c2=0x7f020050;
        public static final int c2b=0x7f020051;
        public static final int c4=0x7f020052;
        public static final int c6=0x7f020053;
        public static final int c8=0x7f020054;
        public static final int cam_btn_make_photo=0x7f020055;
        public static final int cam_btn_make_photo_alt=0x7f020056;
        public static final int cam_btn_make_photo_default=0x7f020057;
        public static final int control_panel=0x7f020058;
        public static final int dash_btn_bg_pressed=0x7f020059;
        public static final int dash_btn_bg_selected=0x7f02005a;
        public static final int dash_btn_camera=0x7f02005b;
        public static final int dash_btn_camera_default=0x7f02005c;
        public static final int dash_btn_camera_pressed=0x7f02005d;
        public static final int dash_btn_camera_selected=0x7f02005e;
        public static final int dash_btn_chart=0x7f02005f;
        public static final int dash_btn_chart_default=0x7f020060;
        public static final int dash_btn_chart_pressed=0x7f020061;
        public static final int dash_btn_chart_selected=0x7f020062;
        public static final int dash_btn_customer=0x7f020063;
        public static final int dash_btn_customer_default=0x7f020064;
        public static final int dash_btn_customer_pressed=0x7f020065;
        public static final int dash_btn_customer_selected=0x7f020066;
        public static final int dash_btn_data=0x7f020067;
        public static final int dash_btn_data_default=0x7f020068;
        public static final int dash_btn_data_pressed=0x7f020069;
        public static final int dash_btn_data_selected=0x7f02006a;
        public static final int dash_btn_history=0x7f02006b;
        public static final int dash_btn_history_default=0x7f02006c;
        public static final int dash_btn_history_pressed=0x7f02006d;
        public static final int dash_btn_history_selected=0x7f02006e;
        public static final int dash_btn_report=0x7f02006f;
        public static final int dash_btn_report_default=0x7f020070;
        public static final int dash_btn_report_pressed=0x7f020071;
        public static final int dash_btn_report_selected=0x7f020072;
        public static final int dash_title_button=0x7f020073;
        public static final int dash_title_logo=0x7f020074;
        public static final int dash_title_logo_default=0x7f020075;
        public static final int dash_title_logo_pressed=0x7f020076;
        public static final int dash_title_logo_selected=0x7f020077;
        public static final int empty_list=0x7f020078;
        public static final int error_icon=0x7f020079;
        public static final int ic_barcode=0x7f02007a;
        public static final int ic_chart=0x7f02007b;
        public static final int ic_launcher=0x7f02007c;
        public static final int ic_menu_agenda=0x7f02007d;
        public static final int ic_menu_archive=0x7f02007e;
        public static final int ic_report=0x7f02007f;
        public static final int image_button_state=0x7f020080;
        public static final int maui_development=0x7f020081;
        public static final int maui_signature=0x7f020082;
        public static final int mbg=0x7f020083;
        public static final int measure_bg=0x7f020084;
        public static final int patientfile=0x7f020085;
    }
    public static final class id {
        public static final int BackupLinearLayout=0x7f0a0000;
        public static final int CustomerListLinearLayout=0x7f0a0020;
        public static final int GalleryGrid=0x7f0a0035;
        public static final int ProgressBar01=0x7f0a004d;
        public static final int ProgressBar02=0x7f0a0048;
        public static final int ProgressBar03=0x7f0a0043;
        public static final int ScrollView01=0x7f0a001a;
        public static final int TableLayout01=0x7f0a002e;
        public static final int TitleBarArchive=0x7f0a0059;
        public static final int TitleBarBarcode=0x7f0a0058;
        public static final int TitleBarSearch=0x7f0a0022;
        public static final int adapter_checkbox=0x7f0a0033;
        public static final int adapter_image=0x7f0a0032;
        public static final int adapter_text=0x7f0a0034;
        public static final int autoWebView=0x7f0a0007;
        public static final int backup_new=0x7f0a0008;
        public static final int bt_braden_save=0x7f0a0011;
        public static final int bt_make_selection=0x7f0a0037;
        public static final int bt_necroticcolor=0x7f0a004b;
        public static final int bt_new_pic=0x7f0a0036;
        public static final int bt_pocketcolor=0x7f0a0046;
        public static final int bt_save=0x7f0a0030;
        public static final int bt_save_report=0x7f0a005f;
        public static final int bt_send_report=0x7f0a0062;
        public static final int bt_woundcolor=0x7f0a0041;
        public static final int btn_calibration=0x7f0a0019;
        public static final int btn_cam=0x7f0a0015;
        public static final int btn_cam_cancel=0x7f0a0017;
        public static final int btn_title_back=0x7f0a0001;
        public static final int btn_title_home=0x7f0a0026;
        public static final int btn_title_refresh=0x7f0a0061;
        public static final int btn_title_save=0x7f0a0064;
        public static final int camerapreview=0x7f0a0012;
        public static final int chart_layout=0x7f0a001b;
        public static final int chart_save=0x7f0a001d;
        public static final int chart_send=0x7f0a001e;
        public static final int childTextView=0x7f0a001f;
        public static final int control_view=0x7f0a0016;
        public static final int customer_new=0x7f0a0023;
        public static final int dash_btn_camera=0x7f0a002a;
        public static final int dash_btn_chart=0x7f0a002d;
        public static final int dash_btn_customer=0x7f0a002c;
        public static final int dash_btn_data=0x7f0a0028;
        public static final int dash_btn_history=0x7f0a0029;
        public static final int dash_title_dashboard_name=0x7f0a0027;
        public static final int dash_title_list_name=0x7f0a0002;
        public static final int dash_title_report_name=0x7f0a0006;
        public static final int edittext_cam_description=0x7f0a0018;
        public static final int edittext_wound_description=0x7f0a004e;
        public static final int empty_text=0x7f0a0021;
        public static final int empty_view=0x7f0a001c;
        public static final int face_1=0x7f0a0051;
        public static final int face_2=0x7f0a0052;
        public static final int face_3=0x7f0a0053;
        public static final int face_4=0x7f0a0054;
        public static final int face_5=0x7f0a0055;
        public static final int face_6=0x7f0a0056;
        public static final int form_gallery=0x7f0a002f;
        public static final int groupButton1=0x7f0a0039;
        public static final int groupTextView=0x7f0a0038;
        public static final int history_type=0x7f0a003a;
        public static final int home_btn_report=0x7f0a002b;
        public static final int home_root=0x7f0a0025;
        public static final int image_view=0x7f0a0065;
        public static final int isNecroticcolor=0x7f0a0049;
        public static final int isPocketcolor=0x7f0a0044;
        public static final int isWound=0x7f0a003f;
        public static final int list_item_bottom1=0x7f0a0004;
        public static final int list_item_bottom2=0x7f0a0005;
        public static final int list_item_bottom3=0x7f0a0024;
        public static final int list_item_top=0x7f0a0003;
        public static final int list_item_top1=0x7f0a0009;
        public static final int list_item_top2=0x7f0a000a;
        public static final int manualcalibrationbutton=0x7f0a003d;
        public static final int manualcalibrationview=0x7f0a003c;
        public static final int manualcalibrationwebview=0x7f0a003b;
        public static final int measurewoundview=0x7f0a003e;
        public static final int mwtools_save=0x7f0a004f;
        public static final int necroticcolor=0x7f0a004a;
        public static final int necroticlabel=0x7f0a004c;
        public static final int pain_value=0x7f0a0050;
        public static final int patient_list_icon=0x7f0a005a;
        public static final int patient_list_item_bottom1=0x7f0a005d;
        public static final int patient_list_item_bottom2=0x7f0a005e;
        public static final int patient_list_item_top1=0x7f0a005b;
        public static final int patient_list_item_top2=0x7f0a005c;
        public static final int pocketcolor=0x7f0a0045;
        public static final int pocketlabel=0x7f0a0047;
        public static final int report_info_text=0x7f0a0060;
        public static final int sigView1=0x7f0a0063;
        public static final int slider=0x7f0a0057;
        public static final int sp_activity=0x7f0a000d;
        public static final int sp_friction=0x7f0a0010;
        public static final int sp_mobility=0x7f0a000e;
        public static final int sp_moisture=0x7f0a000c;
        public static final int sp_nutrition=0x7f0a000f;
        public static final int sp_sensoryPerception=0x7f0a000b;
        public static final int tableLayout1=0x7f0a0031;
        public static final int view_head=0x7f0a0013;
        public static final int view_wound_area=0x7f0a0014;
        public static final int viewimage_measure=0x7f0a0066;
        public static final int wound_list_item_bottom1=0x7f0a006d;
        public static final int wound_list_item_bottom2=0x7f0a006e;
        public static final int wound_list_item_heading=0x7f0a0069;
        public static final int wound_list_item_top1=0x7f0a006b;
        public static final int wound_list_item_top2=0x7f0a006c;
        public static final int wound_list_last_changed=0x7f0a006a;
        public static final int wound_list_name=0x7f0a0067;
        public static final int wound_local_edittext=0x7f0a006f;
        public static final int wound_new=0x7f0a0068;
        public static final int woundcolor=0x7f0a0040;
        public static final int woundlabel=0x7f0a0042;
    }
    public static final class layout {
        public static final int archive_activity=0x7f030000;
        public static final int archive_list_item=0x7f030001;
        public static final int auto_html=0x7f030002;
        public static final int backup_activity=0x7f030003;
        public static final int backup_list_item=0x7f030004;
        public static final int bradenscale=0x7f030005;
        public static final int camera=0x7f030006;
        public static final int chart_activity=0x7f030007;
        public static final int child_layout=0x7f030008;
        public static final int customer_list_activity=0x7f030009;
        public static final int customer_list_item=0x7f03000a;
        public static final int dashboard=0x7f03000b;
        public static final int data_form=0x7f03000c;
        public static final int form_barcode_button_layout=0x7f03000d;
        public static final int form_button_layout=0x7f03000e;
        public static final int form_datebutton_layout=0x7f03000f;
        public static final int form_edittext_layout=0x7f030010;
        public static final int form_heading_layout=0x7f030011;
        public static final int form_ratingbar_layout=0x7f030012;
        public static final int form_ratingbarsmall_layout=0x7f030013;
        public static final int form_spinner_layout=0x7f030014;
        public static final int form_text_layout=0x7f030015;
        public static final int gallery_adapter=0x7f030016;
        public static final int gallery_called_from_report=0x7f030017;
        public static final int gallery_grid=0x7f030018;
        public static final int gallery_simple_adapter=0x7f030019;
        public static final int group_layout=0x7f03001a;
        public static final int history_report_list_item=0x7f03001b;
        public static final int list_form=0x7f03001c;
        public static final int manualcalibration=0x7f03001d;
        public static final int measurewound=0x7f03001e;
        public static final int measurewoundtools=0x7f03001f;
        public static final int painscale=0x7f030020;
        public static final int patient_archive_activity=0x7f030021;
        public static final int patient_list_activity=0x7f030022;
        public static final int patient_list_item=0x7f030023;
        public static final int report=0x7f030024;
        public static final int report_list_activity=0x7f030025;
        public static final int savedreport=0x7f030026;
        public static final int signature_activity=0x7f030027;
        public static final int view_image=0x7f030028;
        public static final int wound_list_activity=0x7f030029;
        public static final int wound_list_item=0x7f03002a;
        public static final int wound_localisation=0x7f03002b;
    }
    public static final class raw {
        public static final int chart1=0x7f050000;
        public static final int chart2=0x7f050001;
        public static final int chart3=0x7f050002;
        public static final int chart4=0x7f050003;
        public static final int checkbox1=0x7f050004;
        public static final int checkbox2=0x7f050005;
        public static final int checkbox3=0x7f050006;
        public static final int date1=0x7f050007;
        public static final int date2=0x7f050008;
        public static final int date3=0x7f050009;
        public static final int edittext1=0x7f05000a;
        public static final int edittext2=0x7f05000b;
        public static final int edittext3=0x7f05000c;
        public static final int footer=0x7f05000d;
        public static final int header=0x7f05000e;
        public static final int heading1=0x7f05000f;
        public static final int heading2=0x7f050010;
        public static final int img1=0x7f050011;
        public static final int img2=0x7f050012;
        public static final int img3=0x7f050013;
        public static final int keystore=0x7f050014;
        public static final int line1=0x7f050015;
        public static final int mcform=0x7f050016;
        public static final int mcform2=0x7f050017;
        public static final int mcform21=0x7f050018;
        public static final int mcform3=0x7f050019;
        public static final int rating1=0x7f05001a;
        public static final int rating2=0x7f05001b;
        public static final int rating3=0x7f05001c;
        public static final int signature1=0x7f05001d;
        public static final int signature2=0x7f05001e;
        public static final int signature3=0x7f05001f;
        public static final int signature4=0x7f050020;
        public static final int spinner1=0x7f050021;
        public static final int spinner2=0x7f050022;
        public static final int spinner3=0x7f050023;
        public static final int text1=0x7f050024;
        public static final int text2=0x7f050025;
        public static final int time1=0x7f050026;
        public static final int time2=0x7f050027;
        public static final int time3=0x7f050028;
    }
    public static final class string {
        public static final int AddData=0x7f060036;
        public static final int AddMachine=0x7f060031;
        public static final int AddWounds=0x7f060032;
        public static final int Archive=0x7f060037;
        public static final int Backup=0x7f060034;
        public static final int ItemNotFound=0x7f060038;
        public static final int Measure=0x7f060033;
        public static final int Settings=0x7f060035;
        public static final int about_button=0x7f06003a;
        public static final int about_demo_text=0x7f06004a;
        public static final int about_demo_title=0x7f060049;
        public static final int about_text=0x7f06003b;
        public static final int about_title=0x7f060039;
        public static final int actionbar_add_data_item=0x7f0600b9;
        public static final int actionbar_add_list_item=0x7f0600b8;
        public static final int actionbar_archive=0x7f0600c1;
        public static final int actionbar_backup=0x7f0600c0;
        public static final int actionbar_chart=0x7f0600c3;
        public static final int actionbar_dashboard=0x7f0600ba;
        public static final int actionbar_gallery=0x7f0600bf;
        public static final int actionbar_history=0x7f0600bb;
        public static final int actionbar_information=0x7f0600be;
        public static final int actionbar_patient_archive=0x7f0600c2;
        public static final int actionbar_report=0x7f0600bd;
        public static final int actionbar_woundlist=0x7f0600bc;
        public static final int alert_button=0x7f060066;
        public static final int alert_same_number=0x7f060065;
        public static final int alert_save=0x7f060064;
        public static final int alert_title=0x7f060063;
        public static final int app_name=0x7f06002c;
        public static final int archive_menu_title=0x7f060052;
        public static final int archive_restore=0x7f060051;
        public static final int backup_backup_msg=0x7f06005e;
        public static final int backup_backup_title=0x7f06005f;
        public static final int backup_info_msg=0x7f06005b;
        public static final int backup_info_title=0x7f06005a;
        public static final int backup_new=0x7f060055;
        public static final int backup_progress_backup_text=0x7f060057;
        public static final int backup_progress_backup_title=0x7f060056;
        public static final int backup_progress_restore_text=0x7f060059;
        public static final int backup_progress_restore_title=0x7f060058;
        public static final int backup_restore_msg=0x7f060060;
        public static final int backup_restore_title=0x7f060061;
        public static final int backup_warning_msg=0x7f06005d;
        public static final int backup_warning_title=0x7f06005c;
        public static final int boolean_false=0x7f06006a;
        public static final int boolean_true=0x7f060069;
        public static final int bs_result=0x7f06008a;
        public static final int bs_title=0x7f060089;
        public static final int bt_calc=0x7f06008b;
        public static final int btn_camera=0x7f060023;
        public static final int btn_chart=0x7f060027;
        public static final int btn_customer=0x7f060024;
        public static final int btn_data=0x7f060021;
        public static final int btn_forward=0x7f060067;
        public static final int btn_gallery=0x7f060068;
        public static final int btn_history=0x7f060022;
        public static final int btn_make_selection=0x7f06006f;
        public static final int btn_new_pic=0x7f06006e;
        public static final int btn_notes=0x7f060026;
        public static final int btn_report=0x7f060025;
        public static final int btn_save=0x7f060062;
        public static final int btn_save_report=0x7f060072;
        public static final int btn_save_send_report=0x7f060071;
        public static final int btn_send_report=0x7f060070;
        public static final int cam_cancel=0x7f06006c;
        public static final int cam_description=0x7f06006d;
        public static final int cam_save=0x7f06006b;
        public static final int chart_dialog_title=0x7f060088;
        public static final int chart_email_body=0x7f06002b;
        public static final int chart_email_subject=0x7f06002a;
        public static final int chart_empty_text=0x7f060081;
        public static final int chart_empty_title=0x7f060080;
        public static final int chart_false=0x7f060083;
        public static final int chart_progress_text=0x7f060086;
        public static final int chart_saving_finished_text=0x7f060085;
        public static final int chart_saving_finished_title=0x7f060084;
        public static final int chart_stars=0x7f060087;
        public static final int chart_true=0x7f060082;
        public static final int delete_text=0x7f06003c;
        public static final int description_back=0x7f06001c;
        public static final int description_home=0x7f06001f;
        public static final int description_logo=0x7f06001d;
        public static final int description_refresh=0x7f060020;
        public static final int description_search=0x7f06001e;
        public static final int email_body=0x7f060029;
        public static final int email_subject=0x7f060028;
        public static final int empty_archive_list=0x7f060053;
        public static final int empty_backup_list=0x7f060054;
        public static final int empty_gallery=0x7f06007a;
        public static final int empty_history_list=0x7f060050;
        public static final int empty_list=0x7f060041;
        public static final int empty_search_list=0x7f060042;
        public static final int empty_string=0x7f06002e;
        public static final int empty_wound_list=0x7f06004c;
        public static final int error_backup_does_not_exist=0x7f0600d5;
        public static final int error_backup_does_not_exist_heading=0x7f0600d4;
        public static final int error_column=0x7f0600c9;
        public static final int error_column_heading=0x7f0600c8;
        public static final int error_copy_db_to_file=0x7f0600d3;
        public static final int error_copy_db_to_file_heading=0x7f0600d2;
        public static final int error_copy_file_to_db=0x7f0600d1;
        public static final int error_copy_file_to_db_heading=0x7f0600d0;
        public static final int error_db_delete_fail=0x7f0600d7;
        public static final int error_db_delete_fail_heading=0x7f0600d6;
        public static final int error_delete_home_dir=0x7f0600cf;
        public static final int error_delete_home_dir_heading=0x7f0600ce;
        public static final int error_filesystem=0x7f0600c7;
        public static final int error_filesystem_heading=0x7f0600c6;
        public static final int error_load_image=0x7f0600c5;
        public static final int error_load_image_heading=0x7f0600c4;
        public static final int error_storage=0x7f0600dd;
        public static final int error_storage_heading=0x7f0600dc;
        public static final int error_write_db_img=0x7f0600cd;
        public static final int error_write_db_img_heading=0x7f0600cc;
        public static final int error_write_sd_card=0x7f0600cb;
        public static final int error_write_sd_card_heading=0x7f0600ca;
        public static final int error_writing_report=0x7f0600db;
        public static final int error_writing_report_heading=0x7f0600da;
        public static final int error_writing_rtf=0x7f0600d9;
        public static final int error_writing_rtf_heading=0x7f0600d8;
        public static final int error_wrong_barcode=0x7f0600df;
        public static final int error_wrong_barcode_heading=0x7f0600de;
        public static final int kopf_okzipital=0x7f06000d;
        public static final int kopf_rostal=0x7f06000c;
        public static final int li_fuss_distal=0x7f06001a;
        public static final int li_fuss_proximal=0x7f06001b;
        public static final int li_hand_dorsal=0x7f060003;
        public static final int li_hand_palmar=0x7f060002;
        public static final int li_oberarm_anterior=0x7f06000a;
        public static final int li_oberarm_posterior=0x7f06000b;
        public static final int li_oberschenkel_dorsal=0x7f060013;
        public static final int li_oberschenkel_ventral=0x7f060012;
        public static final int li_unterarm_anterior=0x7f060006;
        public static final int li_unterarm_posterior=0x7f060007;
        public static final int li_unterschenkel_dorsal=0x7f060017;
        public static final int li_unterschenkel_ventral=0x7f060016;
        public static final int list_last_entry=0x7f060045;
        public static final int list_number_charts=0x7f060048;
        public static final int list_number_images=0x7f060046;
        public static final int list_number_patient_number=0x7f060044;
        public static final int list_number_reports=0x7f060047;
        public static final int list_number_wounds=0x7f060043;
        public static final int lv_item_archive=0x7f06003f;
        public static final int lv_item_edit=0x7f060040;
        public static final int lv_item_menu=0x7f06003d;
        public static final int lv_item_view=0x7f06003e;
        public static final int mc_ok=0x7f0600a9;
        public static final int ps_button=0x7f0600ab;
        public static final int ps_title=0x7f0600aa;
        public static final int re_fuss_distal=0x7f060018;
        public static final int re_fuss_proximal=0x7f060019;
        public static final int re_hand_dorsal=0x7f060001;
        public static final int re_hand_palmar=0x7f060000;
        public static final int re_oberarm_anterior=0x7f060008;
        public static final int re_oberarm_posterior=0x7f060009;
        public static final int re_oberschenkel_dorsal=0x7f060011;
        public static final int re_oberschenkel_ventral=0x7f060010;
        public static final int re_unterarm_anterior=0x7f060004;
        public static final int re_unterarm_posterior=0x7f060005;
        public static final int re_unterschenkel_dorsal=0x7f060015;
        public static final int re_unterschenkel_ventral=0x7f060014;
        public static final int report_filename=0x7f06002f;
        public static final int report_info_text=0x7f060079;
        public static final int report_progress_text=0x7f060074;
        public static final int report_progress_title=0x7f060073;
        public static final int rumpf_dorsal=0x7f06000f;
        public static final int rumpf_ventral=0x7f06000e;
        public static final int saving_again_text=0x7f060078;
        public static final int saving_again_title=0x7f060077;
        public static final int saving_finished_text=0x7f060076;
        public static final int saving_finished_title=0x7f060075;
        public static final int search=0x7f060030;
        public static final int search_hint=0x7f06002d;
        public static final int signature_empty=0x7f0600b7;
        public static final int sl_activity=0x7f06008e;
        public static final int sl_friction=0x7f060091;
        public static final int sl_mobility=0x7f06008f;
        public static final int sl_moisture=0x7f06008d;
        public static final int sl_nutrition=0x7f060090;
        public static final int sl_sensoryPerception=0x7f06008c;
        public static final int sp_activity00=0x7f06009a;
        public static final int sp_activity01=0x7f06009b;
        public static final int sp_activity02=0x7f06009c;
        public static final int sp_activity03=0x7f06009d;
        public static final int sp_friction00=0x7f0600a6;
        public static final int sp_friction01=0x7f0600a7;
        public static final int sp_friction02=0x7f0600a8;
        public static final int sp_mobility00=0x7f06009e;
        public static final int sp_mobility01=0x7f06009f;
        public static final int sp_mobility02=0x7f0600a0;
        public static final int sp_mobility03=0x7f0600a1;
        public static final int sp_moisture00=0x7f060096;
        public static final int sp_moisture01=0x7f060097;
        public static final int sp_moisture02=0x7f060098;
        public static final int sp_moisture03=0x7f060099;
        public static final int sp_nutrition00=0x7f0600a2;
        public static final int sp_nutrition01=0x7f0600a3;
        public static final int sp_nutrition02=0x7f0600a4;
        public static final int sp_nutrition03=0x7f0600a5;
        public static final int sp_sensoryPerception00=0x7f060092;
        public static final int sp_sensoryPerception01=0x7f060093;
        public static final int sp_sensoryPerception02=0x7f060094;
        public static final int sp_sensoryPerception03=0x7f060095;
        public static final int toast_demo_text=0x7f06004b;
        public static final int view_image_info_comment=0x7f06007f;
        public static final int view_image_info_date=0x7f06007d;
        public static final int view_image_info_filename=0x7f06007c;
        public static final int view_image_info_time=0x7f06007e;
        public static final int view_image_info_title=0x7f06007b;
        public static final int wm_editnecrotic=0x7f0600b2;
        public static final int wm_editpocket=0x7f0600b1;
        public static final int wm_editwound=0x7f0600b0;
        public static final int wm_recalibrate=0x7f0600b4;
        public static final int wm_save=0x7f0600b5;
        public static final int wm_size=0x7f0600b3;
        public static final int wm_wait=0x7f0600b6;
        public static final int wound_list_images=0x7f06004f;
        public static final int wound_list_last_changed=0x7f06004d;
        public static final int wound_list_reports=0x7f06004e;
        public static final int woundlocal_description=0x7f0600ad;
        public static final int woundlocal_instructions=0x7f0600ae;
        public static final int woundlocal_title=0x7f0600ac;
        public static final int woundlocal_xy_error=0x7f0600af;
    }
    public static final class style {
        public static final int BarcodeButtonStyle=0x7f080018;
        public static final int BottomBar=0x7f080002;
        public static final int ButtonStyle=0x7f080017;
        public static final int DateButtonStyle=0x7f080015;
        public static final int EditTextStyle=0x7f080013;
        public static final int HeadingStyle=0x7f080014;
        public static final int HomeButton=0x7f080000;
        public static final int ListItem=0x7f08000e;
        public static final int NoteContent=0x7f08000c;
        public static final int NoteCreate=0x7f08000b;
        public static final int NoteTime=0x7f08000d;
        public static final int RatingBarStyle=0x7f080019;
        public static final int RatingBarStyleSmall=0x7f08001a;
        public static final int SessionSubtitle=0x7f08000a;
        public static final int SessionTitle=0x7f080009;
        public static final int SpinnerStyle=0x7f080016;
        public static final int TextBody=0x7f080011;
        public static final int TextHeader=0x7f08000f;
        public static final int TextHeaderTwo=0x7f080010;
        public static final int TextStyle=0x7f080012;
        public static final int Theme=0x7f08001c;
        public static final int Theme_IOSched=0x7f08001d;
        public static final int Theme_IOSched_Fullscreen=0x7f08001e;
        public static final int Theme_Transparent=0x7f08001b;
        public static final int TitleBar=0x7f080001;
        public static final int TitleBarAction=0x7f080003;
        public static final int TitleBarLogo=0x7f080006;
        public static final int TitleBarProgressIndicator=0x7f080004;
        public static final int TitleBarSeparator=0x7f080005;
        public static final int TitleBarSpring=0x7f080007;
        public static final int TitleBarText=0x7f080008;
    }
    public static final class styleable {
        public static final int[] Gallery = { 0x0101004c };
        public static final int[] GalleryTheme = { 0x0101004c };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
          attribute's value can be found in the {@link #Gallery} array.


          @attr name android:galleryItemBackground
        */
        public static final int Gallery_android_galleryItemBackground = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
          attribute's value can be found in the {@link #GalleryTheme} array.


          @attr name android:galleryItemBackground
        */
        public static final int GalleryTheme_android_galleryItemBackground = 0;
        /**
          <p>This symbol is the offset where the {@link de.alnevia.mobilecaredemo.R.attr#text}
          attribute's value can be found in the {@link #LabelView} array.


          @attr name de.alnevia.mobilecaredemo:text
        */
        public static final int LabelView_text = 0;
        /**
          <p>This symbol is the offset where the {@link de.alnevia.mobilecaredemo.R.attr#textColor}
          attribute's value can be found in the {@link #LabelView} array.


          @attr name de.alnevia.mobilecaredemo:textColor
        */
        public static final int LabelView_textColor = 1;
        /**
          <p>This symbol is the offset where the {@link de.alnevia.mobilecaredemo.R.attr#textSize}
          attribute's value can be found in the {@link #LabelView} array.


          @attr name de.alnevia.mobilecaredemo:textSize
        */
        public static final int LabelView_textSize = 2;
        /** Attributes that can be used with a LabelView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #LabelView_text de.alnevia.mobilecaredemo:text}</code></td><td></td></tr>
           <tr><td><code>{@link #LabelView_textColor de.alnevia.mobilecaredemo:textColor}</code></td><td></td></tr>
           <tr><td><code>{@link #LabelView_textSize de.alnevia.mobilecaredemo:textSize}</code></td><td></td></tr>
           </table>
           @see #LabelView_text
           @see #LabelView_textColor
           @see #LabelView_textSize
         */
        public static final int[] LabelView = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
    }
    public static final class xml {
        public static final int object_data=0x7f040000;
        public static final int object_list=0x7f040001;
        public static final int object_patient=0x7f040002;
        public static final int searchable=0x7f040003;
        public static final int seek_bg=0x7f040004;
        public static final int seek_but=0x7f040005;
    }
}
