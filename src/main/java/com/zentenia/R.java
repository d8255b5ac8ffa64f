package com.zentenia;

public final class R {
    public static final class anim {
        public static final int bottom_to_top = 0x7f040000;
        public static final int rotateanimator = 0x7f040001;
        public static final int top_to_bottom = 0x7f040002;
    }

    public static final class attr {
        public static final int centered = 0x7f01000e;
        public static final int clipPadding = 0x7f010016;
        public static final int fillColor = 0x7f01000f;
        public static final int footerColor = 0x7f010017;
        public static final int footerIndicatorHeight = 0x7f01001a;
        public static final int footerIndicatorStyle = 0x7f010019;
        public static final int footerIndicatorUnderlinePadding = 0x7f01001b;
        public static final int footerLineHeight = 0x7f010018;
        public static final int footerPadding = 0x7f01001c;
        public static final int orientation = 0x7f010011;
        public static final int pageColor = 0x7f010010;
        public static final int radius = 0x7f010012;
        public static final int selectedBold = 0x7f01001e;
        public static final int selectedColor = 0x7f01001d;
        public static final int snap = 0x7f010013;
        public static final int strokeColor = 0x7f010014;
        public static final int strokeWidth = 0x7f010015;
        public static final int swipeActionLeft = 0x7f010008;
        public static final int swipeActionRight = 0x7f010009;
        public static final int swipeAnimationTime = 0x7f010001;
        public static final int swipeBackView = 0x7f010006;
        public static final int swipeCloseAllItemsWhenMoveList = 0x7f010004;
        public static final int swipeFrontView = 0x7f010005;
        public static final int swipeMode = 0x7f010007;
        public static final int swipeOffsetLeft = 0x7f010002;
        public static final int swipeOffsetRight = 0x7f010003;
        public static final int swipeOpenOnLongPress = 0x7f010000;
        public static final int textColor = 0x7f01001f;
        public static final int textSize = 0x7f010020;
        public static final int titlePadding = 0x7f010021;
        public static final int topPadding = 0x7f010022;
        public static final int vpiCirclePageIndicatorStyle = 0x7f01000a;
        public static final int vpiTabPageIndicatorStyle = 0x7f01000c;
        public static final int vpiTabTextStyle = 0x7f01000d;
        public static final int vpiTitlePageIndicatorStyle = 0x7f01000b;
    }

    public static final class bool {
        public static final int default_circle_indicator_centered = 0x7f090000;
        public static final int default_circle_indicator_snap = 0x7f090001;
    }

    public static final class color {
        public static final int black = 0x7f050004;
        public static final int blue = 0x7f05000c;
        public static final int dark_gray = 0x7f05000b;
        public static final int default_circle_indicator_fill2_color = 0x7f05000e;
        public static final int default_circle_indicator_fill_color = 0x7f05000d;
        public static final int default_circle_indicator_page_color = 0x7f05000f;
        public static final int default_circle_indicator_stroke_color = 0x7f050010;
        public static final int gray = 0x7f05000a;
        public static final int light_gray = 0x7f050009;
        public static final int navy = 0x7f050008;
        public static final int red = 0x7f050007;
        public static final int tab_line = 0x7f050000;
        public static final int tab_transparent_dark = 0x7f050002;
        public static final int tab_transparent_highlight = 0x7f050001;
        public static final int tab_transparent_light = 0x7f050003;
        public static final int transparent = 0x7f050005;
        public static final int white = 0x7f050006;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060000;
        public static final int activity_vertical_margin = 0x7f060001;
        public static final int default_circle_indicator_radius = 0x7f06000c;
        public static final int default_circle_indicator_stroke_width = 0x7f06000d;
        public static final int largefont_size = 0x7f060004;
        public static final int my_textsize = 0x7f06000a;
        public static final int normalfont_size = 0x7f060003;
        public static final int smallfont_size = 0x7f060002;
        public static final int tab_corner_radius = 0x7f060005;
        public static final int tab_height = 0x7f060007;
        public static final int tab_line_bottom = 0x7f060008;
        public static final int tab_space = 0x7f060006;
        public static final int tab_transparent_overlay_height = 0x7f060009;
        public static final int web_textsize = 0x7f06000b;
    }

