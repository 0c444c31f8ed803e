/*
 * Builds a sliding sticker-editing panel with four tool pages that all work on the same
 * StickerView, shown one at a time in a pager picked by four tab icons. Picking a tab opens the
 * panel fully, switches the pager without animation and highlights the icon; hiding clears the
 * highlight. The confirm button hands control to the host editor's onPanelConfirm, and the hide
 * button also drops the sticker being handled. Callers can refresh the tool pages and forward a
 * chosen font to the font page.
 */
package photoeditor.ui.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.android.recorder.view.MyViewPager;

import app.photo.editor.R;
import app.photo.editor.adapter.EditPagerAdapter;
import app.photo.editor.textcolor.AdjustPanel;
import app.photo.editor.textcolor.FontPanel;
import app.photo.editor.textcolor.TextColorPanel;
import app.photo.editor.textcolor.TextStylePanel;

import java.util.ArrayList;
import java.util.List;

public class StickerPanel extends SlidePanel implements View.OnClickListener {

    private final MyViewPager pager;
    private View rootView;
    /**
     * Currently highlighted tab icon; a null selectTab call only deselects it and leaves the
     * reference in place.
     */
    private View selectedView;
    private TextColorPanel stickerPage;
    private FontPanel shapePage;
    private TextStylePanel fontPage;
    private AdjustPanel adjustPage;
    /**
     * Pager pages in tab order, stickerPage at index 0 up to adjustPage at index 3, matching the
     * indexes the tab clicks select.
     */
    private List<BasePanel2> tools;
    private ImageView firstTabIcon;
    private ImageView secondTabIcon;
    private ImageView thirdTabIcon;
    private ImageView fourthTabIcon;
    private StickerView stickerView;

    public StickerPanel(AppCompatActivity appCompatActivity, StickerView stickerView) {
        super(appCompatActivity);
        this.stickerView = stickerView;
        this.rootView = appCompatActivity.getLayoutInflater().inflate(R.layout.sticker_panel, null);
        // Consuming every touch keeps taps on the panel from reaching the editing canvas beneath
        // it.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        this.rootView.findViewById(R.id.edit_confirm).setOnClickListener(this);
        this.rootView.findViewById(R.id.panel_hide).setOnClickListener(this);

        this.firstTabIcon = (ImageView) this.rootView.findViewById(R.id.edit_layout_gallery);
        this.secondTabIcon = (ImageView) this.rootView.findViewById(R.id.edit_layout_erase);
        this.thirdTabIcon = (ImageView) this.rootView.findViewById(R.id.edit_layout_cover);
        this.fourthTabIcon = (ImageView) this.rootView.findViewById(R.id.edit_layout_ratio);
        this.firstTabIcon.setOnClickListener(this);
        this.secondTabIcon.setOnClickListener(this);
        this.thirdTabIcon.setOnClickListener(this);
        this.fourthTabIcon.setOnClickListener(this);
        this.pager = (MyViewPager) this.rootView.findViewById(R.id.edit_panel_pager);
        this.pager.setScroll(false);
        this.tools = new ArrayList();
        this.stickerPage = new TextColorPanel(appCompatActivity,this, stickerView, true);

        this.shapePage = new FontPanel(appCompatActivity,this, stickerView, true);
        this.fontPage = new TextStylePanel(appCompatActivity,this,  stickerView, true);
        // Unlike the other three pages, AdjustPanel is built without a reference to this panel.
        this.adjustPage = new AdjustPanel(appCompatActivity, stickerView, true);
        this.tools.add(this.stickerPage);
        this.tools.add(this.shapePage);
        this.tools.add(this.fontPage);
        this.tools.add(this.adjustPage);
        // The adapter receives the tools list, so the add order above sets each page's index.
        this.pager.setAdapter(new EditPagerAdapter(appCompatActivity,stickerView, this.tools));
    }

    /**
     * Deselects the previous icon and highlights view; passing null only deselects, so
     * selectedView still points at the old icon.
     */
    private void selectTab(View view) {
        if (this.selectedView != null) {
            this.selectedView.setSelected(false);
        }
        if (view != null) {
            this.selectedView = view;
            this.selectedView.setSelected(true);
        }
    }

    @Override
    public void hide(boolean animate) {
        super.hide(animate);
        // Clears the tab highlight so no tool looks active while the panel is closed.
        selectTab(null);
    }

    public void dismissFontPanel() {
        // Refreshes only fontPage, the TextStylePanel, and leaves the other three pages as they
        // are.
        this.fontPage.onRefresh();
    }

    public void dismissSubPanels() {
        // Refreshes all four tool pages.
        this.stickerPage.onRefresh();
        this.shapePage.onRefresh();
        this.fontPage.onRefresh();
        this.adjustPage.onRefresh();
    }

    public void showPanel(boolean animate, boolean fromBottom) {
        // fromBottom adds rootView to the container, so it must not already have a parent;
        // otherwise the existing child is only brought to the front.
        super.show(animate);
        FrameLayout container = this.container;
        if (fromBottom) {
            container.addView(rootView);
        } else {
            container.bringChildToFront(rootView);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.edit_confirm) {
            // Each host editor type has its own onPanelConfirm; any other host ignores the click.
            if (this.activity instanceof PhotoEditorActivity) {
                ((PhotoEditorActivity) this.activity).onPanelConfirm();
            } else if (this.activity instanceof CollageActivity) {
                ((CollageActivity) this.activity).onPanelConfirm();
            } else if (this.activity instanceof FreestyleActivity) {
                ((FreestyleActivity) this.activity).onPanelConfirm();
            } else if (this.activity instanceof TemplateActivity) {
                ((TemplateActivity) this.activity).onPanelConfirm();
            }
        } else if (id == R.id.edit_layout_gallery) {
            // show(false) opens the panel fully to margin 0, even from a partly shown state,
            // before the page switch.
            show(false);
            this.pager.setCurrentItem(0, false);
            selectTab(this.firstTabIcon);
        } else if (id == R.id.edit_layout_erase) {
            show(false);
            this.pager.setCurrentItem(1, false);
            selectTab(this.secondTabIcon);
        } else if (id == R.id.edit_layout_cover) {
            show(false);
            this.pager.setCurrentItem(2, false);
            selectTab(this.thirdTabIcon);
        } else if (id == R.id.edit_layout_ratio) {
            show(false);
            this.pager.setCurrentItem(3, false);
            selectTab(this.fourthTabIcon);
        } else if (id == R.id.panel_hide) {
            // Drops the sticker being handled and redraws the view without it before the panel
            // slides away.
            stickerView.setHandlingSticker(null);
            stickerView.invalidate();
            hide(true);
        }
    }

    public void applyFont(FontEntity fontEntity) {
        // Forwards the font to shapePage, the FontPanel page.
        shapePage.selectFont(fontEntity);
    }
}
