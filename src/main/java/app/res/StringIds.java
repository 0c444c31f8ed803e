package app.res;

import tool.video.screen.recorder.R;

/**
 * String ids by the names the code reads.
 */
public final class StringIds {
    public static final int all_photos = R.string.all_photos;
    public static final int select_max_photos = R.string.select_max_photos;
    public static final int select_min_photos = R.string.select_min_photos;
    public static final int share_saved = R.string.share_saved;
    public static final int share_chooser_title = R.string.share_chooser_title;
    public static final int storage_not_enough = R.string.storage_not_enough;
    public static final int save_failed = R.string.save_failed;
    public static final int downloading = R.string.shop_downloading;
    public static final int downloadSuccess = R.string.download_success;
    public static final int noNetwork = R.string.network_error;
    public static final int groupNone = R.string.group_none;
    public static final int backgroundCount = R.string.background_count;
    public static final int stickerCount = R.string.sticker_count;

    private StringIds() {
    }
}
