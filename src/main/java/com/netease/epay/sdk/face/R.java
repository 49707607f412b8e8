package com.netease.epay.sdk.face;

public final class R {
    public static final class anim {
        public static final int epaysdk_dialog_scale_in = 0x7f040019;
        public static final int epaysdk_dialog_scale_out = 0x7f04001a;
        public static final int epaysdk_fade_in = 0x7f04001b;
        public static final int epaysdk_fade_out = 0x7f04001c;
    }
    public static final class attr {
        public static final int epaysdk_barColor = 0x7f0101ca;
        public static final int epaysdk_barSpinCycleTime = 0x7f0101ce;
        public static final int epaysdk_barWidth = 0x7f0101d1;
        public static final int epaysdk_circleRadius = 0x7f0101cf;
        public static final int epaysdk_circle_color = 0x7f0101b7;
        public static final int epaysdk_circle_width = 0x7f0101b6;
        public static final int epaysdk_enabled = 0x7f0101c6;
        public static final int epaysdk_fillRadius = 0x7f0101d0;
        public static final int epaysdk_gridColor = 0x7f0101db;
        public static final int epaysdk_hint = 0x7f0101c4;
        public static final int epaysdk_hintColor = 0x7f0101c5;
        public static final int epaysdk_inputType = 0x7f0101c7;
        public static final int epaysdk_isBackShow = 0x7f0101b1;
        public static final int epaysdk_isCloseShow = 0x7f0101b3;
        public static final int epaysdk_isDoneShow = 0x7f0101b2;
        public static final int epaysdk_isShowBack = 0x7f0101c0;
        public static final int epaysdk_isShowClose = 0x7f0101bf;
        public static final int epaysdk_isShowSubtitle = 0x7f0101c1;
        public static final int epaysdk_isSubtitleShow = 0x7f0101b0;
        public static final int epaysdk_key = 0x7f0101c2;
        public static final int epaysdk_keyColor = 0x7f0101c3;
        public static final int epaysdk_lineColor = 0x7f0101da;
        public static final int epaysdk_lineWidth = 0x7f0101dc;
        public static final int epaysdk_linearProgress = 0x7f0101d2;
        public static final int epaysdk_main_title = 0x7f0101af;
        public static final int epaysdk_maxHeight = 0x7f0101c8;
        public static final int epaysdk_maxTextSize = 0x7f0101b4;
        public static final int epaysdk_max_time = 0x7f0101b8;
        public static final int epaysdk_minTextSize = 0x7f0101b5;
        public static final int epaysdk_passwordLength = 0x7f0101dd;
        public static final int epaysdk_passwordTransformation = 0x7f0101de;
        public static final int epaysdk_passwordType = 0x7f0101df;
        public static final int epaysdk_progressIndeterminate = 0x7f0101c9;
        public static final int epaysdk_redus_color = 0x7f0101bb;
        public static final int epaysdk_rimColor = 0x7f0101cb;
        public static final int epaysdk_rimWidth = 0x7f0101cc;
        public static final int epaysdk_spinSpeed = 0x7f0101cd;
        public static final int epaysdk_stepCount = 0x7f0101d6;
        public static final int epaysdk_stepIndex = 0x7f0101d5;
        public static final int epaysdk_stepMargin = 0x7f0101d4;
        public static final int epaysdk_textColor = 0x7f0101d8;
        public static final int epaysdk_textSize = 0x7f0101d9;
        public static final int epaysdk_text_color = 0x7f0101ba;
        public static final int epaysdk_text_redus = 0x7f0101bc;
        public static final int epaysdk_text_size = 0x7f0101b9;
        public static final int epaysdk_tickSize = 0x7f0101d3;
        public static final int epaysdk_tipsType = 0x7f0101d7;
        public static final int epaysdk_title = 0x7f0101be;
        public static final int epaysdk_type = 0x7f0101bd;
    }
    public static final class color {
        public static final int epaysdk_blue = 0x7f0d0074;
        public static final int epaysdk_color_txt_pay_method_disable = 0x7f0d0075;
        public static final int epaysdk_common_bg = 0x7f0d0076;
        public static final int epaysdk_divier_color = 0x7f0d0077;
        public static final int epaysdk_gary_333 = 0x7f0d0078;
        public static final int epaysdk_gary_444 = 0x7f0d0079;
        public static final int epaysdk_guide_box_corner_mark_color = 0x7f0d007a;
        public static final int epaysdk_light_gray = 0x7f0d007b;
        public static final int epaysdk_link = 0x7f0d007c;
        public static final int epaysdk_orderinfo_behavior_color = 0x7f0d007d;
        public static final int epaysdk_orderinfo_divider_color = 0x7f0d007e;
        public static final int epaysdk_orderinfo_item_color = 0x7f0d007f;
        public static final int epaysdk_text_green_color = 0x7f0d0080;
    }
    public static final class dimen {
        public static final int epaysdk_SIZE_FONT_TEXT_BIG_TITLE = 0x7f0900a8;
        public static final int epaysdk_align_hint_margin_bottom = 0x7f0900a9;
        public static final int epaysdk_bank_input_item_hight = 0x7f090011;
        public static final int epaysdk_bank_tip_textsize = 0x7f090012;
        public static final int epaysdk_btn_height = 0x7f090013;
        public static final int epaysdk_common_text_size_normal = 0x7f0900aa;
        public static final int epaysdk_dialog_title_hight = 0x7f090014;
        public static final int epaysdk_guide_box_corner_mark_length = 0x7f0900ab;
        public static final int epaysdk_pay_selector_width = 0x7f090015;
        public static final int epaysdk_photo_hint_margin_guide = 0x7f0900ac;
        public static final int epaysdk_psw_height = 0x7f090016;
        public static final int epaysdk_recognize_overlay_text_size = 0x7f0900ad;
        public static final int epaysdk_recognize_overlay_title_margin = 0x7f0900ae;
        public static final int epaysdk_sample_margin_top = 0x7f0900af;
        public static final int epaysdk_steady_hint_margin_guide = 0x7f0900b0;
    }
    public static final class drawable {
        public static final int epaysdk_actv_background = 0x7f020101;
        public static final int epaysdk_background = 0x7f020102;
        public static final int epaysdk_bg_black_dialog = 0x7f020103;
        public static final int epaysdk_bg_checked = 0x7f020104;
        public static final int epaysdk_bg_dialog = 0x7f020105;
        public static final int epaysdk_bg_discount = 0x7f020106;
        public static final int epaysdk_bg_edittext_white_shape = 0x7f020107;
        public static final int epaysdk_bg_green_checkbox = 0x7f020109;
        public static final int epaysdk_bg_item_bank_choose = 0x7f02010a;
        public static final int epaysdk_bg_main_button = 0x7f02010b;
        public static final int epaysdk_bg_motion_image = 0x7f02010c;
        public static final int epaysdk_bg_unchecked = 0x7f02010e;
        public static final int epaysdk_common_item_motion_step_divider = 0x7f02010f;
        public static final int epaysdk_face_bg_indicator = 0x7f020110;
        public static final int epaysdk_face_retry_nagetive = 0x7f020111;
        public static final int epaysdk_ic_close_blue = 0x7f020112;
        public static final int epaysdk_ic_detection = 0x7f020113;
        public static final int epaysdk_ic_fc_light_off = 0x7f020114;
        public static final int epaysdk_ic_fc_light_on = 0x7f020115;
        public static final int epaysdk_ic_key_del = 0x7f020116;
        public static final int epaysdk_ic_key_hide = 0x7f020117;
        public static final int epaysdk_ic_logo_2 = 0x7f020118;
        public static final int epaysdk_ic_scan_back = 0x7f020119;
        public static final int epaysdk_icon_back = 0x7f02011a;
        public static final int epaysdk_icon_balance = 0x7f02011b;
        public static final int epaysdk_icon_bank0001 = 0x7f02011c;
        public static final int epaysdk_icon_bank0002 = 0x7f02011d;
        public static final int epaysdk_icon_bank0003 = 0x7f02011e;
        public static final int epaysdk_icon_bank0004 = 0x7f02011f;
        public static final int epaysdk_icon_bank0005 = 0x7f020120;
        public static final int epaysdk_icon_bank0006 = 0x7f020121;
        public static final int epaysdk_icon_bank0007 = 0x7f020122;
        public static final int epaysdk_icon_bank0008 = 0x7f020123;
        public static final int epaysdk_icon_bank0009 = 0x7f020124;
        public static final int epaysdk_icon_bank0011 = 0x7f020125;
        public static final int epaysdk_icon_bank0013 = 0x7f020126;
        public static final int epaysdk_icon_bank0014 = 0x7f020127;
        public static final int epaysdk_icon_bank0016 = 0x7f020128;
        public static final int epaysdk_icon_bank0022 = 0x7f020129;
        public static final int epaysdk_icon_bank0024 = 0x7f02012a;
        public static final int epaysdk_icon_bank0067 = 0x7f02012b;
        public static final int epaysdk_icon_bank0077 = 0x7f02012c;
        public static final int epaysdk_icon_bank0080 = 0x7f02012d;
        public static final int epaysdk_icon_bank0119 = 0x7f02012e;
        public static final int epaysdk_icon_bank0122 = 0x7f02012f;
        public static final int epaysdk_icon_bank0170 = 0x7f020130;
        public static final int epaysdk_icon_bank0222 = 0x7f020131;
        public static final int epaysdk_icon_bank0223 = 0x7f020132;
        public static final int epaysdk_icon_bank0224 = 0x7f020133;
        public static final int epaysdk_icon_bank0225 = 0x7f020134;
        public static final int epaysdk_icon_bankdefault = 0x7f020135;
        public static final int epaysdk_icon_blue_back = 0x7f020136;
        public static final int epaysdk_icon_camera_scan = 0x7f020137;
        public static final int epaysdk_icon_checked = 0x7f020138;
        public static final int epaysdk_icon_cleanup = 0x7f02013a;
        public static final int epaysdk_icon_close = 0x7f02013b;
        public static final int epaysdk_icon_ebank = 0x7f02013d;
        public static final int epaysdk_icon_face = 0x7f02013e;
        public static final int epaysdk_icon_face_back = 0x7f02013f;
        public static final int epaysdk_icon_face_module_back = 0x7f020140;
        public static final int epaysdk_icon_finger = 0x7f020141;
        public static final int epaysdk_icon_fullpage_logo = 0x7f020142;
        public static final int epaysdk_icon_grey_warning = 0x7f020144;
        public static final int epaysdk_icon_idcard_back_sample = 0x7f020145;
        public static final int epaysdk_icon_idcard_front_sample = 0x7f020146;
        public static final int epaysdk_icon_loading_logo = 0x7f020147;
        public static final int epaysdk_icon_logo = 0x7f020148;
        public static final int epaysdk_icon_msg_fail = 0x7f020149;
        public static final int epaysdk_icon_msg_succ = 0x7f02014a;
        public static final int epaysdk_icon_next = 0x7f02014b;
        public static final int epaysdk_icon_pay_succ = 0x7f020151;
        public static final int epaysdk_icon_payaddcard = 0x7f020152;
        public static final int epaysdk_icon_phone = 0x7f020153;
        public static final int epaysdk_icon_redpaper1 = 0x7f020156;
        public static final int epaysdk_icon_secure = 0x7f020158;
        public static final int epaysdk_icon_slow = 0x7f020159;
        public static final int epaysdk_icon_sound_off = 0x7f02015a;
        public static final int epaysdk_icon_sound_on = 0x7f02015b;
        public static final int epaysdk_icon_sun = 0x7f02015c;
        public static final int epaysdk_icon_tips = 0x7f02015d;
        public static final int epaysdk_img_blink = 0x7f020161;
        public static final int epaysdk_img_blink_1 = 0x7f020162;
        public static final int epaysdk_img_blink_2 = 0x7f020163;
        public static final int epaysdk_img_cvv = 0x7f020164;
        public static final int epaysdk_img_expire = 0x7f020165;
        public static final int epaysdk_img_mouth = 0x7f020166;
        public static final int epaysdk_img_mouth_1 = 0x7f020167;
        public static final int epaysdk_img_mouth_2 = 0x7f020168;
        public static final int epaysdk_img_nod = 0x7f020169;
        public static final int epaysdk_img_nod_1 = 0x7f02016a;
        public static final int epaysdk_img_nod_2 = 0x7f02016b;
        public static final int epaysdk_img_nod_3 = 0x7f02016c;
        public static final int epaysdk_img_nod_4 = 0x7f02016d;
        public static final int epaysdk_img_nod_5 = 0x7f02016e;
        public static final int epaysdk_img_yaw = 0x7f020171;
        public static final int epaysdk_img_yaw_1 = 0x7f020172;
        public static final int epaysdk_img_yaw_2 = 0x7f020173;
        public static final int epaysdk_img_yaw_3 = 0x7f020174;
        public static final int epaysdk_img_yaw_4 = 0x7f020175;
        public static final int epaysdk_img_yaw_5 = 0x7f020176;
        public static final int epaysdk_selector_keyboard_key_bg = 0x7f02017a;
        public static final int epaysdk_selector_pay_method_text_color = 0x7f02017b;
        public static final int epaysdk_step_10_normal = 0x7f02017c;
        public static final int epaysdk_step_10_selected = 0x7f02017d;
        public static final int epaysdk_step_1_normal = 0x7f02017e;
        public static final int epaysdk_step_1_selected = 0x7f02017f;
        public static final int epaysdk_step_2_normal = 0x7f020180;
        public static final int epaysdk_step_2_selected = 0x7f020181;
        public static final int epaysdk_step_3_normal = 0x7f020182;
        public static final int epaysdk_step_3_selected = 0x7f020183;
        public static final int epaysdk_step_4_normal = 0x7f020184;
        public static final int epaysdk_step_4_selected = 0x7f020185;
        public static final int epaysdk_step_5_normal = 0x7f020186;
        public static final int epaysdk_step_5_selected = 0x7f020187;
        public static final int epaysdk_step_6_normal = 0x7f020188;
        public static final int epaysdk_step_6_selected = 0x7f020189;
        public static final int epaysdk_step_7_normal = 0x7f02018a;
        public static final int epaysdk_step_7_selected = 0x7f02018b;
        public static final int epaysdk_step_8_normal = 0x7f02018c;
        public static final int epaysdk_step_8_selected = 0x7f02018d;
        public static final int epaysdk_step_9_normal = 0x7f02018e;
        public static final int epaysdk_step_9_selected = 0x7f02018f;
        public static final int epaysdk_view_full_divider = 0x7f020190;
        public static final int epaysdk_view_left_divider = 0x7f020191;
        public static final int epaysdk_xml_guide_box_shape = 0x7f020192;
    }
    public static final class id {
        public static final int IDCard = 0x7f0e0059;
        public static final int OilCard = 0x7f0e005a;
        public static final int atb = 0x7f0e024a;
        public static final int btnCancel = 0x7f0e0321;
        public static final int btnNext = 0x7f0e024e;
        public static final int btnRephotograph = 0x7f0e029c;
        public static final int btn_addcardnum_next_c = 0x7f0e025a;
        public static final int btn_back = 0x7f0e029e;
        public static final int btn_done = 0x7f0e02ac;
        public static final int btn_keyb_0 = 0x7f0e032f;
        public static final int btn_keyb_1 = 0x7f0e0325;
        public static final int btn_keyb_2 = 0x7f0e0326;
        public static final int btn_keyb_3 = 0x7f0e0327;
        public static final int btn_keyb_4 = 0x7f0e0328;
        public static final int btn_keyb_5 = 0x7f0e0329;
        public static final int btn_keyb_6 = 0x7f0e032a;
        public static final int btn_keyb_7 = 0x7f0e032b;
        public static final int btn_keyb_8 = 0x7f0e032c;
        public static final int btn_keyb_9 = 0x7f0e032d;
        public static final int btn_keyb_d = 0x7f0e0330;
        public static final int btn_keyb_hide = 0x7f0e0324;
        public static final int btn_keyb_x = 0x7f0e032e;
        public static final int btn_next = 0x7f0e0311;
        public static final int btn_nosms_confirm_c = 0x7f0e02b1;
        public static final int btn_onlymsg_confirm_c = 0x7f0e02b3;
        public static final int btn_send_sms = 0x7f0e0342;
        public static final int btn_titlemsg_confirm_c = 0x7f0e02f3;
        public static final int btn_twobtnmsg_dialog_left = 0x7f0e02dc;
        public static final int btn_twobtnmsg_dialog_right = 0x7f0e02dd;
        public static final int btn_voice = 0x7f0e029f;
        public static final int camera_preview = 0x7f0e029d;
        public static final int card = 0x7f0e005b;
        public static final int cardType = 0x7f0e005f;
        public static final int cb_addcard_agree_pact = 0x7f0e030f;
        public static final int cvv = 0x7f0e0060;
        public static final int disable = 0x7f0e005d;
        public static final int enable = 0x7f0e005e;
        public static final int epaysdk_soft_tag = 0x7f0e0009;
        public static final int epaysdk_textview = 0x7f0e026f;
        public static final int etContent = 0x7f0e0315;
        public static final int et_card_num = 0x7f0e026a;
        public static final int et_input_sms = 0x7f0e0343;
        public static final int expire = 0x7f0e0061;
        public static final int flSms = 0x7f0e0266;
        public static final int fl_content = 0x7f0e02f8;
        public static final int fragment_content = 0x7f0e0274;
        public static final int ftb = 0x7f0e02a8;
        public static final int ibtnBack = 0x7f0e0341;
        public static final int idcard = 0x7f0e0062;
        public static final int img_image = 0x7f0e02a5;
        public static final int inputLayout = 0x7f0e025c;
        public static final int input_card = 0x7f0e0257;
        public static final int input_name = 0x7f0e0256;
        public static final int input_phone = 0x7f0e025d;
        public static final int ivBack = 0x7f0e0312;
        public static final int ivClose = 0x7f0e0349;
        public static final int ivEmpty = 0x7f0e033e;
        public static final int ivIcon = 0x7f0e02fd;
        public static final int ivIdPic = 0x7f0e0276;
        public static final int ivLight = 0x7f0e0313;
        public static final int ivLogo = 0x7f0e02ef;
        public static final int ivSamplePic = 0x7f0e0323;
        public static final int ivTips = 0x7f0e0316;
        public static final int iv_bank_ret = 0x7f0e0269;
        public static final int iv_frag_back_c = 0x7f0e02eb;
        public static final int iv_frag_close_c = 0x7f0e02c0;
        public static final int iv_item_cards_checked = 0x7f0e02f9;
        public static final int iv_paymentitem_checked = 0x7f0e02fc;
        public static final int iv_payments_footer = 0x7f0e0340;
        public static final int iv_picmsg_pic = 0x7f0e02ad;
        public static final int layout_detect = 0x7f0e02a1;
        public static final int layout_steps = 0x7f0e02a2;
        public static final int llBottomBtnArea = 0x7f0e0278;
        public static final int llOrderAmountContainer = 0x7f0e025f;
        public static final int llTitle = 0x7f0e02ec;
        public static final int ll_addcard_num_root = 0x7f0e0253;
        public static final int ll_name = 0x7f0e0279;
        public static final int ll_number = 0x7f0e027c;
        public static final int lv_banks = 0x7f0e02a7;
        public static final int lv_banks_service = 0x7f0e0346;
        public static final int name = 0x7f0e0063;
        public static final int np_month = 0x7f0e0308;
        public static final int np_year = 0x7f0e0309;
        public static final int numberPassword = 0x7f0e0065;
        public static final int oildcard = 0x7f0e0064;
        public static final int pager_action = 0x7f0e02a3;
        public static final int phone = 0x7f0e005c;
        public static final int progressbar = 0x7f0e029b;
        public static final int pwv = 0x7f0e0295;
        public static final int rlFragTitle = 0x7f0e02ea;
        public static final int rl_result_facade = 0x7f0e0275;
        public static final int rl_sms = 0x7f0e0267;
        public static final int step_show_view = 0x7f0e0254;
        public static final int textPassword = 0x7f0e0066;
        public static final int textVisiblePassword = 0x7f0e0067;
        public static final int textWebPassword = 0x7f0e0068;
        public static final int time_view = 0x7f0e02a4;
        public static final int title_bar = 0x7f0e0348;
        public static final int tvAgreement = 0x7f0e0310;
        public static final int tvConfirmHint = 0x7f0e0270;
        public static final int tvContent = 0x7f0e02b0;
        public static final int tvDiscount = 0x7f0e025e;
        public static final int tvFinger = 0x7f0e02c7;
        public static final int tvHint = 0x7f0e02af;
        public static final int tvKey = 0x7f0e0314;
        public static final int tvName = 0x7f0e024c;
        public static final int tvNeedPay = 0x7f0e0260;
        public static final int tvNumber = 0x7f0e027e;
        public static final int tvOrderAmount = 0x7f0e0262;
        public static final int tvPayMethodCardMsg = 0x7f0e02ff;
        public static final int tvPayMethodCardTitle = 0x7f0e02fe;
        public static final int tvPayOrderAmount = 0x7f0e0261;
        public static final int tvTitle = 0x7f0e0251;
        public static final int tvUsePwd = 0x7f0e02f0;
        public static final int tv_addcardnum_top_guide = 0x7f0e0255;
        public static final int tv_addcardsms_top_info = 0x7f0e0265;
        public static final int tv_addcreditcard_bottom_tips = 0x7f0e030e;
        public static final int tv_addcreditcard_top_tips = 0x7f0e025b;
        public static final int tv_bank_name = 0x7f0e02fb;
        public static final int tv_cancel_service = 0x7f0e0347;
        public static final int tv_frag_title_x = 0x7f0e02ed;
        public static final int tv_hint = 0x7f0e0344;
        public static final int tv_item_cards_card_info = 0x7f0e02fa;
        public static final int tv_name_label = 0x7f0e027a;
        public static final int tv_number_label = 0x7f0e027d;
        public static final int tv_onlymsg_msg = 0x7f0e02b2;
        public static final int tv_payments_footer = 0x7f0e033f;
        public static final int tv_picmsg_desc = 0x7f0e02ae;
        public static final int tv_receiving_sms_error = 0x7f0e0345;
        public static final int tv_second_title = 0x7f0e02ee;
        public static final int tv_service_item = 0x7f0e0307;
        public static final int tv_servpact_title = 0x7f0e0299;
        public static final int tv_support_bank_infos = 0x7f0e0259;
        public static final int tv_support_bank_tip = 0x7f0e0258;
        public static final int tv_titlebar_done = 0x7f0e034b;
        public static final int tv_titlebar_title = 0x7f0e034a;
        public static final int tv_titlemsg_msg = 0x7f0e02f2;
        public static final int tv_titlemsg_title = 0x7f0e02f1;
        public static final int tv_toastresult_msg = 0x7f0e02f4;
        public static final int tv_twobtnmsg_msg = 0x7f0e02f5;
        public static final int tv_web_host = 0x7f0e029a;
        public static final int txt_note = 0x7f0e02a0;
        public static final int txt_title = 0x7f0e01ea;
        public static final int vDiv1 = 0x7f0e0263;
        public static final int vDiv2 = 0x7f0e0264;
        public static final int vDiv3 = 0x7f0e0268;
        public static final int vGuideBox = 0x7f0e0322;
        public static final int v_divier = 0x7f0e02d5;
        public static final int v_line3 = 0x7f0e027f;
        public static final int v_line_one = 0x7f0e0277;
        public static final int v_line_two = 0x7f0e027b;
        public static final int webView = 0x7f0e00b9;
        public static final int year_date_picker = 0x7f0e02f7;
    }
    public static final class integer {
        public static final int epaysdk_common_animation_duration = 0x7f0c000e;
        public static final int epaysdk_maxBankName = 0x7f0c0000;
    }
    public static final class layout {
        public static final int epaysdk_actv_addcard_num = 0x7f0300cc;
        public static final int epaysdk_actv_addcard_second = 0x7f0300cd;
        public static final int epaysdk_actv_addcard_sms = 0x7f0300ce;
        public static final int epaysdk_actv_bankcard_result = 0x7f0300cf;
        public static final int epaysdk_actv_facebegin = 0x7f0300d1;
        public static final int epaysdk_actv_full_fragment = 0x7f0300d4;
        public static final int epaysdk_actv_idcard_back_result = 0x7f0300d5;
        public static final int epaysdk_actv_idcard_front_result = 0x7f0300d6;
        public static final int epaysdk_actv_progress = 0x7f0300d9;
        public static final int epaysdk_actv_scan_bank = 0x7f0300db;
        public static final int epaysdk_actv_serve_pact = 0x7f0300dc;
        public static final int epaysdk_actv_transparent = 0x7f0300dd;
        public static final int epaysdk_bottom_button_area = 0x7f0300e0;
        public static final int epaysdk_common_activity_liveness = 0x7f0300e1;
        public static final int epaysdk_common_item_motion_step = 0x7f0300e2;
        public static final int epaysdk_common_view_motion = 0x7f0300e3;
        public static final int epaysdk_frag_choose_card_bank = 0x7f0300e5;
        public static final int epaysdk_frag_img_msg = 0x7f0300e9;
        public static final int epaysdk_frag_no_sms = 0x7f0300ea;
        public static final int epaysdk_frag_onlymsg = 0x7f0300eb;
        public static final int epaysdk_frag_retry = 0x7f0300f4;
        public static final int epaysdk_frag_title_bar = 0x7f0300f9;
        public static final int epaysdk_frag_title_msg = 0x7f0300fa;
        public static final int epaysdk_frag_titlemsg2btn = 0x7f0300fb;
        public static final int epaysdk_frag_toastresult = 0x7f0300fc;
        public static final int epaysdk_frag_twobtnmsg = 0x7f0300fd;
        public static final int epaysdk_frag_webview = 0x7f030100;
        public static final int epaysdk_fragdialog_credit_datepick = 0x7f030102;
        public static final int epaysdk_fragment_base_mid_window = 0x7f030103;
        public static final int epaysdk_item_bank_card = 0x7f030104;
        public static final int epaysdk_item_choose_bank = 0x7f030105;
        public static final int epaysdk_item_paymensts = 0x7f030106;
        public static final int epaysdk_item_service = 0x7f030108;
        public static final int epaysdk_llayout_datepick = 0x7f030109;
        public static final int epaysdk_view_agreement = 0x7f03010c;
        public static final int epaysdk_view_bank_scan_title = 0x7f03010d;
        public static final int epaysdk_view_bankitem_left_textview = 0x7f03010e;
        public static final int epaysdk_view_card_item = 0x7f03010f;
        public static final int epaysdk_view_divider = 0x7f030111;
        public static final int epaysdk_view_fingerprint = 0x7f030113;
        public static final int epaysdk_view_gpv_divider = 0x7f030114;
        public static final int epaysdk_view_gpv_textview = 0x7f030115;
        public static final int epaysdk_view_idcard_recognize_overlay = 0x7f030116;
        public static final int epaysdk_view_input = 0x7f030117;
        public static final int epaysdk_view_keyboard_row = 0x7f030118;
        public static final int epaysdk_view_left_divider = 0x7f030119;
        public static final int epaysdk_view_payments_footer = 0x7f03011e;
        public static final int epaysdk_view_recognize_title_bar = 0x7f03011f;
        public static final int epaysdk_view_sendsms = 0x7f030120;
        public static final int epaysdk_view_service_sheet = 0x7f030121;
        public static final int epaysdk_view_titlebar = 0x7f030122;
    }
    public static final class raw {
        public static final int epaysdk_notice_blink = 0x7f070001;
        public static final int epaysdk_notice_mouth = 0x7f070002;
        public static final int epaysdk_notice_nod = 0x7f070003;
        public static final int epaysdk_notice_yaw = 0x7f070004;
    }
    public static final class string {
        public static final int app_name = 0x7f080023;
        public static final int epaysdk_account = 0x7f08003a;
        public static final int epaysdk_account_desc = 0x7f08003b;
        public static final int epaysdk_add = 0x7f08003c;
        public static final int epaysdk_align_card_with_box = 0x7f08003d;
        public static final int epaysdk_and_hold_device_steady = 0x7f08003f;
        public static final int epaysdk_bankcard_scan_tips = 0x7f080040;
        public static final int epaysdk_blink = 0x7f080041;
        public static final int epaysdk_cancel = 0x7f080042;
        public static final int epaysdk_cardnum_confirm = 0x7f080043;
        public static final int epaysdk_cardnum_confirm_tips = 0x7f080044;
        public static final int epaysdk_code_sent_already = 0x7f08004a;
        public static final int epaysdk_cvv = 0x7f08004d;
        public static final int epaysdk_cvv_desc = 0x7f08004e;
        public static final int epaysdk_detect_error = 0x7f080050;
        public static final int epaysdk_detecting = 0x7f080051;
        public static final int epaysdk_exit_liveness_warming = 0x7f080054;
        public static final int epaysdk_expire = 0x7f080056;
        public static final int epaysdk_expire_desc = 0x7f080057;
        public static final int epaysdk_face_begin_confirm_hint = 0x7f080058;
        public static final int epaysdk_face_begin_hint = 0x7f080059;
        public static final int epaysdk_face_phone = 0x7f08005a;
        public static final int epaysdk_face_retry_tips = 0x7f08005b;
        public static final int epaysdk_face_slow = 0x7f08005c;
        public static final int epaysdk_face_succ = 0x7f08005d;
        public static final int epaysdk_face_sun = 0x7f08005e;
        public static final int epaysdk_face_too_close = 0x7f08005f;
        public static final int epaysdk_face_too_far = 0x7f080060;
        public static final int epaysdk_id_card_back_recognize_result = 0x7f080062;
        public static final int epaysdk_id_card_front_recognize_result = 0x7f080063;
        public static final int epaysdk_input_sms_code = 0x7f080066;
        public static final int epaysdk_input_valid_code = 0x7f080067;
        public static final int epaysdk_is_retry_again = 0x7f080068;
        public static final int epaysdk_known = 0x7f080069;
        public static final int epaysdk_mouth = 0x7f08006e;
        public static final int epaysdk_nextFail = 0x7f08006f;
        public static final int epaysdk_nextPending = 0x7f080070;
        public static final int epaysdk_nextSucc = 0x7f080071;
        public static final int epaysdk_next_step = 0x7f080072;
        public static final int epaysdk_nod = 0x7f080073;
        public static final int epaysdk_ok = 0x7f080075;
        public static final int epaysdk_out_time = 0x7f080076;
        public static final int epaysdk_permission_open_camera_warming = 0x7f08007c;
        public static final int epaysdk_permission_open_warming = 0x7f08007d;
        public static final int epaysdk_phone = 0x7f08007e;
        public static final int epaysdk_phone_desc = 0x7f08007f;
        public static final int epaysdk_photo_sample_as_below = 0x7f080080;
        public static final int epaysdk_please_scan_back_id_card = 0x7f080081;
        public static final int epaysdk_please_scan_front_id_card = 0x7f080082;
        public static final int epaysdk_pls_pick_credit_date = 0x7f080083;
        public static final int epaysdk_rephotograph = 0x7f080086;
        public static final int epaysdk_sdk_ver_suc = 0x7f080089;
        public static final int epaysdk_sending = 0x7f08008a;
        public static final int epaysdk_tracking_missed = 0x7f08008c;
        public static final int epaysdk_txt_back = 0x7f08008d;
        public static final int epaysdk_yaw = 0x7f080098;
    }
    public static final class style {
        public static final int epaysdk_BlackDialog = 0x7f0a01ca;
        public static final int epaysdk_CommonButtonStyle = 0x7f0a01cb;
        public static final int epaysdk_DialogTranslucent = 0x7f0a01cc;
        public static final int epaysdk_DividerStyle = 0x7f0a01cd;
        public static final int epaysdk_FaceModuleTranslucentTheme = 0x7f0a01ce;
        public static final int epaysdk_GridPasswordView = 0x7f0a01cf;
        public static final int epaysdk_GridPasswordView_Divider = 0x7f0a01d0;
        public static final int epaysdk_GridPasswordView_TextView = 0x7f0a01d1;
        public static final int epaysdk_Light_NoTitleBar_Activity = 0x7f0a01d2;
        public static final int epaysdk_MainBtn = 0x7f0a01d3;
        public static final int epaysdk_NumKeyBoardKeyText = 0x7f0a01d4;
        public static final int epaysdk_TransparentDialog = 0x7f0a01d5;
        public static final int epaysdk_act_fade = 0x7f0a01d6;
        public static final int epaysdk_commonActivity = 0x7f0a01d7;
        public static final int epaysdk_dialog = 0x7f0a01d8;
        public static final int epaysdk_dividerInForm = 0x7f0a01d9;
        public static final int epaysdk_edittext_style = 0x7f0a01da;
        public static final int epaysdk_form_addcard_left_info_tv = 0x7f0a01db;
        public static final int epaysdk_form_addcard_right_input_et = 0x7f0a01dc;
        public static final int epaysdk_form_addcard_right_input_et_parent = 0x7f0a01dd;
        public static final int epaysdk_full_screen_dialog = 0x7f0a01de;
        public static final int epaysdk_list_style = 0x7f0a01df;
        public static final int epaysdk_loading = 0x7f0a01e0;
        public static final int epaysdk_window = 0x7f0a01e1;
    }
    public static final class styleable {
        /** Attributes that can be used with a epaysdk_ActivityTitle.
           @see #epaysdk_ActivityTitle_epaysdk_isBackShow
           @see #epaysdk_ActivityTitle_epaysdk_isCloseShow
           @see #epaysdk_ActivityTitle_epaysdk_isDoneShow
           @see #epaysdk_ActivityTitle_epaysdk_isSubtitleShow
           @see #epaysdk_ActivityTitle_epaysdk_main_title
         */
        public static final int[] epaysdk_ActivityTitle = {
            0x7f0101af, 0x7f0101b0, 0x7f0101b1, 0x7f0101b2,
            0x7f0101b3
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_isBackShow}
          attribute's value can be found in the {@link #epaysdk_ActivityTitle} array.
        */
        public static final int epaysdk_ActivityTitle_epaysdk_isBackShow = 2;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_isCloseShow}
          attribute's value can be found in the {@link #epaysdk_ActivityTitle} array.
        */
        public static final int epaysdk_ActivityTitle_epaysdk_isCloseShow = 4;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_isDoneShow}
          attribute's value can be found in the {@link #epaysdk_ActivityTitle} array.
        */
        public static final int epaysdk_ActivityTitle_epaysdk_isDoneShow = 3;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_isSubtitleShow}
          attribute's value can be found in the {@link #epaysdk_ActivityTitle} array.
        */
        public static final int epaysdk_ActivityTitle_epaysdk_isSubtitleShow = 1;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_main_title}
          attribute's value can be found in the {@link #epaysdk_ActivityTitle} array.
        */
        public static final int epaysdk_ActivityTitle_epaysdk_main_title = 0;
        /** Attributes that can be used with a epaysdk_AdjustTextSizeTextView.
           @see #epaysdk_AdjustTextSizeTextView_epaysdk_maxTextSize
           @see #epaysdk_AdjustTextSizeTextView_epaysdk_minTextSize
         */
        public static final int[] epaysdk_AdjustTextSizeTextView = {
            0x7f0101b4, 0x7f0101b5
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_maxTextSize}
          attribute's value can be found in the {@link #epaysdk_AdjustTextSizeTextView} array.
        */
        public static final int epaysdk_AdjustTextSizeTextView_epaysdk_maxTextSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_minTextSize}
          attribute's value can be found in the {@link #epaysdk_AdjustTextSizeTextView} array.
        */
        public static final int epaysdk_AdjustTextSizeTextView_epaysdk_minTextSize = 1;
        /** Attributes that can be used with a epaysdk_CircleTimeView.
           @see #epaysdk_CircleTimeView_epaysdk_circle_color
           @see #epaysdk_CircleTimeView_epaysdk_circle_width
           @see #epaysdk_CircleTimeView_epaysdk_max_time
           @see #epaysdk_CircleTimeView_epaysdk_redus_color
           @see #epaysdk_CircleTimeView_epaysdk_text_color
           @see #epaysdk_CircleTimeView_epaysdk_text_redus
           @see #epaysdk_CircleTimeView_epaysdk_text_size
         */
        public static final int[] epaysdk_CircleTimeView = {
            0x7f0101b6, 0x7f0101b7, 0x7f0101b8, 0x7f0101b9,
            0x7f0101ba, 0x7f0101bb, 0x7f0101bc
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_circle_color}
          attribute's value can be found in the {@link #epaysdk_CircleTimeView} array.
        */
        public static final int epaysdk_CircleTimeView_epaysdk_circle_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_circle_width}
          attribute's value can be found in the {@link #epaysdk_CircleTimeView} array.
        */
        public static final int epaysdk_CircleTimeView_epaysdk_circle_width = 0;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_max_time}
          attribute's value can be found in the {@link #epaysdk_CircleTimeView} array.
        */
        public static final int epaysdk_CircleTimeView_epaysdk_max_time = 2;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_redus_color}
          attribute's value can be found in the {@link #epaysdk_CircleTimeView} array.
        */
        public static final int epaysdk_CircleTimeView_epaysdk_redus_color = 5;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_text_color}
          attribute's value can be found in the {@link #epaysdk_CircleTimeView} array.
        */
        public static final int epaysdk_CircleTimeView_epaysdk_text_color = 4;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_text_redus}
          attribute's value can be found in the {@link #epaysdk_CircleTimeView} array.
        */
        public static final int epaysdk_CircleTimeView_epaysdk_text_redus = 6;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_text_size}
          attribute's value can be found in the {@link #epaysdk_CircleTimeView} array.
        */
        public static final int epaysdk_CircleTimeView_epaysdk_text_size = 3;
        /** Attributes that can be used with a epaysdk_ContentWithSpaceEditText.
           @see #epaysdk_ContentWithSpaceEditText_epaysdk_type
         */
        public static final int[] epaysdk_ContentWithSpaceEditText = {
            0x7f0101bd
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_type}
          attribute's value can be found in the {@link #epaysdk_ContentWithSpaceEditText} array.
        */
        public static final int epaysdk_ContentWithSpaceEditText_epaysdk_type = 0;
        /** Attributes that can be used with a epaysdk_FragmentTitle.
           @see #epaysdk_FragmentTitle_epaysdk_isShowBack
           @see #epaysdk_FragmentTitle_epaysdk_isShowClose
           @see #epaysdk_FragmentTitle_epaysdk_isShowSubtitle
           @see #epaysdk_FragmentTitle_epaysdk_title
         */
        public static final int[] epaysdk_FragmentTitle = {
            0x7f0101be, 0x7f0101bf, 0x7f0101c0, 0x7f0101c1
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_isShowBack}
          attribute's value can be found in the {@link #epaysdk_FragmentTitle} array.
        */
        public static final int epaysdk_FragmentTitle_epaysdk_isShowBack = 2;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_isShowClose}
          attribute's value can be found in the {@link #epaysdk_FragmentTitle} array.
        */
        public static final int epaysdk_FragmentTitle_epaysdk_isShowClose = 1;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_isShowSubtitle}
          attribute's value can be found in the {@link #epaysdk_FragmentTitle} array.
        */
        public static final int epaysdk_FragmentTitle_epaysdk_isShowSubtitle = 3;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_title}
          attribute's value can be found in the {@link #epaysdk_FragmentTitle} array.
        */
        public static final int epaysdk_FragmentTitle_epaysdk_title = 0;
        /**
          Attributes that can be used with a epaysdk_InputItem.
          @see #epaysdk_InputItem_epaysdk_enabled
          @see #epaysdk_InputItem_epaysdk_hint
          @see #epaysdk_InputItem_epaysdk_hintColor
          @see #epaysdk_InputItem_epaysdk_inputType
          @see #epaysdk_InputItem_epaysdk_key
          @see #epaysdk_InputItem_epaysdk_keyColor
         */
        public static final int[] epaysdk_InputItem = {
            0x7f0101c2, 0x7f0101c3, 0x7f0101c4, 0x7f0101c5,
            0x7f0101c6, 0x7f0101c7
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_enabled}
          attribute's value can be found in the {@link #epaysdk_InputItem} array.
        */
        public static final int epaysdk_InputItem_epaysdk_enabled = 4;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_hint}
          attribute's value can be found in the {@link #epaysdk_InputItem} array.
        */
        public static final int epaysdk_InputItem_epaysdk_hint = 2;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_hintColor}
          attribute's value can be found in the {@link #epaysdk_InputItem} array.
        */
        public static final int epaysdk_InputItem_epaysdk_hintColor = 3;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_inputType}
          attribute's value can be found in the {@link #epaysdk_InputItem} array.
        */
        public static final int epaysdk_InputItem_epaysdk_inputType = 5;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_key}
          attribute's value can be found in the {@link #epaysdk_InputItem} array.
        */
        public static final int epaysdk_InputItem_epaysdk_key = 0;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_keyColor}
          attribute's value can be found in the {@link #epaysdk_InputItem} array.
        */
        public static final int epaysdk_InputItem_epaysdk_keyColor = 1;
        /**
         Attributes that can be used with a epaysdk_MaxHeightRelativeLayout.
         @see #epaysdk_MaxHeightRelativeLayout_epaysdk_maxHeight
        */
        public static final int[] epaysdk_MaxHeightRelativeLayout = {
            0x7f0101c8
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_maxHeight}
          attribute's value can be found in the {@link #epaysdk_MaxHeightRelativeLayout} array.
        */
        public static final int epaysdk_MaxHeightRelativeLayout_epaysdk_maxHeight = 0;
        /**
         Attributes that can be used with a epaysdk_ProgressWheel.
         @see #epaysdk_ProgressWheel_epaysdk_barColor
         @see #epaysdk_ProgressWheel_epaysdk_barSpinCycleTime
         @see #epaysdk_ProgressWheel_epaysdk_barWidth
         @see #epaysdk_ProgressWheel_epaysdk_circleRadius
         @see #epaysdk_ProgressWheel_epaysdk_fillRadius
         @see #epaysdk_ProgressWheel_epaysdk_linearProgress
         @see #epaysdk_ProgressWheel_epaysdk_progressIndeterminate
         @see #epaysdk_ProgressWheel_epaysdk_rimColor
         @see #epaysdk_ProgressWheel_epaysdk_rimWidth
         @see #epaysdk_ProgressWheel_epaysdk_spinSpeed
         @see #epaysdk_ProgressWheel_epaysdk_tickSize
        */
        public static final int[] epaysdk_ProgressWheel = {
            0x7f0101c9, 0x7f0101ca, 0x7f0101cb, 0x7f0101cc,
            0x7f0101cd, 0x7f0101ce, 0x7f0101cf, 0x7f0101d0,
            0x7f0101d1, 0x7f0101d2, 0x7f0101d3
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_barColor}
          attribute's value can be found in the {@link #epaysdk_ProgressWheel} array.
        */
        public static final int epaysdk_ProgressWheel_epaysdk_barColor = 1;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_barSpinCycleTime}
          attribute's value can be found in the {@link #epaysdk_ProgressWheel} array.
        */
        public static final int epaysdk_ProgressWheel_epaysdk_barSpinCycleTime = 5;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_barWidth}
          attribute's value can be found in the {@link #epaysdk_ProgressWheel} array.
        */
        public static final int epaysdk_ProgressWheel_epaysdk_barWidth = 8;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_circleRadius}
          attribute's value can be found in the {@link #epaysdk_ProgressWheel} array.
        */
        public static final int epaysdk_ProgressWheel_epaysdk_circleRadius = 6;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_fillRadius}
          attribute's value can be found in the {@link #epaysdk_ProgressWheel} array.
        */
        public static final int epaysdk_ProgressWheel_epaysdk_fillRadius = 7;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_linearProgress}
          attribute's value can be found in the {@link #epaysdk_ProgressWheel} array.
        */
        public static final int epaysdk_ProgressWheel_epaysdk_linearProgress = 9;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_progressIndeterminate}
          attribute's value can be found in the {@link #epaysdk_ProgressWheel} array.
        */
        public static final int epaysdk_ProgressWheel_epaysdk_progressIndeterminate = 0;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_rimColor}
          attribute's value can be found in the {@link #epaysdk_ProgressWheel} array.
        */
        public static final int epaysdk_ProgressWheel_epaysdk_rimColor = 2;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_rimWidth}
          attribute's value can be found in the {@link #epaysdk_ProgressWheel} array.
        */
        public static final int epaysdk_ProgressWheel_epaysdk_rimWidth = 3;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_spinSpeed}
          attribute's value can be found in the {@link #epaysdk_ProgressWheel} array.
        */
        public static final int epaysdk_ProgressWheel_epaysdk_spinSpeed = 4;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_tickSize}
          attribute's value can be found in the {@link #epaysdk_ProgressWheel} array.
        */
        public static final int epaysdk_ProgressWheel_epaysdk_tickSize = 10;
        /** Attributes that can be used with a epaysdk_StepIndexShowView.
           @see #epaysdk_StepIndexShowView_epaysdk_stepCount
           @see #epaysdk_StepIndexShowView_epaysdk_stepIndex
           @see #epaysdk_StepIndexShowView_epaysdk_stepMargin
         */
        public static final int[] epaysdk_StepIndexShowView = {
            0x7f0101d4, 0x7f0101d5, 0x7f0101d6
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_stepCount}
          attribute's value can be found in the {@link #epaysdk_StepIndexShowView} array.
        */
        public static final int epaysdk_StepIndexShowView_epaysdk_stepCount = 2;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_stepIndex}
          attribute's value can be found in the {@link #epaysdk_StepIndexShowView} array.
        */
        public static final int epaysdk_StepIndexShowView_epaysdk_stepIndex = 1;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_stepMargin}
          attribute's value can be found in the {@link #epaysdk_StepIndexShowView} array.
        */
        public static final int epaysdk_StepIndexShowView_epaysdk_stepMargin = 0;
        /** Attributes that can be used with a epaysdk_TipsView.
           @see #epaysdk_TipsView_epaysdk_tipsType
         */
        public static final int[] epaysdk_TipsView = {
            0x7f0101d7
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_tipsType}
          attribute's value can be found in the {@link #epaysdk_TipsView} array.
        */
        public static final int epaysdk_TipsView_epaysdk_tipsType = 0;
        /** Attributes that can be used with a epaysdk_gridPasswordView.
           @see #epaysdk_gridPasswordView_epaysdk_gridColor
           @see #epaysdk_gridPasswordView_epaysdk_lineColor
           @see #epaysdk_gridPasswordView_epaysdk_lineWidth
           @see #epaysdk_gridPasswordView_epaysdk_passwordLength
           @see #epaysdk_gridPasswordView_epaysdk_passwordTransformation
           @see #epaysdk_gridPasswordView_epaysdk_passwordType
           @see #epaysdk_gridPasswordView_epaysdk_textColor
           @see #epaysdk_gridPasswordView_epaysdk_textSize
         */
        public static final int[] epaysdk_gridPasswordView = {
            0x7f0101d8, 0x7f0101d9, 0x7f0101da, 0x7f0101db,
            0x7f0101dc, 0x7f0101dd, 0x7f0101de, 0x7f0101df
        };
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_gridColor}
          attribute's value can be found in the {@link #epaysdk_gridPasswordView} array.
        */
        public static final int epaysdk_gridPasswordView_epaysdk_gridColor = 3;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_lineColor}
          attribute's value can be found in the {@link #epaysdk_gridPasswordView} array.
        */
        public static final int epaysdk_gridPasswordView_epaysdk_lineColor = 2;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_lineWidth}
          attribute's value can be found in the {@link #epaysdk_gridPasswordView} array.
        */
        public static final int epaysdk_gridPasswordView_epaysdk_lineWidth = 4;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_passwordLength}
          attribute's value can be found in the {@link #epaysdk_gridPasswordView} array.
        */
        public static final int epaysdk_gridPasswordView_epaysdk_passwordLength = 5;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_passwordTransformation}
          attribute's value can be found in the {@link #epaysdk_gridPasswordView} array.
        */
        public static final int epaysdk_gridPasswordView_epaysdk_passwordTransformation = 6;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_passwordType}
          attribute's value can be found in the {@link #epaysdk_gridPasswordView} array.
        */
        public static final int epaysdk_gridPasswordView_epaysdk_passwordType = 7;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_textColor}
          attribute's value can be found in the {@link #epaysdk_gridPasswordView} array.
        */
        public static final int epaysdk_gridPasswordView_epaysdk_textColor = 0;
        /**
          <p>This symbol is the offset where the {@link com.netease.epay.sdk.face.R.attr#epaysdk_textSize}
          attribute's value can be found in the {@link #epaysdk_gridPasswordView} array.
        */
        public static final int epaysdk_gridPasswordView_epaysdk_textSize = 1;
    };
}
