package com.melvavio.licensefragment;

public final class R {
    public static final class attr {
        public static final int lfLicenseBackgroundColor = 0x7f010134;
        public static final int lfLicenseChain = 0x7f010131;
        public static final int lfLicenseID = 0x7f010130;
        public static final int lfLicenseTextColor = 0x7f010135;
        public static final int lfTitleBackgroundColor = 0x7f010132;
        public static final int lfTitleTextColor = 0x7f010133;
    }
    public static final class color {
        public static final int license_fragment_background = 0x7f0f004a;
        public static final int license_fragment_background_item = 0x7f0f004b;
        public static final int license_fragment_text_color = 0x7f0f004c;
        public static final int license_fragment_text_color_item = 0x7f0f004d;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f0a006a;
        public static final int activity_vertical_margin = 0x7f0a00a4;
    }
    public static final class id {
        public static final int GSON = 0x7f100057;
        public static final int LICENSE_FRAGMENT = 0x7f100058;
        public static final int OKHTTP = 0x7f100059;
        public static final int OTTO = 0x7f10005a;
        public static final int PICASSO = 0x7f10005b;
        public static final int RETROFIT = 0x7f10005c;
        public static final int STATED_FRAGMENT = 0x7f10005d;
        public static final int listView = 0x7f100126;
        public static final int recyclerView = 0x7f10012a;
        public static final int scrollView = 0x7f1000a3;
        public static final int tvItemLicense = 0x7f10015a;
        public static final int tvItemTitle = 0x7f100159;
        public static final int tvLicense = 0x7f100148;
    }
    public static final class layout {
        public static final int fragment_list_view_license = 0x7f040048;
        public static final int fragment_recycler_view_license = 0x7f04004b;
        public static final int fragment_scroll_view_license = 0x7f04004d;
        public static final int layout_item_license = 0x7f040050;
    }
    public static final class raw {
        public static final int apache_license_v20 = 0x7f080014;
        public static final int bsd_2_clause = 0x7f080015;
        public static final int bsd_3_clause = 0x7f080016;
        public static final int gpl_30 = 0x7f080017;
        public static final int mit_license = 0x7f080018;
    }
    public static final class string {
        public static final int license_fragment_library = 0x7f090104;
    }
    public static final class styleable {
        public static final int[] LicenseFragment = {
            0x7f010130, 0x7f010131, 0x7f010132, 0x7f010133,
            0x7f010134, 0x7f010135
        };
        public static final int LicenseFragment_lfLicenseBackgroundColor = 4;
        public static final int LicenseFragment_lfLicenseChain = 1;
        public static final int LicenseFragment_lfLicenseID = 0;
        public static final int LicenseFragment_lfLicenseTextColor = 5;
        public static final int LicenseFragment_lfTitleBackgroundColor = 2;
        public static final int LicenseFragment_lfTitleTextColor = 3;
    };
}