    public static final class drawable {
        public static final int appbg = 0x7f020000;
        public static final int appbg_ = 0x7f020001;
        public static final int approved = 0x7f020002;
        public static final int arrow = 0x7f020003;
        public static final int back = 0x7f020004;
        public static final int border = 0x7f020005;
        public static final int browser = 0x7f020006;
        public static final int browser_disable = 0x7f020007;
        public static final int btnablum = 0x7f020008;
        public static final int btnarrow = 0x7f020009;
        public static final int btncam1 = 0x7f02000a;
        public static final int btncam2 = 0x7f02000b;
        public static final int btncam3 = 0x7f02000c;
        public static final int btncam4 = 0x7f02000d;
        public static final int btncamera = 0x7f02000e;
        public static final int btncamra = 0x7f02000f;
        public static final int btncompanyinfo = 0x7f020010;
        public static final int btndeladd = 0x7f020011;
        public static final int btnenter = 0x7f020012;
        public static final int btnphone = 0x7f020013;
        public static final int btnsaveimage = 0x7f020014;
        public static final int btnsend = 0x7f020015;
        public static final int btnsoldadd = 0x7f020016;
        public static final int btnweb = 0x7f020017;
        public static final int button = 0x7f020018;
        public static final int checkbox = 0x7f020019;
        public static final int checkbox_border = 0x7f02001a;
        public static final int delete = 0x7f02001b;
        public static final int email = 0x7f02001c;
        public static final int email_disable = 0x7f02001d;
        public static final int facebook = 0x7f02001e;
        public static final int facebook_disable = 0x7f02001f;
        public static final int favorite = 0x7f020020;
        public static final int favorite_selected = 0x7f020021;
        public static final int gal_bg = 0x7f020022;
        public static final int ic_launcher = 0x7f020023;
        public static final int ic_launcher_ = 0x7f020024;
        public static final int imgmoveleft = 0x7f020025;
        public static final int imgmoveright = 0x7f020026;
        public static final int instegram = 0x7f020027;
        public static final int instegram_disable = 0x7f020028;
        public static final int itemlist_gradientbg = 0x7f020029;
        public static final int market = 0x7f02002a;
        public static final int more = 0x7f02002b;
        public static final int newsearch = 0x7f02002c;
        public static final int nokhethabanner = 0x7f02002d;
        public static final int nopic = 0x7f02002e;
        public static final int offers = 0x7f02002f;
        public static final int oldsearch = 0x7f020030;
        public static final int personal = 0x7f020031;
        public static final int phone = 0x7f020032;
        public static final int phone_disable = 0x7f020033;
        public static final int play = 0x7f020034;
        public static final int rate = 0x7f020035;
        public static final int rowbg = 0x7f020036;
        public static final int scmarket = 0x7f020037;
        public static final int scpersonal = 0x7f020038;
        public static final int scspecial = 0x7f020039;
        public static final int search = 0x7f02003a;
        public static final int searchbox = 0x7f02003b;
        public static final int share = 0x7f02003c;
        public static final int share1 = 0x7f02003d;
        public static final int shareadd = 0x7f02003e;
        public static final int sms = 0x7f02003f;
        public static final int sms_disable = 0x7f020040;
        public static final int sold = 0x7f020041;
        public static final int splash = 0x7f020042;
        public static final int splash_ = 0x7f020043;
        public static final int stop = 0x7f020044;
        public static final int switch_off = 0x7f020045;
        public static final int switch_on = 0x7f020046;
        public static final int tab_background = 0x7f020047;
        public static final int tab_highlight = 0x7f020048;
        public static final int tab_indicator = 0x7f020049;
        public static final int tab_text_indicator = 0x7f02004a;
        public static final int tabmarket = 0x7f02004b;
        public static final int tabperson = 0x7f02004c;
        public static final int tabspecial = 0x7f02004d;
        public static final int textbox = 0x7f02004e;
        public static final int toggle = 0x7f02004f;
        public static final int toggle_off = 0x7f020050;
        public static final int toggle_on = 0x7f020051;
        public static final int twitter = 0x7f020052;
        public static final int twitter_disable = 0x7f020053;
        public static final int waiting = 0x7f020054;
        public static final int website = 0x7f020055;
        public static final int website_disable = 0x7f020056;
    }

