package com.renvotec.view;

public final class R {
	public static final class anim {
		public static final int actionsheet_dialog_in=2130968586;
		public static final int actionsheet_dialog_out=2130968587;
	}

	public static final class color {
		public static final int actionsheet_blue=2131492871;
		public static final int actionsheet_gray=2131492872;
		public static final int actionsheet_red=2131492873;
		public static final int alertdialog_line=2131492874;
		public static final int black=2131492881;
		public static final int trans=2131492961;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin=2131230744;
		public static final int activity_vertical_margin=2131230807;
	}

	public static final class drawable {
		public static final int actionsheet_bottom_selector=2130837587;
		public static final int actionsheet_middle_selector=2130837588;
		public static final int actionsheet_single_selector=2130837589;
		public static final int actionsheet_top_selector=2130837590;

		public static final int alertdialog_left_selector=2130837591;
		public static final int alertdialog_right_selector=2130837592;
		public static final int alertdialog_single_selector=2130837593;

		public static final int wheel_bg=2130837770;
		public static final int wheel_val=2130837771;
		public static final int app_icon=2130837594;
		
		public static final int toast_actionsheet_bottom_normal=2130837755;
		public static final int toast_actionsheet_bottom_pressed=2130837756;
		public static final int toast_actionsheet_middle_normal=2130837757;
		public static final int toast_actionsheet_middle_pressed=2130837758;
		public static final int toast_actionsheet_single_normal=2130837759;
		public static final int toast_actionsheet_single_pressed=2130837760;
		public static final int toast_actionsheet_top_normal=2130837761;
		public static final int toast_actionsheet_top_pressed=2130837762;
		
		public static final int toast_alert_bg=2130837763;
		public static final int toast_alert_btn_left_pressed=2130837764;
		public static final int toast_alert_btn_right_pressed=2130837765;
		public static final int toast_alert_btn_single_pressed=2130837766;
		
		public static final int toast_trans_bg=2130837767;
	}

	public static final class id {
		public static final int button1=2131624208;
		public static final int txttime=2131624207;
		public static final int btn_neg=2131624262;
		public static final int btn_pos=2131624264;
		public static final int dialog_Group=2131624260;
		public static final int dialog_marBottom=2131624261;
		public static final int edittxt_result=2131624259;
		public static final int img_line=2131624263;
		public static final int lLayout_bg=2131624257;
		public static final int lLayout_content=2131624255;
		public static final int txt_cancel=2131624256;
		public static final int txt_msg=2131624258;
		public static final int txt_title=2131624253;
		public static final int sLayout_content=2131624254;
		
		public static final int min=2131624252;
		public static final int hour=2131624251;
		public static final int day=2131624250;
		public static final int month=2131624249;
		public static final int year=2131624248;
		
		public static final int wheelcity_ccity=2131624272;
		public static final int wheelcity_city=2131624271;
		public static final int wheelcity_country=2131624270;
		public static final int wheelcity_country_name=2131624273;
		public static final int timePicker1=2131624247;
	}

	public static final class layout {
		public static final int main=2130903113;
		public static final int timepicker=2130903143;
		public static final int toast_view_actionsheet=2130903144;
		public static final int toast_view_alertdialog=2130903145;
		public static final int activity_main=2130903078;
		public static final int wheelcity_cities_layout=2130903150;
		public static final int wheelcity_country_layout=2130903151;
	}

	public static final class string {
		public static final int app_name=2131165305;
	}

	public static final class style {
		public static final int AppBaseTheme=2131296268;
		public static final int ActionSheetDialogStyle=2131296429;
		public static final int ActionSheetDialogAnimation=2131296428;
		public static final int AlertDialogStyle=2131296432;
		public static final int AppTheme=2131296437;
	}
}
