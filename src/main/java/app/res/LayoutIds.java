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
    public static final int downloadDialog = R.layout.dialog_download;
    public static final int nativeAdDialog = R.layout.dialog_native_ad;
    public static final int fragmentGroupList = R.layout.fragment_group_list;
    public static final int itemShopFont = R.layout.item_shop_font;
    public static final int itemResourceGroup = R.layout.item_resource_group;
    public static final int shopGroupItem = R.layout.item_shop_group;
    public static final int activity_photo_editor = tool.video.screen.recorder.R.layout.activity_photo_editor;
    public static final int fragment_crop = tool.video.screen.recorder.R.layout.fragment_crop;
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
    public static final int colorItem = tool.video.screen.recorder.R.layout.stitch_item_color;
    public static final int glitchPanel = tool.video.screen.recorder.R.layout.stitch_panel_glitch;
    public static final int glitchFilterItem = tool.video.screen.recorder.R.layout.stitch_item_glitch;
    public static final int panel_tab_pager = tool.video.screen.recorder.R.layout.stitch_panel_tab_pager;
    public static final int panel_stitch_filter = tool.video.screen.recorder.R.layout.stitch_panel_filter;
    public static final int item_stitch_filter = tool.video.screen.recorder.R.layout.stitch_item_filter;
    public static final int item_stitch_filter_set = tool.video.screen.recorder.R.layout.stitch_item_filter_set;
    public static final int adjustPanel = tool.video.screen.recorder.R.layout.stitch_panel_adjust;
    public static final int adjustItem = tool.video.screen.recorder.R.layout.stitch_item_adjust;
}