    public static final class id {
        public static final int ImageView = 0x7f0c002f;
        public static final int action_settings = 0x7f0c0090;
        public static final int back = 0x7f0c0044;
        public static final int both = 0x7f0c0000;
        public static final int btnAlbums = 0x7f0c0061;
        public static final int btnBack = 0x7f0c0049;
        public static final int btnInfo = 0x7f0c004c;
        public static final int btnMoveLeft = 0x7f0c0067;
        public static final int btnMoveRight = 0x7f0c0068;
        public static final int btnSave = 0x7f0c004d;
        public static final int btnShare = 0x7f0c004e;
        public static final int btn_Go = 0x7f0c007e;
        public static final int btn_activate = 0x7f0c0089;
        public static final int btn_reactivate = 0x7f0c007b;
        public static final int btn_resend = 0x7f0c0088;
        public static final int btn_send = 0x7f0c002e;
        public static final int btndelete = 0x7f0c006a;
        public static final int btnsold = 0x7f0c006b;
        public static final int camera1 = 0x7f0c000f;
        public static final int camera2 = 0x7f0c0014;
        public static final int camera3 = 0x7f0c0019;
        public static final int camera4 = 0x7f0c001e;
        public static final int category_spinner = 0x7f0c0022;
        public static final int cb_notify = 0x7f0c0070;
        public static final int coverFlow = 0x7f0c0065;
        public static final int dismiss = 0x7f0c0004;
        public static final int edtAdv = 0x7f0c005d;
        public static final int edtSearch = 0x7f0c0075;
        public static final int edtinfo = 0x7f0c0077;
        public static final int et_activate = 0x7f0c0087;
        public static final int et_code = 0x7f0c008d;
        public static final int et_description = 0x7f0c0029;
        public static final int et_email = 0x7f0c008f;
        public static final int et_keyword1 = 0x7f0c006d;
        public static final int et_keyword2 = 0x7f0c006e;
        public static final int et_keyword3 = 0x7f0c006f;
        public static final int et_name = 0x7f0c008a;
        public static final int et_phone = 0x7f0c008e;
        public static final int et_rules = 0x7f0c002d;
        public static final int firstphoto = 0x7f0c000e;
        public static final int fourthphoto = 0x7f0c001d;
        public static final int front = 0x7f0c0043;
        public static final int gallery = 0x7f0c000b;
        public static final int gallerywrapper = 0x7f0c0073;
        public static final int header = 0x7f0c0051;
        public static final int headerdetail = 0x7f0c000a;
        public static final int horizontal = 0x7f0c0006;
        public static final int image = 0x7f0c0053;
        public static final int image_view_tab_icon = 0x7f0c0082;
        public static final int indicator = 0x7f0c0060;
        public static final int ivBrowser = 0x7f0c0039;
        public static final int ivEmail = 0x7f0c003a;
        public static final int ivFacebook = 0x7f0c003c;
        public static final int ivFavorite = 0x7f0c0072;
        public static final int ivInstagram = 0x7f0c003d;
        public static final int ivPhone = 0x7f0c0037;
        public static final int ivPlayStop = 0x7f0c005f;
        public static final int ivSMS = 0x7f0c0038;
        public static final int ivShare = 0x7f0c004b;
        public static final int ivShare1 = 0x7f0c0071;
        public static final int ivTwitter = 0x7f0c003b;
        public static final int iv_Advertisement = 0x7f0c005b;
        public static final int iv_adv = 0x7f0c007c;
        public static final int iv_approved = 0x7f0c0081;
        public static final int iv_arrow = 0x7f0c0057;
        public static final int iv_banner = 0x7f0c0036;
        public static final int iv_browser = 0x7f0c0034;
        public static final int iv_camera1 = 0x7f0c0011;
        public static final int iv_camera2 = 0x7f0c0016;
        public static final int iv_camera3 = 0x7f0c001b;
        public static final int iv_camera4 = 0x7f0c0020;
        public static final int iv_delete = 0x7f0c0080;
        public static final int iv_email = 0x7f0c0033;
        public static final int iv_facebook = 0x7f0c0040;
        public static final int iv_galary1 = 0x7f0c0012;
        public static final int iv_galary2 = 0x7f0c0017;
        public static final int iv_galary3 = 0x7f0c001c;
        public static final int iv_galary4 = 0x7f0c0021;
        public static final int iv_listing = 0x7f0c0055;
        public static final int iv_newslisting = 0x7f0c0062;
        public static final int iv_phone = 0x7f0c0035;
        public static final int iv_sms = 0x7f0c0041;
        public static final int iv_sold = 0x7f0c0056;
        public static final int iv_sponserad = 0x7f0c007f;
        public static final int iv_twitter = 0x7f0c003f;
        public static final int iv_web = 0x7f0c003e;
        public static final int lblEnterEmail = 0x7f0c0027;
        public static final int lblEnterPhNo = 0x7f0c0025;
        public static final int lblSelect_cat = 0x7f0c0023;
        public static final int left = 0x7f0c0001;
        public static final int ll_bottomicon = 0x7f0c0030;
        public static final int ll_photo1 = 0x7f0c0010;
        public static final int ll_photo2 = 0x7f0c0015;
        public static final int ll_photo3 = 0x7f0c001a;
        public static final int ll_photo4 = 0x7f0c001f;
        public static final int llroot = 0x7f0c0059;
        public static final int llyout_ImageScroller = 0x7f0c0066;
        public static final int lnBack = 0x7f0c0048;
        public static final int lnSearch = 0x7f0c0074;
        public static final int ln_listing = 0x7f0c0054;
        public static final int ln_newsearch = 0x7f0c0078;
        public static final int ln_number = 0x7f0c008b;
        public static final int ln_oldsearch = 0x7f0c0079;
        public static final int ln_tab = 0x7f0c004f;
        public static final int lvList = 0x7f0c0042;
        public static final int myfivepanelpager = 0x7f0c005e;
        public static final int none = 0x7f0c0002;
        public static final int photos = 0x7f0c000d;
        public static final int progressBar = 0x7f0c0032;
        public static final int reveal = 0x7f0c0005;
        public static final int right = 0x7f0c0003;
        public static final int root = 0x7f0c0064;
        public static final int screener_pd = 0x7f0c0076;
        public static final int secondphoto = 0x7f0c0013;
        public static final int simple_fragment = 0x7f0c0046;
        public static final int subcategory_spinner = 0x7f0c006c;
        public static final int swchwhatsapp = 0x7f0c002a;
        public static final int tabmarket = 0x7f0c0085;
        public static final int tabperson = 0x7f0c0086;
        public static final int tabspecial = 0x7f0c0084;
        public static final int tbNotif = 0x7f0c007a;
        public static final int text_view_tab_title = 0x7f0c0083;
        public static final int thirdphoto = 0x7f0c0018;
        public static final int triangle = 0x7f0c0008;
        public static final int tvDate = 0x7f0c005c;
        public static final int tvViewCount = 0x7f0c0031;
        public static final int tv_adv = 0x7f0c007d;
        public static final int tv_countrycode = 0x7f0c008c;
        public static final int tv_description = 0x7f0c0028;
        public static final int tv_header = 0x7f0c004a;
        public static final int tv_listing = 0x7f0c0058;
        public static final int tv_newslisting = 0x7f0c0063;
        public static final int tv_rules = 0x7f0c002c;
        public static final int tv_status = 0x7f0c0069;
        public static final int tv_whatsappmsg = 0x7f0c002b;
        public static final int txtEmail = 0x7f0c0026;
        public static final int txtPhno = 0x7f0c0024;
        public static final int underline = 0x7f0c0009;
        public static final int vertical = 0x7f0c0007;
        public static final int viewFlipper = 0x7f0c005a;
        public static final int viewpagger = 0x7f0c0050;
        public static final int webView = 0x7f0c0047;
        public static final int wrapper_for_simple_fragment = 0x7f0c0045;
        public static final int wv_info = 0x7f0c000c;
        public static final int wv_internal = 0x7f0c0052;
    }

