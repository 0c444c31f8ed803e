/*
 * Shows all collage templates in one list split into 18 sections. Each section opens with a title
 * row numbered 1 to 18, followed by the templates whose getAmount equals that number. No section
 * table is stored: title positions are recomputed from the template amounts, and getPageIndex and
 * getTemplatePosition together map an adapter position to a title or a template index. The mapping
 * holds when templates are ordered by ascending amount within 1..18. Tapping a template hands it
 * to the hosting ShopActivity.
 */
package photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.utils.CacheDirs;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;

import java.util.List;

public class TemplateAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AppCompatActivity activity;
    private List<Template> templates;

    public TemplateAdapter2(AppCompatActivity activity) {
        this.activity = activity;
        this.templates = TemplateHelper.get().getAllTemplates();
    }

    private int getItemTotal() {
        // All 18 title rows are always present, even for amounts that have no templates; 4
        // templates give 22 rows.
        return templates.size() + 18;
    }

    private Template getTemplateAt(int position) {
        int pageIndex = getPageIndex(position);
        // The titles of pages 1..pageIndex all come before this position, so subtracting pageIndex
        // gives the template index. With amounts [1,1,2,3], position 4 is on page 2 and reads
        // templates.get(2).
        return templates.get(position - pageIndex);
    }

    @Override
    public int getItemCount() {
        return getItemTotal();
    }

    @Override
    public int getItemViewType(int position) {
        return isPageTitle(position) ? 1 : 0;
    }

    // Adapter position of the title row for the given photo amount
    public int getTemplatePosition(int pageIndex) {
        int count = 0;
        for (Template template : templates) {
            if (template.getAmount() < pageIndex) {
                count++;
            }
        }
        // Title k follows k-1 earlier titles and every template with a smaller amount. With
        // amounts [1,1,2,3] the titles sit at 0, 3, 5 and 7, then at k+3, up to 21 for k=18.
        return pageIndex - 1 + count;
    }

    public int getPageIndex(int position) {
        int index = 1;
        // Keeps the last page whose title is at or before the position. Each step recounts the
        // templates, so one lookup can take up to 18 passes over the list.
        for (int i = 1; i <= 18; i++) {
            if (position < getTemplatePosition(i)) {
                break;
            }
            index = i;
        }
        return index;
    }

    public boolean isPageTitle(int position) {
        int index = getPageIndex(position);
        // A position is a title only if it equals its own page's title position; with amounts
        // [1,1,2,3], position 3 is a title and 4 is not.
        return position == getTemplatePosition(index);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((TemplateViewHolder) holder).bind(position);
        } else {
            ((NumberViewHolder) holder).bind(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new TemplateViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_template, parent, false));
        } else {
            return new NumberViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_template_title, parent, false));
        }
    }


    class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbView;
        private ImageView shapeView;

        private Template template;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ResourceIds.template_thumb);
            shapeView = itemView.findViewById(ResourceIds.template_shape);
            thumbView.setColorFilter(-3355444);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            template = getTemplateAt(position);
            // Thumb and shape paths are stored relative and resolved under CacheDirs.ROOT. A
            // template without a shape hides the shape view, so a recycled row does not keep the
            // previous template's shape.
            ImageLoader.loadImage(activity, CacheDirs.ROOT.concat(template.getThumbPath()), thumbView);
            if (template.getShapePath() != null) {
                shapeView.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(activity, CacheDirs.ROOT.concat(template.getShapePath()), shapeView);
            } else {
                shapeView.setVisibility(View.GONE);
            }
        }

        /**
         * The host activity must be a ShopActivity; any other AppCompatActivity fails the cast on
         * the first tap.
         */
        @Override
        public void onClick(View v) {
            ((ShopActivity) activity).onTemplateSelected(template);
        }

    }

    class NumberViewHolder extends RecyclerView.ViewHolder {
        private TextView numberView;

        public NumberViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(ResourceIds.title_text);
        }

        public void bind(int i) {
            // Shows the section number that getPageIndex finds for this title's position.
            numberView.setText(String.valueOf(getPageIndex(i)));
        }
    }

}
