package app.photo.editor.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.List;

/**
 * Each page's key object is the BasePanel2 itself. Its content view is attached to the container
 * when the page is instantiated (detached when it is destroyed) and matched back by identity.
 */
public class EditPagerAdapter extends PagerAdapter {

    private AppCompatActivity activity;
    private StickerView stickerView;
    private List<BasePanel2> pages;

    public EditPagerAdapter(AppCompatActivity activity, StickerView stickerView, List<BasePanel2> pages) {
        this.activity = activity;
        this.stickerView = stickerView;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Casts because instantiateItem returns the panel, not its view.
        return view == (((BasePanel2) object).getContentView());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePanel2 page = pages.get(position);
        page.attach(container);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((BasePanel2) object).detach();
    }
}