    public static final class integer {
        public static final int default_circle_indicator_orientation = 0x7f0a0000;
    }

    public static final class layout {
        public static final int about = 0x7f030000;
        public static final int addadvertisment = 0x7f030001;
        public static final int advphotos = 0x7f030002;
        public static final int bannerdetail = 0x7f030003;
        public static final int bannerimage = 0x7f030004;
        public static final int company_info = 0x7f030005;
        public static final int contact_spinner_row_nothing_selected = 0x7f030006;
        public static final int contactus = 0x7f030007;
        public static final int favorites_myads = 0x7f030008;
        public static final int fragmentstackctivity = 0x7f030009;
        public static final int gallery_webview = 0x7f03000a;
        public static final int header = 0x7f03000b;
        public static final int header_info = 0x7f03000c;
        public static final int header_save = 0x7f03000d;
        public static final int header_share = 0x7f03000e;
        public static final int home = 0x7f03000f;
        public static final int image_urlloader = 0x7f030010;
        public static final int internalbrowser = 0x7f030011;
        public static final int item_pager_image = 0x7f030012;
        public static final int itemlisting = 0x7f030013;
        public static final int loading = 0x7f030014;
        public static final int market = 0x7f030015;
        public static final int market_categories = 0x7f030016;
        public static final int market_subcategories = 0x7f030017;
        public static final int marketoffer_adv = 0x7f030018;
        public static final int more = 0x7f030019;
        public static final int morelisting = 0x7f03001a;
        public static final int myadvs_adv = 0x7f03001b;
        public static final int newsearch = 0x7f03001c;
        public static final int personal_adv = 0x7f03001d;
        public static final int personal_categories = 0x7f03001e;
        public static final int personal_market_search_advs = 0x7f03001f;
        public static final int personal_subcategories = 0x7f030020;
        public static final int screener = 0x7f030021;
        public static final int search = 0x7f030022;
        public static final int search_listing = 0x7f030023;
        public static final int searchitemlisting = 0x7f030024;
        public static final int settings = 0x7f030025;
        public static final int simple_spinner_item = 0x7f030026;
        public static final int specialoffer = 0x7f030027;
        public static final int specialoffer_adv = 0x7f030028;
        public static final int specialoffers = 0x7f030029;
        public static final int spinner_item = 0x7f03002a;
        public static final int splash = 0x7f03002b;
        public static final int sponsored = 0x7f03002c;
        public static final int swipitemlisting = 0x7f03002d;
        public static final int swipitemlisting_myadv = 0x7f03002e;
        public static final int tab_indicator = 0x7f03002f;
        public static final int tabselector = 0x7f030030;
        public static final int user_activation = 0x7f030031;
        public static final int user_data = 0x7f030032;
    }

