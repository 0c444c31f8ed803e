/*
 * Gives layout ids the names the code reads. R is imported, so R.layout.x and
 * tool.video.screen.recorder.R.layout.x are the same class and the same ids. Many names share one
 * layout file: changing that file changes every name pointing at it, while repointing one field
 * changes only that name. Similar field names often point at different layouts, so match each
 * field by its resource, not by its name.
 */
package app.res;

import tool.video.screen.recorder.R;

/**
 * Layout ids by the names the code reads.
 */
public final class LayoutIds {
    public static final int activity_multi_fit = R.layout.activity_multi_fit;
    public static final int activity_photo_select = R.layout.activity_photo_select;
    public static final int activity_share = R.layout.activity_share;
    public static final int itemAlbum = R.layout.item_album;
    public static final int item_photo_select = R.layout.item_photo_select;
    public static final int layout_photo_item = R.layout.layout_photo_item;
    public static final int itemPhotoPath = R.layout.item_photo_path;
    public static final int fragmentFramePreview = R.layout.fragment_frame_preview;
    /**
     * downloadDialog and dialog_template_download both name dialog_download.
     */
    public static final int downloadDialog = R.layout.dialog_download;
    public static final int nativeAdDialog = R.layout.dialog_native_ad;
    /**
     * fragmentGroupList and fragmentFrameList both name fragment_group_list.
     */
    public static final int fragmentGroupList = R.layout.fragment_group_list;
    public static final int itemShopFont = R.layout.item_shop_font;
    /**
     * itemResourceGroup is item_resource_group, separate from resourceGroupLayout, which is
     * collage_resource_group_layout.
     */
    public static final int itemResourceGroup = R.layout.item_resource_group;
    /**
     * shopGroupItem is item_shop_group; the field reverses the word order of the resource name.
     */
    public static final int shopGroupItem = R.layout.item_shop_group;
    /**
     * From here on the fully qualified R is used; it is the same class as the import above.
     */
    public static final int activity_photo_editor = tool.video.screen.recorder.R.layout.activity_photo_editor;
    public static final int fragment_crop = tool.video.screen.recorder.R.layout.fragment_crop;
    /**
     * cropSizeDialog names dialog_crop_size.
     */
    public static final int cropSizeDialog = tool.video.screen.recorder.R.layout.dialog_crop_size;
    public static final int item_ratio = tool.video.screen.recorder.R.layout.item_ratio;
    public static final int fragmentTransform = tool.video.screen.recorder.R.layout.fragment_transform;
    public static final int fragment_auto_fix = tool.video.screen.recorder.R.layout.fragment_auto_fix;

    public static final int popup_pen_params = tool.video.screen.recorder.R.layout.popup_pen_params;

