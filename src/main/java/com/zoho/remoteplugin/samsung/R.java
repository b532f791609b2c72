package com.zoho.remoteplugin.samsung;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorAccent = 2131034155;

    public static int colorPrimary = 2131034156;

    public static int colorPrimaryDark = 2131034157;
  }

  public static final class id {
    private id() {}

    public static int address_looking_up = 2131230779;
  }

  public static final class layout {
    private layout() {}

    public static int activity_permission_handling = 2131427356;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131558428;

    public static int enterprise_device_admin = 2131558436;

    public static int enterprise_device_admin_description = 2131558437;

    public static int err_kpe_code_unknown = 2131558438;

    public static int err_kpe_internal = 2131558439;

    public static int err_kpe_internal_server = 2131558440;

    public static int err_kpe_invalid_package_name = 2131558441;

    public static int err_kpe_licence_invalid_license = 2131558442;

    public static int err_kpe_licence_terminated = 2131558443;

    public static int err_kpe_network_disconnected = 2131558444;

    public static int err_kpe_network_general = 2131558445;

    public static int err_kpe_not_current_date = 2131558446;

    public static int err_kpe_null_params = 2131558447;

    public static int err_kpe_sig_mismatch = 2131558448;

    public static int err_kpe_unknown = 2131558449;

    public static int err_kpe_user_disagrees_license_agreement = 2131558450;

    public static int err_kpe_ver_code_mismatch = 2131558451;

    public static int kpe_activated_succesfully = 2131558452;

    public static int kpe_deactivated_succesfully = 2131558453;

    public static int no_intent = 2131558454;

    public static int no_intent_action = 2131558455;
  }

  public static final class style {
    private style() {}

    public static int AppCompatTransparentTheme = 2131623941;

    public static int AppTheme = 2131623942;
  }

  public static final class xml {
    private xml() {}

    public static int device_admin_receiver = 2131755008;
  }
}