    public static final class menu {
        public static final int splash_screen = 0x7f0b0000;
    }

    public static final class string {
        public static final int EnterEmail = 0x7f070050;
        public static final int EnterPhNo = 0x7f07004f;
        public static final int Select_cat = 0x7f07004e;
        public static final int aboutus = 0x7f070031;
        public static final int action_settings = 0x7f070001;
        public static final int activate = 0x7f070019;
        public static final int activation = 0x7f070016;
        public static final int activation_fail = 0x7f070018;
        public static final int activation_sucess = 0x7f070017;
        public static final int addadvertisment = 0x7f07000d;
        public static final int advertisment = 0x7f07002e;
        public static final int advt = 0x7f07002a;
        public static final int album = 0x7f07003e;
        public static final int alert_need_internet_connection = 0x7f070006;
        public static final int app_name = 0x7f070000;
        public static final int approved = 0x7f07003d;
        public static final int banner_url = 0x7f070058;
        public static final int bannerinfo = 0x7f07002f;
        public static final int cancel = 0x7f07002c;
        public static final int categories = 0x7f07000b;
        public static final int category_url = 0x7f070054;
        public static final int change_account = 0x7f070047;
        public static final int companies_url = 0x7f070056;
        public static final int company_info = 0x7f07003f;
        public static final int contactus = 0x7f070030;
        public static final int country = 0x7f070020;
        public static final int date = 0x7f070004;
        public static final int deletead = 0x7f070039;
        public static final int description = 0x7f070015;
        public static final int ed_description = 0x7f070010;
        public static final int email2 = 0x7f07001e;
        public static final int email_errmsg = 0x7f070053;
        public static final int emailmust = 0x7f070023;
        public static final int end_date = 0x7f070005;
        public static final int enter = 0x7f070007;
        public static final int error = 0x7f07004a;
        public static final int favorites = 0x7f070032;
        public static final int hello_world = 0x7f070002;
        public static final int image_banner_downloadurl = 0x7f070059;
        public static final int image_category_downloadurl = 0x7f07005a;
        public static final int image_company_downloadurl = 0x7f070057;
        public static final int image_market_advertisment_url = 0x7f07005f;
        public static final int image_personal_advertisment_downloadurl = 0x7f07005d;
        public static final int market = 0x7f07000a;
        public static final int market_advertisment_url = 0x7f07005b;
        public static final int more = 0x7f070009;
        public static final int myadvs = 0x7f070038;
        public static final int myadvs_url = 0x7f070060;
        public static final int name = 0x7f07001d;
        public static final int namemust = 0x7f070025;
        public static final int new_search = 0x7f07004c;
        public static final int newsearch = 0x7f070044;
        public static final int nodata_found = 0x7f070013;
        public static final int notapproved = 0x7f07003c;
        public static final int notification = 0x7f070043;
        public static final int old_search = 0x7f07004d;
        public static final int personal_advertisment_url = 0x7f07005c;
        public static final int phone = 0x7f070021;
        public static final int phone_errmsg = 0x7f070052;
        public static final int phonecall_msg = 0x7f07002d;
        public static final int phonemust = 0x7f070022;
        public static final int pleaseWait = 0x7f070014;
        public static final int previoussearch = 0x7f070045;
        public static final int recieve_notif = 0x7f070046;
        public static final int resend = 0x7f070028;
        public static final int save = 0x7f070037;
        public static final int saveimage = 0x7f070036;
        public static final int search = 0x7f070033;
        public static final int search_text = 0x7f07004b;
        public static final int search_text1 = 0x7f070040;
        public static final int search_text2 = 0x7f070041;
        public static final int search_text3 = 0x7f070042;
        public static final int select = 0x7f070049;
        public static final int select_category = 0x7f07000e;
        public static final int select_subcategory = 0x7f07000f;
        public static final int send = 0x7f07001f;
        public static final int send_info = 0x7f07001b;
        public static final int send_infodone = 0x7f07001c;
        public static final int settings = 0x7f070048;
        public static final int sms_no = 0x7f070027;
        public static final int sms_receive = 0x7f070029;
        public static final int sold = 0x7f07003a;
        public static final int sold_text = 0x7f07003b;
        public static final int specialoffer = 0x7f070008;
        public static final int specialoffer_url = 0x7f07005e;
        public static final int sponserad_url = 0x7f070055;
        public static final int subcategories = 0x7f07000c;
        public static final int submit = 0x7f07002b;
        public static final int tv_description = 0x7f070011;
        public static final int tv_rules = 0x7f070012;
        public static final int uploading_done = 0x7f070034;
        public static final int uploading_error = 0x7f070035;
        public static final int user_data = 0x7f07001a;
        public static final int validemail = 0x7f070026;
        public static final int validname = 0x7f070024;
        public static final int views = 0x7f070003;
        public static final int whatsappmsg = 0x7f070051;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
        public static final int Theme_PageIndicatorDefaults = 0x7f080002;
        public static final int Widget = 0x7f080003;
        public static final int Widget_CirclePageIndicator = 0x7f080004;
    }

