package androidx.viewpager;

public final class R {
	private R() {}

	public static final class attr {
		public static final int alpha = 2130903097;
		public static final int font = 2130903566;
		public static final int fontProviderAuthority = 2130903568;
		public static final int fontProviderCerts = 2130903569;
		public static final int fontProviderFetchStrategy = 2130903571;
		public static final int fontProviderFetchTimeout = 2130903572;
		public static final int fontProviderPackage = 2130903573;
		public static final int fontProviderQuery = 2130903574;
		public static final int fontStyle = 2130903576;
		public static final int fontVariationSettings = 2130903577;
		public static final int fontWeight = 2130903578;
		public static final int ttcIndex = 2130904300;

		private attr() {
		}
	}

	public static final class color {
		public static final int notification_action_color_filter = 2131034873;
		public static final int notification_icon_bg_color = 2131034874;
		public static final int ripple_material_light = 2131034894;
		public static final int secondary_text_default_material_light = 2131034896;

		private color() {
		}
	}

	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 2131099736;
		public static final int compat_button_inset_vertical_material = 2131099737;
		public static final int compat_button_padding_horizontal_material = 2131099738;
		public static final int compat_button_padding_vertical_material = 2131099739;
		public static final int compat_control_corner_material = 2131099740;
		public static final int compat_notification_large_icon_max_height = 2131099741;
		public static final int compat_notification_large_icon_max_width = 2131099742;
		public static final int notification_action_icon_size = 2131100425;
		public static final int notification_action_text_size = 2131100426;
		public static final int notification_big_circle_margin = 2131100427;
		public static final int notification_content_margin_start = 2131100428;
		public static final int notification_large_icon_height = 2131100429;
		public static final int notification_large_icon_width = 2131100430;
		public static final int notification_main_column_padding_top = 2131100431;
		public static final int notification_media_narrow_margin = 2131100432;
		public static final int notification_right_icon_size = 2131100433;
		public static final int notification_right_side_padding_top = 2131100434;
		public static final int notification_small_icon_background_padding = 2131100435;
		public static final int notification_small_icon_size_as_large = 2131100436;
		public static final int notification_subtext_size = 2131100437;
		public static final int notification_top_pad = 2131100438;
		public static final int notification_top_pad_large_text = 2131100439;

