package ru.gartavel.prismarush;

/**
 * Wrapper class for the application's resources.
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int bg = 2130968609;

    public static int bg_dark = 2130968610;

    public static int violet = 2130968731;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131492864;

    public static int ic_launcher_round = 2131492865;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131623964;

    public static int back_exit = 2131623965;

    public static int consent_message = 2131623991;

    public static int consent_non_personal = 2131623992;

    public static int consent_personal = 2131623993;

    public static int consent_title = 2131623994;
  }

  public static final class style {
    private style() {}

    public static int Theme_PrismaRush = 2131689770;
  }
}