    public static final class styleable {
        public static final int[] CirclePageIndicator = {
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015
        };
        public static final int CirclePageIndicator_snap = 5;
        public static final int CirclePageIndicator_strokeColor = 6;
        public static final int CirclePageIndicator_orientation = 3;
        public static final int CirclePageIndicator_centered = 0;
        public static final int CirclePageIndicator_strokeWidth = 7;
        public static final int CirclePageIndicator_pageColor = 2;
        public static final int CirclePageIndicator_radius = 4;
        public static final int CirclePageIndicator_fillColor = 1;
        public static final int[] SwipeListView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009
        };
        public static final int SwipeListView_swipeCloseAllItemsWhenMoveList = 4;
        public static final int SwipeListView_swipeActionRight = 9;
        public static final int SwipeListView_swipeMode = 7;
        public static final int SwipeListView_swipeOffsetRight = 3;
        public static final int SwipeListView_swipeBackView = 6;
        public static final int SwipeListView_swipeAnimationTime = 1;
        public static final int SwipeListView_swipeOffsetLeft = 2;
        public static final int SwipeListView_swipeActionLeft = 8;
        public static final int SwipeListView_swipeOpenOnLongPress = 0;
        public static final int SwipeListView_swipeFrontView = 5;
        public static final int[] TitlePageIndicator = {
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019,
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d,
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021,
            0x7f010022
        };
        public static final int TitlePageIndicator_selectedBold = 8;
        public static final int TitlePageIndicator_footerIndicatorStyle = 3;
        public static final int TitlePageIndicator_topPadding = 12;
        public static final int TitlePageIndicator_textSize = 10;
        public static final int TitlePageIndicator_textColor = 9;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 5;
        public static final int TitlePageIndicator_footerPadding = 6;
        public static final int TitlePageIndicator_footerIndicatorHeight = 4;
        public static final int TitlePageIndicator_footerLineHeight = 2;
        public static final int TitlePageIndicator_selectedColor = 7;
        public static final int TitlePageIndicator_footerColor = 1;
        public static final int TitlePageIndicator_titlePadding = 11;
        public static final int TitlePageIndicator_clipPadding = 0;
        public static final int[] ViewPagerIndicator = {
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d
        };
        public static final int ViewPagerIndicator_vpiTabTextStyle = 3;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
    }
}