		private dimen() {
		}
	}

	public static final class drawable {
		public static final int notification_action_background = 2131165882;
		public static final int notification_bg = 2131165883;
		public static final int notification_bg_low = 2131165884;
		public static final int notification_bg_low_normal = 2131165885;
		public static final int notification_bg_low_pressed = 2131165886;
		public static final int notification_bg_normal = 2131165887;
		public static final int notification_bg_normal_pressed = 2131165888;
		public static final int notification_icon_background = 2131165889;
		public static final int notification_template_icon_bg = 2131165891;
		public static final int notification_template_icon_low_bg = 2131165892;
		public static final int notification_tile_bg = 2131165893;
		public static final int notify_panel_notification_icon_bg = 2131165894;

		private drawable() {
		}
	}

	public static final class id {
		public static final int action_container = 2131230915;
		public static final int action_divider = 2131230917;
		public static final int action_image = 2131230918;
		public static final int action_text = 2131230924;
		public static final int actions = 2131230925;
		public static final int async = 2131230952;
		public static final int blocking = 2131230979;
		public static final int chronometer = 2131231200;
		public static final int forever = 2131231314;
		public static final int icon = 2131231351;
		public static final int icon_group = 2131231353;
		public static final int info = 2131231436;
		public static final int italic = 2131231441;
		public static final int line1 = 2131231598;
		public static final int line3 = 2131231599;
		public static final int normal = 2131231724;
		public static final int notification_background = 2131231726;
		public static final int notification_main_column = 2131231727;
		public static final int notification_main_column_container = 2131231728;
		public static final int right_icon = 2131231836;
		public static final int right_side = 2131231837;
		public static final int tag_transition_group = 2131231982;
		public static final int tag_unhandled_key_event_manager = 2131231983;
		public static final int tag_unhandled_key_listeners = 2131231984;
		public static final int text = 2131231992;
		public static final int text2 = 2131231993;
		public static final int time = 2131232195;
		public static final int title = 2131232198;

		private id() {
		}
	}

	public static final class integer {
		public static final int status_bar_notification_info_maxnum = 2131296323;

		private integer() {
		}
	}

	public static final class layout {
		public static final int notification_action = 2131427680;
		public static final int notification_action_tombstone = 2131427681;
		public static final int notification_template_custom_big = 2131427682;
		public static final int notification_template_icon_group = 2131427683;
		public static final int notification_template_part_chronometer = 2131427684;
		public static final int notification_template_part_time = 2131427685;

		private layout() {
		}
	}

	public static final class string {
		public static final int status_bar_notification_info_overflow = 2131755642;

		private string() {
		}
	}

	public static final class style {
		public static final int TextAppearance_Compat_Notification = 2131821110;
		public static final int TextAppearance_Compat_Notification_Info = 2131821111;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131821112;
		public static final int TextAppearance_Compat_Notification_Time = 2131821113;
		public static final int TextAppearance_Compat_Notification_Title = 2131821114;
		public static final int Widget_Compat_NotificationActionContainer = 2131821476;
		public static final int Widget_Compat_NotificationActionText = 2131821477;

		private style() {
		}
	}

	public static final class styleable {
		public static final int ColorStateListItem_alpha = 3;
		public static final int ColorStateListItem_android_alpha = 1;
		public static final int ColorStateListItem_android_color = 0;
		public static final int ColorStateListItem_android_lStar = 2;
		public static final int ColorStateListItem_lStar = 4;
		public static final int FontFamilyFont_android_font = 0;
		public static final int FontFamilyFont_android_fontStyle = 2;
		public static final int FontFamilyFont_android_fontVariationSettings = 4;
		public static final int FontFamilyFont_android_fontWeight = 1;
		public static final int FontFamilyFont_android_ttcIndex = 3;
		public static final int FontFamilyFont_font = 5;
		public static final int FontFamilyFont_fontStyle = 6;
		public static final int FontFamilyFont_fontVariationSettings = 7;
		public static final int FontFamilyFont_fontWeight = 8;
		public static final int FontFamilyFont_ttcIndex = 9;
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFallbackQuery = 2;
		public static final int FontFamily_fontProviderFetchStrategy = 3;
		public static final int FontFamily_fontProviderFetchTimeout = 4;
		public static final int FontFamily_fontProviderPackage = 5;
		public static final int FontFamily_fontProviderQuery = 6;
		public static final int FontFamily_fontProviderSystemFontFamily = 7;
		public static final int GradientColorItem_android_color = 0;
		public static final int GradientColorItem_android_offset = 1;
		public static final int GradientColor_android_centerColor = 7;
		public static final int GradientColor_android_centerX = 3;
		public static final int GradientColor_android_centerY = 4;
		public static final int GradientColor_android_endColor = 1;
		public static final int GradientColor_android_endX = 10;
		public static final int GradientColor_android_endY = 11;
		public static final int GradientColor_android_gradientRadius = 5;
		public static final int GradientColor_android_startColor = 0;
		public static final int GradientColor_android_startX = 8;
		public static final int GradientColor_android_startY = 9;
		public static final int GradientColor_android_tileMode = 6;
		public static final int GradientColor_android_type = 2;
		public static final int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130903097, 2130903684};
		public static final int[] FontFamily = {
				2130903568, 2130903569, 2130903570, 2130903571, 2130903572, 2130903573, 2130903574, 2130903575
		};
		public static final int[] FontFamilyFont = {
				16844082, 16844083, 16844095, 16844143, 16844144, 2130903566, 2130903576, 2130903577, 2130903578, 2130904300
		};
		public static final int[] GradientColor = {
				16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049,
				16844050, 16844051
		};
		public static final int[] GradientColorItem = {16843173, 16844052};

		private styleable() {
		}
	}
}
