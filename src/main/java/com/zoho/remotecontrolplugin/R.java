package com.zoho.remotecontrolplugin;

public final class R {
  private R() {}

  public static final class mipmap {
    public static int ic_launcher = 2131492864;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131558428;

    private string() {}
  }

  public static final class color {
    public static int colorAccent = 2131034155;

    public static int colorPrimary = 2131034156;

    public static int colorPrimaryDark = 2131034157;

    private color() {}
  }

  public static final class style {
    public static int AppTheme = 2131623942;

    private style() {}
  }
}
