/*
 * Builds a swatch strip with a fixed no-color item at position 0, a custom-color item at position
 * 1 and the caller's colors after them, so the count is colors.length + 2 and position p shows
 * colors[p - 2]; with 8 colors there are 10 rows and position 4 shows colors[2]. The listener
 * holds all state: getSelectedColor for the current color and isCustomSelected for whether it came
 * from the custom item. The no-color item is marked when the selected color equals
 * Color.TRANSPARENT, the custom item when isCustomSelected is true, and a preset only when custom
 * is off and its color matches. Preset and no-color clicks report a color and refresh every row
 * with a payload, while a custom click only calls onCustomClick.
 */
package photoeditor.adapter;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;

import com.lb.library.DimenUtils;

import java.util.List;

public class ColorSwatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private SwatchListener listener;
    private int[] colors;
    private AppCompatActivity activity;

    public ColorSwatchAdapter(AppCompatActivity activity, int[] colors, SwatchListener listener) {
        this.activity = activity;
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.length + 2;
    }

    // Position 0 is the no-color item, 1 the custom color item, the rest are preset colors.
    @Override
    public int getItemViewType(int position) {
        if (position==0)
        return 0;
        else if (position==1)return 1;
        return 2;
    }

    public void refresh() {
        // The payload routes each row to its light update method instead of a full rebind.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position)==0)
            ((DefaultSwatchViewHolder) holder).bind(position);
        else if(getItemViewType(position)==1)((CustomSwatchViewHolder) holder).bind(position);
        else ((ColorItemViewHolder) holder).bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // No payload means a full rebind through the two-argument onBindViewHolder and the
            // per-type bind.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (getItemViewType(position)==0)
                ((DefaultSwatchViewHolder) holder).updateForeground();
            else if(getItemViewType(position)==1) ((CustomSwatchViewHolder) holder).updateState();
            else ((ColorItemViewHolder) holder).updateSelection(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The three layouts match the three fixed view types from getItemViewType.
        if (viewType==0)return new DefaultSwatchViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemSwatchNone, parent, false));
        else if (viewType==1)return  new CustomSwatchViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemSwatchCustom, parent, false));
        else return  new ColorItemViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemSwatchColor, parent, false));
    }


    public interface SwatchListener {
        boolean isCustomSelected();

        int getSelectedColor();

        void onColorSelected(int color);

        void onCustomClick();
    }



    /**
     * Its fill never changes, so only the highlight foreground is toggled after the first bind.
     */
    private class DefaultSwatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrameLayout frame;
        private GradientDrawable strokeDrawable;
        private ImageView image;

        private GradientDrawable fillDrawable;
         public DefaultSwatchViewHolder(View view) {
             super(view);
             frame = view.findViewById(ResourceIds.noneContainer);
             image = view.findViewById(ResourceIds.noneIcon);
             view.setOnClickListener(this);
             // Each holder builds its own pair: a dark gray fill with 5dp corners as background
             // and a 2dp highlight stroke with 4dp corners drawn as foreground.
             fillDrawable = new GradientDrawable();
             fillDrawable.setCornerRadius(DimenUtils.dp2px(activity, 5.0F));
             fillDrawable.setColor(0xff3b3b3b);
             strokeDrawable = new GradientDrawable();
             strokeDrawable.setCornerRadius(DimenUtils.dp2px(activity, 4.0F));
             strokeDrawable.setStroke(DimenUtils.dp2px(activity, 2.0F), ContextCompat.getColor(activity, ColorIds.highlight));
         }
         public void bind(int position){
            frame.setBackground(fillDrawable);
            updateForeground();
         }
         public void updateForeground()
         {
             // Marked only when the selected int is exactly Color.TRANSPARENT, which is 0; the
             // custom flag is not consulted here.
             frame.setForeground(listener.getSelectedColor()==Color.TRANSPARENT?strokeDrawable:null);
         }
          @Override
         public void onClick(View view){
            listener.onColorSelected(Color.TRANSPARENT);
            // Runs after the listener so every row, this one included, rebinds against the new
            // selection.
            refresh();
         }
    }
    /**
     * Unlike the no-color item, this holder recolors its fill drawable with the custom color, so
     * the drawable belongs to this holder alone.
     */
    private class CustomSwatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FrameLayout frame;
        private GradientDrawable strokeDrawable;
        private ImageView image;

        private GradientDrawable fillDrawable;

        public CustomSwatchViewHolder(View view) {
            super(view);
            frame = view.findViewById(ResourceIds.customContainer);
            image = view.findViewById(ResourceIds.customIcon);
            // The click listener sits on the container frame rather than the whole row, so only
            // taps inside that frame start the custom flow.
            frame.setOnClickListener(this);
            fillDrawable = new GradientDrawable();
            fillDrawable.setCornerRadius(DimenUtils.dp2px(activity, 5.0F));
            fillDrawable.setColor(0xff3b3b3b);
            strokeDrawable = new GradientDrawable();
            strokeDrawable.setCornerRadius(DimenUtils.dp2px(activity, 4.0F));
            strokeDrawable.setStroke(DimenUtils.dp2px(activity, 2.0F), ContextCompat.getColor(activity, ColorIds.highlight));
        }
        public void bind(int position){

            updateState();
        }
        public void updateState()
        {
            if (listener.isCustomSelected()){
                frame.setForeground(strokeDrawable);
                // The fill takes the selected color; the icon filter multiplies by 1, which keeps
                // almost nothing of the source color, then adds black or white, so white with
                // luminance 1.0 gets a black icon and black with luminance 0 a white one.
                int color = listener.getSelectedColor();
                fillDrawable.setColor(color);
                frame.setBackground(fillDrawable);
                // Dark icon on light colors, light icon on dark colors.
                image.setColorFilter(new LightingColorFilter(1, ColorUtils.calculateLuminance(color)>=0.5?0xff000000:0xffffffff));
            }else {
                frame.setForeground(null);
                // The default gray is restored because fillDrawable was recolored on an earlier
                // bind and is reused.
                fillDrawable.setColor(0xff3b3b3b);
                frame.setBackground(fillDrawable);
                // Clearing the filter returns the icon to its own colors.
                image.setColorFilter(null);
            }
        }
        @Override
        public void onClick(View view){
            // No refresh here, so the custom item changes only when refresh is called after the
            // listener handles the click.
            listener.onCustomClick();
        }
    }
    private class ColorItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        public ColorItemViewHolder(View view) {
            super(view);
            image = view.findViewById(ResourceIds.checkIcon);
            view.setOnClickListener(this);
        }
        public void bind(int position){
            // Minus two skips the two fixed items, so position 2 shows colors[0].
            itemView.setBackgroundColor(colors[position - 2]);
            updateSelection(position);
        }
        public void updateSelection(int position)
        {
            // A custom selection hides every check, even on a preset equal to the custom color.
            boolean selected = !listener.isCustomSelected() && (listener.getSelectedColor() == colors[position - 2]);
            image.setVisibility(selected?View.VISIBLE: View.GONE);
        }

        @Override
        public void onClick(View view){
            // Read at click time so the index matches the row's current position.
            int position = getAdapterPosition();
            listener.onColorSelected(colors[position - 2]);
            refresh();
        }
    }
}