    private LayoutIds() {
    }
    public static final int activity_stitch = tool.video.screen.recorder.R.layout.activity_stitch;
    public static final int stitchToolPanel = tool.video.screen.recorder.R.layout.stitch_panel_tool;
    public static final int stitchPhotoPanel = tool.video.screen.recorder.R.layout.stitch_panel_photo;
    public static final int stitchPhotoItem = tool.video.screen.recorder.R.layout.stitch_item_photo;
    public static final int borderPanel = tool.video.screen.recorder.R.layout.stitch_panel_border;
    /**
     * colorItem, item_border_color, multifit_color_item and itemColor all name stitch_item_color.
     */
    public static final int colorItem = tool.video.screen.recorder.R.layout.stitch_item_color;
    public static final int glitchPanel = tool.video.screen.recorder.R.layout.stitch_panel_glitch;
    /**
     * glitchFilterItem is the stitch glitch item; glitchItem further down is the collage one.
     */
    public static final int glitchFilterItem = tool.video.screen.recorder.R.layout.stitch_item_glitch;
    /**
     * panel_tab_pager and panel_filter_tabs both name stitch_panel_tab_pager.
     */
    public static final int panel_tab_pager = tool.video.screen.recorder.R.layout.stitch_panel_tab_pager;
    public static final int panel_stitch_filter = tool.video.screen.recorder.R.layout.stitch_panel_filter;
    public static final int item_stitch_filter = tool.video.screen.recorder.R.layout.stitch_item_filter;
    public static final int item_stitch_filter_set = tool.video.screen.recorder.R.layout.stitch_item_filter_set;
    public static final int adjustPanel = tool.video.screen.recorder.R.layout.stitch_panel_adjust;
    /**
     * adjustItem, filterItem and itemAdjust all name stitch_item_adjust.
     */
    public static final int adjustItem = tool.video.screen.recorder.R.layout.stitch_item_adjust;
    public static final int panel_filter_tabs = tool.video.screen.recorder.R.layout.stitch_panel_tab_pager;
    /**
     * filterPanel is the multifit filter panel; collageFilterPanel and filterPanelLayout name two
     * other, separate collage layouts.
     */
    public static final int filterPanel = tool.video.screen.recorder.R.layout.multifit_filter_panel;
    /**
     * Despite its name, filterItem shares the stitch adjust item layout.
     */
    public static final int filterItem = tool.video.screen.recorder.R.layout.stitch_item_adjust;
    public static final int photoPickerPanel = tool.video.screen.recorder.R.layout.multifit_panel_photo_picker;
    /**
     * panel_border (multifit), borderPanel (stitch), freestyleBorderPanel and layout_border
     * (canvas) are four separate layouts.
     */
    public static final int panel_border = tool.video.screen.recorder.R.layout.multifit_panel_border;
    public static final int item_border_color = tool.video.screen.recorder.R.layout.stitch_item_color;
    public static final int multifit_background_panel = tool.video.screen.recorder.R.layout.multifit_background_panel;
    public static final int multifit_background_seek_page = tool.video.screen.recorder.R.layout.multifit_background_seek_page;
    public static final int multifit_background_color_page = tool.video.screen.recorder.R.layout.multifit_background_color_page;
    public static final int multifit_color_item = tool.video.screen.recorder.R.layout.stitch_item_color;
    public static final int multifit_opacity_panel = tool.video.screen.recorder.R.layout.multifit_opacity_panel;
    public static final int fragmentFrameList = tool.video.screen.recorder.R.layout.fragment_group_list;
    /**
     * itemFrame and itemTemplate both name multifit_item_frame.
     */
    public static final int itemFrame = tool.video.screen.recorder.R.layout.multifit_item_frame;
    public static final int panel_freestyle_toolbar = tool.video.screen.recorder.R.layout.freestyle_panel_toolbar;
    // collage screen and its panels
    public static final int activity_collage = tool.video.screen.recorder.R.layout.activity_collage;
    public static final int collageBgMenu = tool.video.screen.recorder.R.layout.collage_bg_menu;
    public static final int collageColorPanel = tool.video.screen.recorder.R.layout.collage_color_panel;
    /**
     * collageFilterPanel is collage_filter_panel, while filterPanelLayout is
     * collage_filter_panel_layout.
     */
    public static final int collageFilterPanel = tool.video.screen.recorder.R.layout.collage_filter_panel;
    public static final int collageGradientPanel = tool.video.screen.recorder.R.layout.collage_gradient_panel;
    public static final int collageImagePanel = tool.video.screen.recorder.R.layout.collage_image_panel;
    public static final int collage_bg_group_page = tool.video.screen.recorder.R.layout.collage_bg_group_page;
    public static final int collage_bg_image_panel = tool.video.screen.recorder.R.layout.collage_bg_image_panel;
    public static final int collage_bg_panel = tool.video.screen.recorder.R.layout.collage_bg_panel;
    public static final int collage_bg_shader_panel = tool.video.screen.recorder.R.layout.collage_bg_shader_panel;
    public static final int collage_border_page = tool.video.screen.recorder.R.layout.collage_border_page;
    public static final int draw_panel = tool.video.screen.recorder.R.layout.collage_draw_panel;
    public static final int filterPanelLayout = tool.video.screen.recorder.R.layout.collage_filter_panel_layout;
    public static final int filterSetItem = tool.video.screen.recorder.R.layout.collage_filter_set_item;
    public static final int framePanel = tool.video.screen.recorder.R.layout.collage_frame_panel;
    /**
     * frameTab and itemTemplateTab both name collage_frame_tab; itemFrameTab is a different
     * layout, collage_item_frame_tab.
     */
    public static final int frameTab = tool.video.screen.recorder.R.layout.collage_frame_tab;
    public static final int glitchItem = tool.video.screen.recorder.R.layout.collage_glitch_item;
    /**
     * imageItem (collage_image_item) and itemImage (collage_item_image) are separate layouts.
     */
    public static final int imageItem = tool.video.screen.recorder.R.layout.collage_image_item;
    public static final int item_collage_adjust = tool.video.screen.recorder.R.layout.item_collage_adjust;
    /**
     * item_collage_template and item_template both name item_collage_template, while templateItem
     * is collage_template_item.
     */
    public static final int item_collage_template = tool.video.screen.recorder.R.layout.item_collage_template;
    public static final int layout_collage_adjust = tool.video.screen.recorder.R.layout.layout_collage_adjust;
    public static final int layout_collage_menu = tool.video.screen.recorder.R.layout.layout_collage_menu;
    public static final int layout_collage_photo = tool.video.screen.recorder.R.layout.layout_collage_photo;
    public static final int layout_collage_rotate = tool.video.screen.recorder.R.layout.layout_collage_rotate;
    public static final int layout_collage_spacing = tool.video.screen.recorder.R.layout.layout_collage_spacing;
    public static final int layout_collage_template = tool.video.screen.recorder.R.layout.layout_collage_template;
    /**
     * layout_ratio_menu, panel_ratio and ratioPanel are three separate ratio layouts, for collage,
     * freestyle and canvas.
     */
    public static final int layout_ratio_menu = tool.video.screen.recorder.R.layout.collage_layout_ratio_menu;
    public static final int layout_sticker_filter = tool.video.screen.recorder.R.layout.collage_layout_sticker_filter;
    public static final int layout_tab_panel = tool.video.screen.recorder.R.layout.collage_layout_tab_panel;
    public static final int tab_panel = tool.video.screen.recorder.R.layout.collage_tab_panel;
    public static final int panel_freestyle_tabs = tool.video.screen.recorder.R.layout.freestyle_panel_tabs;
    public static final int panel_freestyle_layout = tool.video.screen.recorder.R.layout.freestyle_panel_layout;
    public static final int item_freestyle_layout = tool.video.screen.recorder.R.layout.freestyle_item_layout;
    public static final int panel_ratio = tool.video.screen.recorder.R.layout.freestyle_panel_ratio;
    public static final int itemColor = tool.video.screen.recorder.R.layout.stitch_item_color;
    /**
     * itemBackground and itemResource both name multifit_item_resource.
     */
    public static final int itemBackground = tool.video.screen.recorder.R.layout.multifit_item_resource;
    public static final int itemResource = tool.video.screen.recorder.R.layout.multifit_item_resource;
    public static final int panel_bg_tabs = tool.video.screen.recorder.R.layout.multifit_panel_bg_tabs;
    public static final int panel_bg_shader = tool.video.screen.recorder.R.layout.multifit_panel_bg_shader;
    public static final int panel_bg_image = tool.video.screen.recorder.R.layout.multifit_panel_bg_image;
    public static final int freestylePhotoPanel = tool.video.screen.recorder.R.layout.freestyle_panel_photos;
    public static final int layout_freestyle_tab = tool.video.screen.recorder.R.layout.freestyle_panel_filter_tabs;
    public static final int freestyleAdjustPanel = tool.video.screen.recorder.R.layout.freestyle_panel_adjust;
    /**
     * itemAdjust shares the stitch adjust item layout with adjustItem and filterItem.
     */
    public static final int itemAdjust = tool.video.screen.recorder.R.layout.stitch_item_adjust;
    /**
     * freestyleTabsPanel is freestyle_panel_bg_tabs; panel_bg_tabs is the multifit one.
     */
    public static final int freestyleTabsPanel = tool.video.screen.recorder.R.layout.freestyle_panel_bg_tabs;
    public static final int shaderBgPanel = tool.video.screen.recorder.R.layout.freestyle_panel_shader_bg;
    public static final int imageBgPanel = tool.video.screen.recorder.R.layout.freestyle_panel_image_bg;
    public static final int itemBrush = tool.video.screen.recorder.R.layout.collage_item_brush;
    public static final int itemColorDot = tool.video.screen.recorder.R.layout.collage_item_color_dot;
    public static final int itemPen = tool.video.screen.recorder.R.layout.collage_item_pen;
    public static final int itemSwatchColor = tool.video.screen.recorder.R.layout.collage_item_swatch_color;
    public static final int itemSwatchCustom = tool.video.screen.recorder.R.layout.collage_item_swatch_custom;
    public static final int itemSwatchNone = tool.video.screen.recorder.R.layout.collage_item_swatch_none;
    public static final int itemToolMenu = tool.video.screen.recorder.R.layout.collage_item_tool_menu;
    /**
     * fontItem and fontPanel are collage layouts, separate from itemShopFont, which is
     * item_shop_font.
     */
    public static final int fontItem = tool.video.screen.recorder.R.layout.collage_font_item;
    public static final int fontPanel = tool.video.screen.recorder.R.layout.collage_font_panel;
    public static final int fragmentFrameTabs = tool.video.screen.recorder.R.layout.collage_fragment_frame_tabs;
    public static final int fragmentGrid = tool.video.screen.recorder.R.layout.collage_fragment_grid;
    public static final int fragment_collage_frame = tool.video.screen.recorder.R.layout.collage_fragment_collage_frame;
    public static final int fragment_custom_sticker = tool.video.screen.recorder.R.layout.collage_fragment_custom_sticker;
    public static final int itemFrameTab = tool.video.screen.recorder.R.layout.collage_item_frame_tab;
    public static final int itemTextColor = tool.video.screen.recorder.R.layout.collage_item_text_color;
    public static final int item_add_sticker = tool.video.screen.recorder.R.layout.collage_item_add_sticker;
    public static final int item_collage_frame = tool.video.screen.recorder.R.layout.collage_item_collage_frame;
    public static final int item_custom_sticker = tool.video.screen.recorder.R.layout.collage_item_custom_sticker;
    public static final int panelTextColor = tool.video.screen.recorder.R.layout.collage_panel_text_color;
    public static final int panel_text_adjust = tool.video.screen.recorder.R.layout.collage_panel_text_adjust;
    /**
     * resourceGroupLayout and fragment_sticker_group both name collage_resource_group_layout.
     */
    public static final int resourceGroupLayout = tool.video.screen.recorder.R.layout.collage_resource_group_layout;
    public static final int stickerImageItem = tool.video.screen.recorder.R.layout.collage_sticker_image_item;
    public static final int stickerTabLayout = tool.video.screen.recorder.R.layout.collage_sticker_tab_layout;
    public static final int stickerTitleItem = tool.video.screen.recorder.R.layout.collage_sticker_title_item;
    /**
     * templateItem, item_template and itemTemplate name three different layouts.
     */
    public static final int templateItem = tool.video.screen.recorder.R.layout.collage_template_item;
    public static final int itemImage = tool.video.screen.recorder.R.layout.collage_item_image;
    public static final int item_template = tool.video.screen.recorder.R.layout.item_collage_template;
    public static final int item_template_title = tool.video.screen.recorder.R.layout.collage_item_template_title;
    public static final int freestyleBorderPanel = tool.video.screen.recorder.R.layout.freestyle_panel_border;
    public static final int layout_freestyle_draw = tool.video.screen.recorder.R.layout.freestyle_panel_draw;
    // photo editor adjust/filter tool
    public static final int fragment_adjust = tool.video.screen.recorder.R.layout.editor_fragment_adjust;
    // photo editor tools (editor2)
    public static final int fragmentDoodle = tool.video.screen.recorder.R.layout.editor_fragment_doodle;
    // photo editor tools (editor2)
    public static final int fragmentMirror = tool.video.screen.recorder.R.layout.editor_fragment_mirror;
    public static final int itemMirror = tool.video.screen.recorder.R.layout.editor_item_mirror;
    // photo editor region adjust tool
    public static final int fragment_filter = tool.video.screen.recorder.R.layout.editor_fragment_filter;
    // template editor
    public static final int activity_template = tool.video.screen.recorder.R.layout.activity_template;
    /**
     * templateFilterItem names collage_filter_item, distinct from filterSetItem, which is
     * collage_filter_set_item.
     */
    public static final int templateFilterItem = tool.video.screen.recorder.R.layout.collage_filter_item;
    // photo editor tools (editor2)
    public static final int f_frame_fragment = tool.video.screen.recorder.R.layout.editor_fragment_frame;
    public static final int f_frame_tab_item = tool.video.screen.recorder.R.layout.editor_frame_tab_item;
    public static final int framePanelLayout = tool.video.screen.recorder.R.layout.editor_frame_page;
    /**
     * frameItem (editor_frame_item), itemFrame (multifit_item_frame) and item_collage_frame are
     * separate frame item layouts.
     */
    public static final int frameItem = tool.video.screen.recorder.R.layout.editor_frame_item;
    // photo editor tools (editor2)
    public static final int fragmentPoster = tool.video.screen.recorder.R.layout.editor_fragment_poster;
    /**
     * itemTemplate reuses the multifit frame item layout.
     */
    public static final int itemTemplate = tool.video.screen.recorder.R.layout.multifit_item_frame;
    public static final int itemTemplateTab = tool.video.screen.recorder.R.layout.collage_frame_tab;
    // photo editor tools (editor2)
    public static final int dialog_template_download = tool.video.screen.recorder.R.layout.dialog_download;
    // photo editor tools (editor2)
    public static final int fragment_sticker = tool.video.screen.recorder.R.layout.editor_fragment_sticker;
    public static final int fragment_photo_sticker = tool.video.screen.recorder.R.layout.editor_fragment_photo_sticker;
    // photo editor tools (editor2)
    public static final int fragment_sticker_group = tool.video.screen.recorder.R.layout.collage_resource_group_layout;
    // canvas tool background (canvas2)
    public static final int backgroundPanelHost = tool.video.screen.recorder.R.layout.canvas_background_tabs;
    public static final int panel_background_image = tool.video.screen.recorder.R.layout.canvas_panel_bg_image;
    public static final int item_background_image = tool.video.screen.recorder.R.layout.canvas_item_bg_image;
    public static final int panel_background_color = tool.video.screen.recorder.R.layout.canvas_panel_bg_color;
    /**
     * colorBackgroundPanel, gradientBackgroundPanel and shaderBackgroundPanel all name
     * canvas_bg_list_panel, while imageBackgroundPanel uses canvas_bg_group_panel.
     */
    public static final int colorBackgroundPanel = tool.video.screen.recorder.R.layout.canvas_bg_list_panel;
    public static final int gradientBackgroundPanel = tool.video.screen.recorder.R.layout.canvas_bg_list_panel;
    public static final int shaderBackgroundPanel = tool.video.screen.recorder.R.layout.canvas_bg_list_panel;
    public static final int imageBackgroundPanel = tool.video.screen.recorder.R.layout.canvas_bg_group_panel;
    public static final int resourceBackgroundPanel = tool.video.screen.recorder.R.layout.canvas_panel_bg_resource;
    // cutout tool
    public static final int fragmentCutout = tool.video.screen.recorder.R.layout.fragment_cutout;
    public static final int itemCutoutShape = tool.video.screen.recorder.R.layout.item_cutout_shape;
    /**
     * backgroundPanel is cutout_background_panel.
     */
    public static final int backgroundPanel = tool.video.screen.recorder.R.layout.cutout_background_panel;
    public static final int backgroundCategoryItem = tool.video.screen.recorder.R.layout.cutout_background_category_item;
    public static final int itemColorPicker = tool.video.screen.recorder.R.layout.cutout_item_color_picker;
    public static final int itemColorButton = tool.video.screen.recorder.R.layout.cutout_item_color_button;
    /**
     * item_server_image, item_server_image_none and item_server_image_picked are three separate
     * layouts.
     */
    public static final int item_server_image = tool.video.screen.recorder.R.layout.cutout_item_server_image;
    public static final int item_server_image_none = tool.video.screen.recorder.R.layout.cutout_item_server_image_none;
    public static final int item_server_image_picked = tool.video.screen.recorder.R.layout.cutout_item_server_image_picked;
    public static final int item_divider = tool.video.screen.recorder.R.layout.cutout_item_divider;
    public static final int navigationItemLayout = tool.video.screen.recorder.R.layout.navigation_item_layout;
    // canvas tool (canvas1)
    public static final int f_collage_fragment = tool.video.screen.recorder.R.layout.canvas_fragment;
    public static final int ratioPanel = tool.video.screen.recorder.R.layout.canvas_panel_ratio;
    public static final int scalePanel = tool.video.screen.recorder.R.layout.canvas_panel_scale;
    public static final int shadowPanel = tool.video.screen.recorder.R.layout.canvas_panel_shadow;
    public static final int shadowSizePage = tool.video.screen.recorder.R.layout.canvas_shadow_size_page;
    public static final int shadowColorPage = tool.video.screen.recorder.R.layout.canvas_shadow_color_page;
    public static final int shadowColorItem = tool.video.screen.recorder.R.layout.canvas_item_shadow_color;
    /**
     * layout_border, layout_border_color and layout_border_pattern name the canvas border layouts,
     * and item_border_pattern names the canvas pattern item.
     */
    public static final int layout_border = tool.video.screen.recorder.R.layout.canvas_border_tabs;
    public static final int layout_border_color = tool.video.screen.recorder.R.layout.canvas_border_color;
    public static final int layout_border_pattern = tool.video.screen.recorder.R.layout.canvas_border_pattern;
    public static final int item_border_pattern = tool.video.screen.recorder.R.layout.canvas_item_border_pattern;
    public static final int layout_pattern_edit = tool.video.screen.recorder.R.layout.canvas_pattern_edit;
}
