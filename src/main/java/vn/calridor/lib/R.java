package vn.calridor.lib;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static int payment_background=0x7f040000;
        public static int payment_dialog_background=0x7f040001;
        public static int payment_button_bg_normal=0x7f040002;
        public static int payment_button_bg_press=0x7f040003;
        public static int payment_title_text_color=0x7f040004;
        public static int payment_text_color=0x7f040005;
        public static int payment_message_text_color=0x7f040007;
        public static int payment_message_bg=0x7f040006;
    }
    public static final class drawable {
        public static int background_shape=0x7f020000;
        public static int close=0x7f020001;
        public static int facebook_icon=0x7f020002;
        public static int ic_launcher=0x7f020003;
        public static int payment_btn_cancel=0x7f020004;
        public static int payment_btn_cancel_normal=0x7f020005;
        public static int payment_btn_cancel_pressed=0x7f020006;
        public static int payment_btn_clear=0x7f020007;
        public static int payment_btn_clear_normal=0x7f020008;
        public static int payment_btn_clear_pressed=0x7f020009;
        public static int payment_btn_close=0x7f02000a;
        public static int payment_btn_close_normal=0x7f02000b;
        public static int payment_btn_close_pressed=0x7f02000c;
        public static int payment_btn_ok=0x7f02000d;
        public static int payment_btn_ok_normal=0x7f02000e;
        public static int payment_btn_ok_pressed=0x7f02000f;
        public static int payment_btn_topup=0x7f020010;
        public static int payment_btn_topup_normal=0x7f020011;
        public static int payment_btn_topup_pressed=0x7f020012;
        public static int payment_button_bg=0x7f020013;
        public static int payment_button_bg_normal=0x7f020014;
        public static int payment_button_bg_press=0x7f020015;
        public static int payment_card=0x7f020016;
        public static int payment_cash=0x7f020017;
        public static int payment_dialog_background=0x7f020018;
        public static int payment_free_coin=0x7f020019;
        public static int payment_google_visa=0x7f02001a;
        public static int payment_input_bg=0x7f02001b;
        public static int payment_message_bg=0x7f02001c;
        public static int payment_mobi=0x7f02001d;
        public static int payment_qplay=0x7f02001e;
        public static int payment_sms=0x7f02001f;
        public static int payment_viettel=0x7f020020;
        public static int payment_vina=0x7f020021;
    }
    public static final class id {
        public static int layout_root=0x7f060000;
        public static int card_main=0x7f060002;
        public static int txt_title=0x7f060001;
        public static int txt_message=0x7f060008;
        public static int edt_card_code=0x7f060003;
        public static int btn_clear=0x7f060004;
        public static int edt_card_seri=0x7f060005;
        public static int btn_topup=0x7f060007;
        public static int txt_qplay_description=0x7f060006;
        public static int btn_close=0x7f060009;
        public static int btn_vina=0x7f06000a;
        public static int txt_vina_item=0x7f06000b;
        public static int btn_mobi=0x7f06000c;
        public static int txt_mobi_item=0x7f06000d;
        public static int btn_viettel=0x7f06000e;
        public static int txt_viettel_item=0x7f06000f;
        public static int btn_qplay=0x7f060010;
        public static int txt_qplay_item=0x7f060011;
        public static int txt_caption=0x7f060012;
        public static int txv_title=0x7f060013;
        public static int txv_message=0x7f060014;
        public static int btn_ok=0x7f060015;
        public static int btn_cancel=0x7f060016;
        public static int btn_sms=0x7f060017;
        public static int txt_sms_item=0x7f060018;
        public static int btn_wap_charging=0x7f060019;
        public static int txt_wap_charging_item=0x7f06001a;
        public static int btn_card=0x7f06001b;
        public static int txt_card_item=0x7f06001c;
        public static int btn_free_coin=0x7f06001d;
        public static int txt_free_coin=0x7f06001e;
        public static int btn_google_visa=0x7f06001f;
        public static int txt_google_visa=0x7f060020;
    }
    public static final class layout {
        public static int payment_card_landscape=0x7f030000;
        public static int payment_card_list_landscape=0x7f030001;
        public static int payment_confirm_landscape=0x7f030002;
        public static int payment_main_landscape=0x7f030003;
    }
    public static final class string {
        public static int payment_main_title=0x7f050000;
        public static int payment_sms_item=0x7f050002;
        public static int payment_wapcharging_item=0x7f050003;
        public static int payment_card_item=0x7f050004;
        public static int payment_free_coin=0x7f050005;
        public static int payment_google_visa=0x7f050006;
        public static int payment_other_item=0x7f050007;
        public static int payment_main_caption=0x7f050008;
        public static int payment_card_caption=0x7f050009;
        public static int payment_vina=0x7f05000a;
        public static int payment_mobi=0x7f05000b;
        public static int payment_viettel=0x7f05000c;
        public static int payment_qplay=0x7f05000d;
        public static int payment_sms_confirm_message=0x7f05000e;
        public static int payment_card_code_hint=0x7f05000f;
        public static int payment_card_serial_hint=0x7f050010;
        public static int payment_description_scratch=0x7f050011;
        public static int payment_description_qplay=0x7f050013;
        public static int payment_card_title=0x7f050001;
        public static int buy_game_text_wap=0x7f050012;
    }
}
