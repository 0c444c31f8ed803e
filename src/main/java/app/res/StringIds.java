/*
 * Maps the code's own names to string resource ids from the generated R class, so callers read
 * StringIds fields instead of R.string directly. Each field is copied from R once, when the class
 * is initialised. The plain R and the fully qualified tool.video.screen.recorder.R name the same
 * imported class, so both spellings give the same ids. Field names often differ from the resource
 * names on their right, so find a text by its resource name, not its field name.
 */
package app.res;

import tool.video.screen.recorder.R;

/**
 * String ids by the names the code reads.
 */
public final class StringIds {
    /**
     * Each id is a plain int copied from R. Renaming a resource only needs the right-hand side
     * changed, while renaming a field breaks every caller that reads it.
     */
    public static final int multifit_load_failed = R.string.multifit_load_failed;
    public static final int all_photos = R.string.all_photos;
    public static final int camera = R.string.camera;
    public static final int others = R.string.others;
    /**
     * select_max_photos and select_min_photos read separate resources from select_photo_limit
     * further down, so changing one message leaves the others as they are.
     */
    public static final int select_max_photos = R.string.select_max_photos;
    public static final int select_min_photos = R.string.select_min_photos;
    public static final int share_saved = R.string.share_saved;
    public static final int share_chooser_title = R.string.share_chooser_title;
    public static final int storage_not_enough = R.string.storage_not_enough;
    public static final int save_failed = R.string.save_failed;
    /**
     * downloading reads shop_downloading and noNetwork reads network_error, so the field and
     * resource names differ here. noNetwork is also a different resource from network_unavailable
     * below.
     */
    public static final int downloading = R.string.shop_downloading;
    public static final int downloadSuccess = R.string.download_success;
    public static final int noNetwork = R.string.network_error;
    /**
     * groupNone, filterNone and none read three different resources, so a shared "none" text must
     * be edited in each one.
     */
    public static final int groupNone = R.string.group_none;
    public static final int backgroundCount = R.string.background_count;
    public static final int stickerCount = R.string.sticker_count;
    public static final int editor_load_failed = tool.video.screen.recorder.R.string.editor_load_failed;
    public static final int editor_save_failed = tool.video.screen.recorder.R.string.editor_save_failed;
    /**
     * saveSuccess in the cutout group holds this same id, so both show the same text and compare
     * equal as ints.
     */
    public static final int editor_saved = tool.video.screen.recorder.R.string.editor_saved;
    public static final int editor_exit_tip = tool.video.screen.recorder.R.string.editor_exit_tip;
    public static final int editor_save = tool.video.screen.recorder.R.string.editor_save;
    public static final int editor_discard = tool.video.screen.recorder.R.string.editor_discard;
    /**
     * widthRangeTip and heightRangeTip read editor_width_range_tip and editor_height_range_tip;
     * the field names drop the editor prefix.
     */
    public static final int widthRangeTip = tool.video.screen.recorder.R.string.editor_width_range_tip;
    public static final int heightRangeTip = tool.video.screen.recorder.R.string.editor_height_range_tip;
    public static final int rotate = tool.video.screen.recorder.R.string.editor_rotate;

    /**
     * pen_first_name reads the pen_param_size resource, so the field name does not match the
     * resource it points at.
     */
    public static final int pen_first_name = tool.video.screen.recorder.R.string.pen_param_size;

