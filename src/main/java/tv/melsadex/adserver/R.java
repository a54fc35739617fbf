package tv.melsadex.adserver;

public final class R
{
	public R()
	{
	}

	public static final class attr
	{
		public static final int buttonSize = 0x7f03004f;
		public static final int circleCrop = 0x7f03005d;
		public static final int colorScheme = 0x7f03006f;
		public static final int imageAspectRatio = 0x7f0300c5;
		public static final int imageAspectRatioAdjust = 0x7f0300c6;
		public static final int scopeUris = 0x7f030162;

		public attr()
		{
		}
	}

	public static final class color
	{
		public static final int common_google_signin_btn_text_dark = 0x7f050064;
		public static final int common_google_signin_btn_text_dark_default = 0x7f050065;
		public static final int common_google_signin_btn_text_dark_disabled = 0x7f050066;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f050067;
		public static final int common_google_signin_btn_text_dark_pressed = 0x7f050068;
		public static final int common_google_signin_btn_text_light = 0x7f050069;
		public static final int common_google_signin_btn_text_light_default = 0x7f05006a;
		public static final int common_google_signin_btn_text_light_disabled = 0x7f05006b;
		public static final int common_google_signin_btn_text_light_focused = 0x7f05006c;
		public static final int common_google_signin_btn_text_light_pressed = 0x7f05006d;

		public color()
		{
		}
	}

	public static final class drawable
	{
		public static final int common_full_open_on_phone = 0x7f070073;
		public static final int common_google_signin_btn_icon_dark = 0x7f070074;
		public static final int common_google_signin_btn_icon_dark_focused = 0x7f070075;
		public static final int common_google_signin_btn_icon_dark_normal = 0x7f070076;
		public static final int common_google_signin_btn_icon_light = 0x7f070079;
		public static final int common_google_signin_btn_icon_light_focused = 0x7f07007a;
		public static final int common_google_signin_btn_icon_light_normal = 0x7f07007b;
		public static final int common_google_signin_btn_text_dark = 0x7f07007d;
		public static final int common_google_signin_btn_text_dark_focused = 0x7f07007e;
		public static final int common_google_signin_btn_text_dark_normal = 0x7f07007f;
		public static final int common_google_signin_btn_text_light = 0x7f070082;
		public static final int common_google_signin_btn_text_light_focused = 0x7f070083;
		public static final int common_google_signin_btn_text_light_normal = 0x7f070084;

		public drawable()
		{
		}
	}

	public static final class id
	{
		public static final int adjust_height = 0x7f08002b;
		public static final int adjust_width = 0x7f08002c;
		public static final int auto = 0x7f080053;
		public static final int dark = 0x7f0800af;
		public static final int icon_only = 0x7f08012d;
		public static final int light = 0x7f08019b;
		public static final int none = 0x7f0801e7;
		public static final int standard = 0x7f080255;
		public static final int wide = 0x7f0802d5;

		public id()
		{
		}
	}

	public static final class integer
	{
		public static final int google_play_services_version = 0x7f090008;

		public integer()
		{
		}
	}

	public static final class string
	{
		public static final int common_google_play_services_enable_button = 0x7f0e0049;
		public static final int common_google_play_services_enable_text = 0x7f0e004a;
		public static final int common_google_play_services_enable_title = 0x7f0e004b;
		public static final int common_google_play_services_install_button = 0x7f0e004c;
		public static final int common_google_play_services_install_title = 0x7f0e004e;
		public static final int common_google_play_services_notification_ticker = 0x7f0e004f;
		public static final int common_google_play_services_unknown_issue = 0x7f0e0050;
		public static final int common_google_play_services_unsupported_text = 0x7f0e0051;
		public static final int common_google_play_services_update_button = 0x7f0e0052;
		public static final int common_google_play_services_update_text = 0x7f0e0053;
		public static final int common_google_play_services_update_title = 0x7f0e0054;
		public static final int common_google_play_services_updating_text = 0x7f0e0055;
		public static final int common_google_play_services_wear_update_text = 0x7f0e0056;
		public static final int common_open_on_phone = 0x7f0e0057;
		public static final int common_signin_button_text = 0x7f0e0058;
		public static final int common_signin_button_text_long = 0x7f0e0059;

		public string()
		{
		}
	}

	public static final class styleable
	{
		public static final int LoadingImageView_circleCrop = 0;
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_imageAspectRatioAdjust = 2;
		public static final int LoadingImageView[] = {
			0x7f03005d, 0x7f0300c5, 0x7f0300c6
		};
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int SignInButton_scopeUris = 2;
		public static final int SignInButton[] = {
			0x7f03004f, 0x7f03006f, 0x7f030162
		};

		public styleable()
		{
		}
	}
}
