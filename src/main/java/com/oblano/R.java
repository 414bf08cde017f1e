package com.oblano;

public final class R {
    private R() {}

    public static final class attr {
        /**
         * Background drawable for bottom area of dialog.
         */
        public static final int sadBackgroundBottom=0x7f04021a;
        /**
         * Background drawable for the full dialog area.
         */
        public static final int sadBackgroundFull=0x7f04021b;
        /**
         * Background drawable for middle area of dialog.
         */
        public static final int sadBackgroundMiddle=0x7f04021c;
        /**
         * Background drawable for top area of dialog.
         */
        public static final int sadBackgroundTop=0x7f04021d;
        /**
         * TextAppearance style for button text.
         */
        public static final int sadButtonTextStyle=0x7f04021e;
        /**
         * Drawable to use as a horizontal divider at the top of the button panel.
         */
        public static final int sadButtonTopDividerBackground=0x7f04021f;
        /**
         * Drawable to use as a vertical divider between buttons.
         */
        public static final int sadButtonVerticalDividerBackground=0x7f040220;
        /**
         * Drawable for list choice indicator.
         */
        public static final int sadListChoiceIndicatorSingle=0x7f040221;
        /**
         * TextAppearance style for list item text.
         */
        public static final int sadListItemTextStyle=0x7f040222;
        /**
         * Drawable for list item selector.
         */
        public static final int sadListSelectorBackground=0x7f040223;
        /**
         * TextAppearance style for message text.
         */
        public static final int sadMessageTextStyle=0x7f040224;
        /**
         * Drawable to use as a horizontal divider after the title.
         */
        public static final int sadTitleSeparatorBackground=0x7f040225;
        /**
         * Height for the title separator.
         */
        public static final int sadTitleSeparatorHeight=0x7f040226;
        /**
         * TextAppearance style for title text.
         */
        public static final int sadTitleTextStyle=0x7f040227;
        /**
         * <p>Specifies the simple alert dialog style to use as the base theme.</p>
         */
        public static final int simpleAlertDialogStyle=0x7f040243;

        private attr() {}
    }
    public static final class color {
        public static final int sad__black=0x7f0600b0;
        public static final int sad__holo_blue=0x7f0600b1;
        public static final int sad__holo_dark_divider=0x7f0600b2;
        public static final int sad__holo_light_divider=0x7f0600b3;
        public static final int sad__white=0x7f0600b4;

        private color() {}
    }
    public static final class dimen {
        public static final int sad__dialog_title_height=0x7f0700f3;
        public static final int sad__dialog_title_separator_height=0x7f0700f4;
        public static final int sad__simple_list_item_padding_left=0x7f0700f5;
        public static final int sad__simple_list_item_padding_right=0x7f0700f6;