    /**
     * Private and empty, so the class is never instantiated and all members are static. Its place
     * among the fields has no effect, since static fields are set in textual order whatever sits
     * between them.
     */
    private StringIds() {
    }
    public static final int low_storage = tool.video.screen.recorder.R.string.stitch_low_storage;
    public static final int filterNone = tool.video.screen.recorder.R.string.stitch_filter_none;
    public static final int filter_tab_title = tool.video.screen.recorder.R.string.stitch_filter_tab_title;
    public static final int filter_panel_title = tool.video.screen.recorder.R.string.stitch_filter_panel_title;
    /**
     * keepOnePhoto reads stitch_keep_one_photo while keep_one_photo reads collage_keep_one_photo.
     * The names differ only in case style, so pick the one for the screen that shows the message.
     */
    public static final int keepOnePhoto = tool.video.screen.recorder.R.string.stitch_keep_one_photo;
    public static final int maxPhotosFormat = tool.video.screen.recorder.R.string.stitch_max_photos_format;
    public static final int network_unavailable = tool.video.screen.recorder.R.string.stitch_network_unavailable;
    public static final int labelBorderFirst = tool.video.screen.recorder.R.string.stitch_label_border_first;
    public static final int labelBorderSecond = tool.video.screen.recorder.R.string.stitch_label_border_second;
    public static final int labelBackground = tool.video.screen.recorder.R.string.stitch_label_background;
    public static final int labelEdit = tool.video.screen.recorder.R.string.stitch_label_edit;
    public static final int labelRotate = tool.video.screen.recorder.R.string.stitch_label_rotate;
    public static final int labelAdjust = tool.video.screen.recorder.R.string.stitch_label_adjust;
    public static final int labelFlipVertical = tool.video.screen.recorder.R.string.stitch_label_flip_vertical;
    public static final int labelFlipHorizontal = tool.video.screen.recorder.R.string.stitch_label_flip_horizontal;
    public static final int labelReplace = tool.video.screen.recorder.R.string.stitch_label_replace;
    public static final int labelDelete = tool.video.screen.recorder.R.string.stitch_label_delete;
    public static final int tab_multifit_filter = tool.video.screen.recorder.R.string.multifit_tab_filter;
    public static final int tab_filter = tool.video.screen.recorder.R.string.multifit_tab_adjust;
    public static final int tab_adjust = tool.video.screen.recorder.R.string.multifit_tab_adjust;
    public static final int tab_color = tool.video.screen.recorder.R.string.multifit_tab_color;
    /**
     * photoNotFound reads multifit_photo_not_found and photo_not_found reads
     * collage_photo_not_found, so these are two resources under near-identical field names.
     */
    public static final int photoNotFound = tool.video.screen.recorder.R.string.multifit_photo_not_found;
    public static final int rotate_operation = tool.video.screen.recorder.R.string.freestyle_tool_filter;
    public static final int rotate_operation_alt = tool.video.screen.recorder.R.string.stitch_label_adjust;
    public static final int flip_operation = tool.video.screen.recorder.R.string.freestyle_tool_glitch;
    /**
     * edit, pick, flip_vertical and flip_horizontal hold the same ids as labelEdit, labelReplace,
     * labelFlipVertical and labelFlipHorizontal above, so either name shows the same text.
     */
    public static final int edit = tool.video.screen.recorder.R.string.stitch_label_edit;
    public static final int pick = tool.video.screen.recorder.R.string.stitch_label_replace;
    public static final int flip_vertical = tool.video.screen.recorder.R.string.stitch_label_flip_vertical;
    public static final int flip_horizontal = tool.video.screen.recorder.R.string.stitch_label_flip_horizontal;
    public static final int filter = tool.video.screen.recorder.R.string.freestyle_tool_filter;
    // collage screen and its panels
    public static final int background_tab_title = tool.video.screen.recorder.R.string.collage_background_tab_title;
    public static final int bg_menu_tab_title = tool.video.screen.recorder.R.string.collage_bg_menu_tab_title;
    public static final int brush = tool.video.screen.recorder.R.string.brush;
    public static final int color = tool.video.screen.recorder.R.string.collage_color;
    public static final int image_tab_title = tool.video.screen.recorder.R.string.collage_image_tab_title;
    public static final int keep_one_photo = tool.video.screen.recorder.R.string.collage_keep_one_photo;
    public static final int menu_adjust = tool.video.screen.recorder.R.string.collage_menu_adjust;
    public static final int menu_apply_all = tool.video.screen.recorder.R.string.collage_menu_apply_all;
    public static final int menu_background = tool.video.screen.recorder.R.string.collage_menu_background;
    public static final int menu_border_switch = tool.video.screen.recorder.R.string.collage_menu_border_switch;
    public static final int menu_corner = tool.video.screen.recorder.R.string.collage_menu_corner;
    public static final int menu_crop = tool.video.screen.recorder.R.string.collage_menu_crop;
    public static final int menu_delete = tool.video.screen.recorder.R.string.collage_menu_delete;
    /**
     * menu_flip_horizontal and menu_flip_vertical are distinct resources from mirror_horizontal
     * and mirror_vertical below, though both pairs sit in the collage group.
     */
    public static final int menu_flip_horizontal = tool.video.screen.recorder.R.string.collage_menu_flip_horizontal;
    public static final int menu_flip_vertical = tool.video.screen.recorder.R.string.collage_menu_flip_vertical;
    public static final int menu_rotate_left = tool.video.screen.recorder.R.string.collage_menu_rotate_left;
    public static final int menu_rotate_right = tool.video.screen.recorder.R.string.collage_menu_rotate_right;
    public static final int menu_sticker = tool.video.screen.recorder.R.string.collage_menu_sticker;
    public static final int menu_swap = tool.video.screen.recorder.R.string.collage_menu_swap;
    public static final int menu_template = tool.video.screen.recorder.R.string.collage_menu_template;
    public static final int menu_transform = tool.video.screen.recorder.R.string.collage_menu_transform;
    public static final int mirror_horizontal = tool.video.screen.recorder.R.string.collage_mirror_horizontal;
    public static final int mirror_vertical = tool.video.screen.recorder.R.string.collage_mirror_vertical;
    public static final int no_layout_selected = tool.video.screen.recorder.R.string.collage_no_layout_selected;
    public static final int pen = tool.video.screen.recorder.R.string.collage_pen;
    public static final int photo_not_found = tool.video.screen.recorder.R.string.collage_photo_not_found;
    /**
     * photo_sticker_limit and sticker_limit below read different collage resources.
     */
    public static final int photo_sticker_limit = tool.video.screen.recorder.R.string.collage_photo_sticker_limit;
    public static final int rotate_quarter = tool.video.screen.recorder.R.string.collage_rotate_quarter;
    public static final int select_photo_limit = tool.video.screen.recorder.R.string.collage_select_photo_limit;
    /**
     * ratio, layout and border read freestyle_tool resources even though they sit in the collage
     * group.
     */
    public static final int ratio = tool.video.screen.recorder.R.string.freestyle_tool_ratio;
    public static final int layout = tool.video.screen.recorder.R.string.freestyle_tool_layout;
    public static final int border = tool.video.screen.recorder.R.string.freestyle_tool_border;
    public static final int tab_background = tool.video.screen.recorder.R.string.multifit_tab_background;
    public static final int tab_option = tool.video.screen.recorder.R.string.multifit_tab_option;
    public static final int tab_group = tool.video.screen.recorder.R.string.multifit_tab_group;
    public static final int sticker_limit = tool.video.screen.recorder.R.string.collage_sticker_limit;
    /**
     * downloadFailed pairs with downloadSuccess near the top; they read download_failed and
     * download_success.
     */
    public static final int downloadFailed = tool.video.screen.recorder.R.string.download_failed;
    // photo editor tools (editor2)
    public static final int none = tool.video.screen.recorder.R.string.collage_none;
    // photo editor tools (editor2)
    public static final int tab_alpha = tool.video.screen.recorder.R.string.editor_sticker_tab_alpha;
    public static final int tab_stretch = tool.video.screen.recorder.R.string.editor_sticker_tab_stretch;
    public static final int tab_paint = tool.video.screen.recorder.R.string.editor_sticker_tab_paint;
    public static final int tab_eraser = tool.video.screen.recorder.R.string.editor_sticker_tab_eraser;
    // cutout tool
    public static final int saveSuccess = tool.video.screen.recorder.R.string.editor_saved;
    /**
     * The five cutout background categories each read one resource, from
     * cutout_bg_category_default to cutout_bg_category_fourth.
     */
    public static final int categoryDefault = tool.video.screen.recorder.R.string.cutout_bg_category_default;
    public static final int categoryFirst = tool.video.screen.recorder.R.string.cutout_bg_category_first;
    public static final int categorySecond = tool.video.screen.recorder.R.string.cutout_bg_category_second;
    public static final int categoryThird = tool.video.screen.recorder.R.string.cutout_bg_category_third;
    public static final int categoryFourth = tool.video.screen.recorder.R.string.cutout_bg_category_fourth;
    public static final int navigationItemDefaultTitle = tool.video.screen.recorder.R.string.navigation_item_default_title;
    // canvas tool (canvas1)
    public static final int ratio_tab_title = tool.video.screen.recorder.R.string.canvas_tab_ratio;
    public static final int effect_tab_title = tool.video.screen.recorder.R.string.canvas_tab_background;
    public static final int stickers_tab_title = tool.video.screen.recorder.R.string.canvas_tab_border;
    public static final int text_tab_title = tool.video.screen.recorder.R.string.canvas_tab_shadow;
    public static final int frame_tab_title = tool.video.screen.recorder.R.string.canvas_tab_scale;
    /**
     * border_color, border_pattern, shadowSizeTitle and shadowColorTitle each read their own
     * canvas resource and are not shared with the collage border or colour ids.
     */
    public static final int border_color = tool.video.screen.recorder.R.string.canvas_border_color;
    public static final int border_pattern = tool.video.screen.recorder.R.string.canvas_border_pattern;
    public static final int shadowSizeTitle = tool.video.screen.recorder.R.string.canvas_shadow_size;
    public static final int shadowColorTitle = tool.video.screen.recorder.R.string.canvas_shadow_color;
}
