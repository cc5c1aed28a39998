/*
 * Holds int resource ids for strings, each a public static final constant that code passes to
 * methods such as getString; BaseActivity.onCreate, for one, joins the texts for AppName and
 * AppVolume into the window title. The class has no methods and no state beyond these constants,
 * and no two fields share a value. Each field is a compile-time constant, so it can serve as a
 * switch case label. The Java compiler also copies its value into every class that reads it, so a
 * changed value only reaches callers that are recompiled.
 */
package app;

/**
 * Declared final so it cannot be subclassed; it still has the default public constructor, though
 * an instance would carry nothing.
 */
public final class StringResIds
{
  /**
   * Read in BaseActivity.onCreate together with AppVolume, and getString(AppName) +
   * getString(AppVolume) joins the two texts with no separator, so any spacing has to come from
   * the resources themselves. An id with no matching string resource makes getString throw
   * Resources.NotFoundException, which would end onCreate there.
   */
  public static final int AppName = 2131623938;

  /**
   * Its value, 2131623939, is AppName's plus one, and BaseActivity reads the pair in that order to
   * build the title.
   */
  public static final int AppVolume = 2131623939;

  public static final int Login = 2131623956;

  /**
   * Account has the smallest value here, 2131623936, yet is declared after three larger ones;
   * declaration order follows no numeric order, so code must not walk these fields by value or by
   * position.
   */
  public static final int Account = 2131623936;

  /**
   * Separate from passwd (2131624117) and passwdErr (2131624118); the three sit at consecutive
   * values but are distinct resources, so one cannot stand in for another.
   */
  public static final int passwd_again = 2131624119;

  public static final int del = 2131624041;

  public static final int edit = 2131624044;

  public static final int navigation_drawer_open = 2131624109;

  public static final int password_toggle_content_description = 2131624120;

  public static final int back = 2131624003;


  public static final int add = 2131623995;


  public static final int clear = 2131624019;


  public static final int ClickExit = 2131623941;

  public static final int alphaValue = 2131623998;

  public static final int colorValue = 2131624021;

  public static final int approve_permission = 2131624001;

  public static final int GPSNotEnabled = 2131623954;

  public static final int GPSSettings = 2131623955;

  public static final int filename = 2131624056;

  public static final int approve = 2131624000;

  public static final int cancel = 2131624009;

  public static final int fileNoFound = 2131624054;

  public static final int fileSelectCaption = 2131624055;

  public static final int folderSelectCaption = 2131624057;

  public static final int saveFileCaption = 2131624149;

  public static final int allFileType = 2131623997;

  public static final int atRoot = 2131624002;

  public static final int paranetDir = 2131624116;

  public static final int help = 2131624058;

  public static final int noInternet = 2131624111;

  /**
   * Declared first of the abc_ group though its value, 2131623984, lies inside the run that the
   * following abc_ fields fill from 2131623968 to 2131623994; together they leave no gap in that
   * run.
   */
  public static final int abc_menu_sym_shortcut_label = 2131623984;

  public static final int abc_action_bar_home_description = 2131623968;

  public static final int abc_action_bar_up_description = 2131623969;

  public static final int abc_action_menu_overflow_description = 2131623970;

  public static final int abc_action_mode_done = 2131623971;

  public static final int abc_activity_chooser_view_see_all = 2131623972;

  public static final int abc_activitychooserview_choose_application = 2131623973;

  public static final int abc_capital_off = 2131623974;

  public static final int abc_capital_on = 2131623975;

  public static final int abc_menu_alt_shortcut_label = 2131623976;

  public static final int abc_menu_ctrl_shortcut_label = 2131623977;

  public static final int abc_menu_delete_shortcut_label = 2131623978;

  public static final int abc_menu_enter_shortcut_label = 2131623979;

  public static final int abc_menu_function_shortcut_label = 2131623980;

  public static final int abc_menu_meta_shortcut_label = 2131623981;

  public static final int abc_menu_shift_shortcut_label = 2131623982;

  public static final int abc_menu_space_shortcut_label = 2131623983;

  public static final int abc_prepend_shortcut_label = 2131623985;

  public static final int abc_search_hint = 2131623986;

  public static final int abc_searchview_description_clear = 2131623987;

  public static final int abc_searchview_description_query = 2131623988;

  public static final int abc_searchview_description_search = 2131623989;

  public static final int abc_searchview_description_submit = 2131623990;

  public static final int abc_searchview_description_voice = 2131623991;

  public static final int abc_shareactionprovider_share_with = 2131623992;

  public static final int abc_shareactionprovider_share_with_application = 2131623993;

  public static final int abc_toolbar_collapse_description = 2131623994;

  /**
   * The three mtrl_picker_invalid_format ids are declared as format, use, then example, but their
   * values run 2131624081, 2131624083, 2131624082, so each must be referred to by name rather than
   * as an offset from the first.
   */
  public static final int mtrl_picker_invalid_format = 2131624081;

  public static final int mtrl_picker_invalid_format_use = 2131624083;

  public static final int mtrl_picker_invalid_range = 2131624084;

  public static final int mtrl_picker_out_of_range = 2131624086;

  public static final int mtrl_picker_invalid_format_example = 2131624082;


  public static final int navigation_drawer_close = 2131624108;