        private dimen() {}
    }
    public static final class drawable {
        public static final int sad__btn_radio_holo_dark=0x7f080164;
        public static final int sad__btn_radio_holo_light=0x7f080165;
        public static final int sad__btn_radio_off_disabled_focused_holo_dark=0x7f080166;
        public static final int sad__btn_radio_off_disabled_focused_holo_light=0x7f080167;
        public static final int sad__btn_radio_off_disabled_holo_dark=0x7f080168;
        public static final int sad__btn_radio_off_disabled_holo_light=0x7f080169;
        public static final int sad__btn_radio_off_focused_holo_dark=0x7f08016a;
        public static final int sad__btn_radio_off_focused_holo_light=0x7f08016b;
        public static final int sad__btn_radio_off_holo_dark=0x7f08016c;
        public static final int sad__btn_radio_off_holo_light=0x7f08016d;
        public static final int sad__btn_radio_off_pressed_holo_dark=0x7f08016e;
        public static final int sad__btn_radio_off_pressed_holo_light=0x7f08016f;
        public static final int sad__btn_radio_on_disabled_focused_holo_dark=0x7f080170;
        public static final int sad__btn_radio_on_disabled_focused_holo_light=0x7f080171;
        public static final int sad__btn_radio_on_disabled_holo_dark=0x7f080172;
        public static final int sad__btn_radio_on_disabled_holo_light=0x7f080173;
        public static final int sad__btn_radio_on_focused_holo_dark=0x7f080174;
        public static final int sad__btn_radio_on_focused_holo_light=0x7f080175;
        public static final int sad__btn_radio_on_holo_dark=0x7f080176;
        public static final int sad__btn_radio_on_holo_light=0x7f080177;
        public static final int sad__btn_radio_on_pressed_holo_dark=0x7f080178;
        public static final int sad__btn_radio_on_pressed_holo_light=0x7f080179;
        public static final int sad__dialog_bottom_holo_dark=0x7f08017a;
        public static final int sad__dialog_bottom_holo_light=0x7f08017b;
        public static final int sad__dialog_full_holo_dark=0x7f08017c;
        public static final int sad__dialog_full_holo_light=0x7f08017d;
        public static final int sad__dialog_middle_holo_dark=0x7f08017e;
        public static final int sad__dialog_middle_holo_light=0x7f08017f;
        public static final int sad__dialog_top_holo_dark=0x7f080180;
        public static final int sad__dialog_top_holo_light=0x7f080181;
        public static final int sad__list_focused_holo=0x7f080182;
        public static final int sad__list_longpressed_holo=0x7f080183;
        public static final int sad__list_longpressed_holo_dark=0x7f080184;
        public static final int sad__list_longpressed_holo_light=0x7f080185;
        public static final int sad__list_pressed_holo_dark=0x7f080186;
        public static final int sad__list_pressed_holo_light=0x7f080187;
        public static final int sad__list_pressed_jb_holo=0x7f080188;
        public static final int sad__list_selector_background_transition_holo_dark=0x7f080189;
        public static final int sad__list_selector_background_transition_holo_light=0x7f08018a;
        public static final int sad__list_selector_background_transition_jb_holo_dark=0x7f08018b;
        public static final int sad__list_selector_background_transition_jb_holo_light=0x7f08018c;
        public static final int sad__list_selector_disabled_holo_dark=0x7f08018d;
        public static final int sad__list_selector_disabled_holo_light=0x7f08018e;
        public static final int sad__list_selector_focused_holo_dark=0x7f08018f;
        public static final int sad__list_selector_focused_holo_light=0x7f080190;
        public static final int sad__list_selector_holo_dark=0x7f080191;
        public static final int sad__list_selector_holo_light=0x7f080192;
        public static final int sad__list_selector_jb_holo_dark=0x7f080193;
        public static final int sad__list_selector_jb_holo_light=0x7f080194;

        private drawable() {}
    }
    public static final class id {
        public static final int bar=0x7f090057;
        public static final int bar_wrapper=0x7f090059;
        public static final int body=0x7f09005c;
        public static final int button_divider=0x7f090084;
        public static final int button_divider_neutral=0x7f090085;
        public static final int button_divider_top=0x7f090086;
        public static final int button_negative=0x7f090087;
        public static final int button_negative_label=0x7f090088;
        public static final int button_neutral=0x7f090089;
        public static final int button_neutral_label=0x7f09008a;
        public static final int button_positive=0x7f09008b;
        public static final int button_positive_label=0x7f09008c;
        public static final int fill_parent=0x7f0900ef;
        public static final int footer=0x7f0900f6;
        public static final int header=0x7f090109;
        public static final int icon=0x7f090115;
        public static final int list=0x7f090147;
        public static final int match_parent=0x7f09015a;
        public static final int message=0x7f09015e;
        public static final int title=0x7f090213;
        public static final int view=0x7f090246;
        public static final int wrap_content=0x7f090250;

        private id() {}
    }
    public static final class layout {
        public static final int sad__dialog_simple=0x7f0c0064;
        public static final int sad__dialog_simple_footer=0x7f0c0065;
        public static final int sad__dialog_view_editor=0x7f0c0066;

        private layout() {}
    }
    public static final class string {
        public static final int sad__icon_description=0x7f0f00f0;

