package com.example;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static int ic_launcher_art = 0x7f040007;
    public static int ic_launcher_background = 0x7f040008;
    public static int ic_launcher_foreground = 0x7f040009;
    public static int img_cod_card = 0x7f04000a;
    public static int img_freefire_card = 0x7f04000b;
    public static int img_pubg_banner = 0x7f04000c;
    public static int img_splash_bg = 0x7f04000d;
    public static int jahan_adaptive = 0x7f04000e;
    public static int jahan_orbit = 0x7f04000f;
    public static int net_plus_adaptive_art = 0x7f040010;
    public static int ref_afrect = 0x7f04001e;
    public static int ref_avatarphoto = 0x7f04001f;
    public static int ref_call = 0x7f040020;
    public static int ref_card = 0x7f040021;
    public static int ref_cat0 = 0x7f040022;
    public static int ref_cat1 = 0x7f040023;
    public static int ref_cat2 = 0x7f040024;
    public static int ref_cat3 = 0x7f040025;
    public static int ref_cat4 = 0x7f040026;
    public static int ref_cat5 = 0x7f040027;
    public static int ref_cat6 = 0x7f040028;
    public static int ref_cat7 = 0x7f040029;
    public static int ref_cat8 = 0x7f04002a;
    public static int ref_cat9 = 0x7f04002b;
    public static int ref_charge = 0x7f04002c;
    public static int ref_coin = 0x7f04002d;
    public static int ref_flag0 = 0x7f04002e;
    public static int ref_flag1 = 0x7f04002f;
    public static int ref_flag2 = 0x7f040030;
    public static int ref_flag3 = 0x7f040031;
    public static int ref_flag4 = 0x7f040032;
    public static int ref_flag5 = 0x7f040033;
    public static int ref_gamecod = 0x7f040034;
    public static int ref_gamefree = 0x7f040035;
    public static int ref_gamepubg = 0x7f040036;
    public static int ref_hero = 0x7f040037;
    public static int ref_icon_back = 0x7f040038;
    public static int ref_icon_bell = 0x7f040039;
    public static int ref_icon_docs = 0x7f04003a;
    public static int ref_icon_grid = 0x7f04003b;
    public static int ref_icon_home = 0x7f04003c;
    public static int ref_icon_menu = 0x7f04003d;
    public static int ref_icon_report = 0x7f04003e;
    public static int ref_icon_team = 0x7f04003f;
    public static int ref_icon_trans = 0x7f040040;
    public static int ref_op0 = 0x7f040041;
    public static int ref_op1 = 0x7f040042;
    public static int ref_op2 = 0x7f040043;
    public static int ref_op3 = 0x7f040044;
    public static int ref_op4 = 0x7f040045;
    public static int ref_other = 0x7f040046;
    public static int ref_other0 = 0x7f040047;
    public static int ref_other1 = 0x7f040048;
    public static int ref_pubg0 = 0x7f040049;
    public static int ref_pubg1 = 0x7f04004a;
    public static int ref_pubg2 = 0x7f04004b;
    public static int ref_pubg3 = 0x7f04004c;
    public static int ref_pubg4 = 0x7f04004d;
    public static int ref_social = 0x7f04004e;
    public static int ref_tools = 0x7f04004f;
    public static int ref_transfer = 0x7f040050;
    public static int ref_uc1 = 0x7f040051;
    public static int ref_uc2 = 0x7f040052;
    public static int ref_uc3 = 0x7f040053;
    public static int ref_uc4 = 0x7f040054;
    public static int ref_uc5 = 0x7f040055;
    public static int ref_uc6 = 0x7f040056;
    public static int ref_wallet = 0x7f040057;
    public static int ref_wifi = 0x7f040058;
    public static int ref_world = 0x7f040059;

    private drawable() {
    }
  }

  public static final class font {
    public static int inter = 0x7f050000;
    public static int vazir_bold = 0x7f050001;
    public static int vazir_medium = 0x7f050002;
    public static int vazir_regular = 0x7f050003;
    public static int vazirmatn = 0x7f050004;

    private font() {
    }
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f090000;
    public static int ic_launcher_round = 0x7f090001;

    private mipmap() {
    }
  }

  public static final class color {
    public static int black = 0x7f020002;
    public static int purple_200 = 0x7f020007;
    public static int purple_500 = 0x7f020008;
    public static int purple_700 = 0x7f020009;
    public static int teal_200 = 0x7f02000a;
    public static int teal_700 = 0x7f02000b;
    public static int white = 0x7f02000e;

    private color() {
    }
  }

  public static final class string {
    public static int action_cancel = 0x7f0a0000;
    public static int app_name = 0x7f0a0001;
    public static int app_tagline = 0x7f0a0002;
    public static int nav_home = 0x7f0a004a;
    public static int nav_orders = 0x7f0a004b;
    public static int nav_profile = 0x7f0a004c;
    public static int nav_services = 0x7f0a004d;
    public static int nav_wallet = 0x7f0a004e;
    public static int offline_action_blocked = 0x7f0a0051;
    public static int offline_banner = 0x7f0a0052;
    public static int sandbox_notice = 0x7f0a0055;
    public static int setup_activate = 0x7f0a0056;
    public static int setup_manager_dialog_title = 0x7f0a0057;

    private string() {
    }
  }

  public static final class style {
    public static int Theme_ArianaGame = 0x7f0b000a;

    private style() {
    }
  }

  public static final class xml {
    public static int backup_rules = 0x7f0d0000;
    public static int data_extraction_rules = 0x7f0d0001;

    private xml() {
    }
  }
}