  /**
   * ErrNumberFormat (2131623950) and ErrValueRange (2131623952) bracket ErrPasswordToShort
   * (2131623951), which is declared further down next to ErrEmailFormat (2131623949).
   */
  public static final int ErrNumberFormat = 2131623950;

  public static final int ErrValueRange = 2131623952;


  public static final int ErrEmailFormat = 2131623949;

  public static final int require_input = 2131624138;

  public static final int ErrPasswordToShort = 2131623951;

  public static final int passwdErr = 2131624118;

  public static final int status_bar_notification_info_overflow = 2131624168;

  /**
   * The five requirePermission ids fill 2131624133 to 2131624137 but are declared as
   * ACCESS_FINE_LOCATION, CAMERA, Title, WRITE_EXTERNAL_STORAGE, then CALL_PHONE, with other
   * fields between them.
   */
  public static final int requirePermissionACCESS_FINE_LOCATION = 2131624133;

  public static final int must_input_filename = 2131624105;

  public static final int AccountErr = 2131623937;

  public static final int requirePermissionCAMERA = 2131624135;

  public static final int requirePermissionTitle = 2131624136;

  public static final int requirePermissionWRITE_EXTERNAL_STORAGE = 2131624137;

  public static final int requirePermissionCALL_PHONE = 2131624134;

  public static final int appbar_scrolling_view_behavior = 2131623999;

  public static final int fab_transformation_scrim_behavior = 2131624052;

  public static final int fab_transformation_sheet_behavior = 2131624053;

  public static final int hide_bottom_view_on_scroll_behavior = 2131624059;

  public static final int bottom_sheet_behavior = 2131624008;

  public static final int input = 2131624061;

  public static final int character_counter_content_description = 2131624010;

  public static final int character_counter_pattern = 2131624012;

  public static final int character_counter_overflowed_content_description = 2131624011;

  public static final int chip_text = 2131624018;

  public static final int open = 2131624115;

  public static final int clear_text_end_icon_content_description = 2131624020;

  public static final int error_icon_content_description = 2131624047;

  public static final int icon_content_description = 2131624060;

  public static final int passwd = 2131624117;

  public static final int mtrl_badge_numberless_content_description = 2131624069;

  public static final int mtrl_chip_close_icon_content_description = 2131624070;

  public static final int mtrl_exceed_max_badge_number_suffix = 2131624071;

  public static final int mtrl_picker_day_of_week_column_header = 2131624080;

  public static final int mtrl_picker_text_input_date_range_end_hint = 2131624094;

  public static final int mtrl_picker_text_input_date_range_start_hint = 2131624095;

  public static final int mtrl_picker_range_header_selected = 2131624089;

  public static final int mtrl_picker_range_header_only_start_selected = 2131624088;

  public static final int mtrl_picker_range_header_only_end_selected = 2131624087;

  public static final int mtrl_picker_range_header_title = 2131624090;

  public static final int mtrl_picker_range_header_unselected = 2131624091;

  public static final int mtrl_picker_navigate_to_year_description = 2131624085;

  public static final int mtrl_picker_a11y_next_month = 2131624072;

  public static final int mtrl_picker_a11y_prev_month = 2131624073;

  public static final int mtrl_picker_date_header_selected = 2131624077;

  public static final int mtrl_picker_date_header_title = 2131624078;

  public static final int mtrl_picker_date_header_unselected = 2131624079;

  public static final int mtrl_picker_text_input_date_hint = 2131624093;

  public static final int mtrl_picker_text_input_day_abbr = 2131624096;

  public static final int mtrl_picker_text_input_month_abbr = 2131624097;

  public static final int mtrl_picker_text_input_year_abbr = 2131624098;

  public static final int mtrl_picker_toggle_to_day_selection = 2131624100;

  public static final int mtrl_picker_toggle_to_text_input_mode = 2131624101;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131624099;

  public static final int mtrl_picker_toggle_to_year_selection = 2131624102;

  public static final int mtrl_picker_announce_current_selection = 2131624074;

  public static final int mtrl_picker_cancel = 2131624075;

  public static final int mtrl_picker_confirm = 2131624076;

  public static final int mtrl_picker_save = 2131624092;

  public static final int nav_header_title = 2131624107;

  public static final int nav_header_subtitle = 2131624106;

  public static final int error = 2131624046;

  public static final int exposed_dropdown_menu_content_description = 2131624051;

  public static final int path_password_eye = 2131624121;

  public static final int path_password_eye_mask_strike_through = 2131624122;

  public static final int path_password_eye_mask_visible = 2131624123;

  public static final int path_password_strike_through = 2131624124;

  public static final int search_menu_title = 2131624152;
  
  
  /**
   * The padding spaces in these declarations only align the text and have no effect on the values.
   */
  public static final int alert_title         = 2131623996;

  public static final int loading             = 2131624065;
  
  /**
   * The four PrivacyAndTerms ids fill 2131623961 to 2131623964, with PrivacyAndTerms_approve
   * (2131623963) declared last although its value falls between _alert and _content.
   */
  public static final int PrivacyAndTerms     = 2131623961;
  
  public static final int PrivacyAndTerms_alert     = 2131623962;
  
  public static final int PrivacyAndTerms_content     = 2131623964;
  
  public static final int PrivacyAndTerms_approve = 2131623963;
}