        private string() {}
    }
    public static final class style {
        public static final int TextAppearance=0x7f1000f1;
        public static final int TextAppearance_SimpleAlertDialog=0x7f100143;
        public static final int TextAppearance_SimpleAlertDialog_Light=0x7f100144;
        public static final int TextAppearance_SimpleAlertDialog_Light_Widget=0x7f100145;
        public static final int TextAppearance_SimpleAlertDialog_Light_Widget_Button=0x7f100146;
        public static final int TextAppearance_SimpleAlertDialog_Light_Widget_ListItem=0x7f100147;
        public static final int TextAppearance_SimpleAlertDialog_Light_Widget_Message=0x7f100148;
        public static final int TextAppearance_SimpleAlertDialog_Light_Widget_Title=0x7f100149;
        public static final int TextAppearance_SimpleAlertDialog_Widget=0x7f10014a;
        public static final int TextAppearance_SimpleAlertDialog_Widget_Button=0x7f10014b;
        public static final int TextAppearance_SimpleAlertDialog_Widget_ListItem=0x7f10014c;
        public static final int TextAppearance_SimpleAlertDialog_Widget_Message=0x7f10014d;
        public static final int TextAppearance_SimpleAlertDialog_Widget_Title=0x7f10014e;
        public static final int Theme=0x7f100152;
        public static final int Theme_SimpleAlertDialog=0x7f100184;
        public static final int Theme_SimpleAlertDialogBase=0x7f100186;
        public static final int Theme_SimpleAlertDialogBase_Light=0x7f100187;
        public static final int Theme_SimpleAlertDialog_Light=0x7f100185;

        private style() {}
    }
    public static final class styleable {
         /* Attributes that can be used with a SimpleAlertDialogStyle. */
        public static final int[] SimpleAlertDialogStyle ={
            0x7f04021a, 0x7f04021b, 0x7f04021c, 0x7f04021d,
            0x7f04021e, 0x7f04021f, 0x7f040220, 0x7f040221,
            0x7f040222, 0x7f040223, 0x7f040224, 0x7f040225,
            0x7f040226, 0x7f040227
        };
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadBackgroundBottom}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadBackgroundBottom
         */
        public static final int SimpleAlertDialogStyle_sadBackgroundBottom = 0;
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadBackgroundFull}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadBackgroundFull
         */
        public static final int SimpleAlertDialogStyle_sadBackgroundFull = 1;
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadBackgroundMiddle}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadBackgroundMiddle
         */
        public static final int SimpleAlertDialogStyle_sadBackgroundMiddle = 2;
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadBackgroundTop}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadBackgroundTop
         */
        public static final int SimpleAlertDialogStyle_sadBackgroundTop = 3;
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadButtonTextStyle}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadButtonTextStyle
         */
        public static final int SimpleAlertDialogStyle_sadButtonTextStyle = 4;
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadButtonTopDividerBackground}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadButtonTopDividerBackground
         */
        public static final int SimpleAlertDialogStyle_sadButtonTopDividerBackground = 5;
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadButtonVerticalDividerBackground}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadButtonVerticalDividerBackground
         */
        public static final int SimpleAlertDialogStyle_sadButtonVerticalDividerBackground = 6;
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadListChoiceIndicatorSingle}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadListChoiceIndicatorSingle
         */
        public static final int SimpleAlertDialogStyle_sadListChoiceIndicatorSingle = 7;
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadListItemTextStyle}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadListItemTextStyle
         */
        public static final int SimpleAlertDialogStyle_sadListItemTextStyle = 8;
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadListSelectorBackground}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadListSelectorBackground
         */
        public static final int SimpleAlertDialogStyle_sadListSelectorBackground = 9;
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadMessageTextStyle}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadMessageTextStyle
         */
        public static final int SimpleAlertDialogStyle_sadMessageTextStyle = 10;
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadTitleSeparatorBackground}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadTitleSeparatorBackground
         */
        public static final int SimpleAlertDialogStyle_sadTitleSeparatorBackground = 11;
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadTitleSeparatorHeight}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadTitleSeparatorHeight
         */
        public static final int SimpleAlertDialogStyle_sadTitleSeparatorHeight = 12;
        /**
         * <p>This symbol is the offset where the {@link com.oblano.R.attr#sadTitleTextStyle}
         * attribute's value can be found in the {@link #SimpleAlertDialogStyle} array.
         * @attr name R.styleable#sadTitleTextStyle
         */
        public static final int SimpleAlertDialogStyle_sadTitleTextStyle = 13;
        /** Attributes that can be used with a SimpleAlertDialog.
            @see #SimpleAlertDialog_simpleAlertDialogStyle
         */
        public static final int[] SimpleAlertDialog ={
            0x7f040243
        };
        /**
          * <p>Specifies the simple alert dialog style to use as the base theme.</p>
          *
          * @attr name com.oblano:simpleAlertDialogStyle
          */
        public static final int SimpleAlertDialog_simpleAlertDialogStyle = 0;

        private styleable() {}
    };
}
