/*
 * Holds the text and style values of one text sticker, turns them into a StaticLayout in refresh,
 * and paints that layout in drawContent as an optional rounded gradient background, then an
 * optional stroke pass and a fill pass, all inside one faded layer. Size comes from the layout
 * plus padding, so getWidth and getHeight are only current after refresh. saveState and
 * restoreState move the values and the placement matrix through a second instance made by a
 * private constructor, which skips the Context and the layout.
 */
package com.prisario.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.TextConfig;
import com.prisario.photoeditor.utils.color.GradientPair;
import com.prisario.photoeditor.view.sticker.item.StickerItem;

import java.io.File;

/**
 * A text sticker. The setters only store a value and return the sticker, so calls chain;
 * refresh() lays the text out again and must follow any change that alters its size. Text size is
 * in dp. typefaceStyle is a Typeface style (0 normal, 1 bold, 2 italic, 3 bold italic). spacing is
 * the letter spacing in hundredths of an em. opacity and the fill/border/shadow/background
 * progresses are 0..100; strokeWidth 0..100 is the border width in hundredths of the text size.
 * A fill colour other than GradientPair(0, 0) paints the letters with that gradient instead of
 * textColor; the border is drawn while stroke is enabled and has a colour, the shadow likewise.
 */
public class TextSticker extends StickerItem {
    /**
     * Sentinel meaning "no colour"; each colour layer compares against it with equals, and
     * setTextConfig maps a null colour to it, so the colour fields are never null after a config.
     */
    private static final GradientPair NONE = new GradientPair(0, 0);

    /**
     * Screen density, used to turn the dp text size into pixels for the paint, the padding, the
     * shadow and the stroke width.
     */
    private final float density;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Built only by refresh; the public constructor calls refresh, so it exists before the first
     * draw, while a saveState copy never gets one.
     */
    private StaticLayout layout;
    /**
     * Half the pixel text size on every side; for 24 dp at density 2 that is 48 px of text and 24
     * px of padding.
     */
    private int padding;

    private String text = "";
    private float textSize = 24;
    private int textColor = Color.WHITE;
    private FontEntity font;
    private Typeface fontTypeface = Typeface.DEFAULT;
    private int typefaceStyle = Typeface.NORMAL;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private boolean underline;
    private int spacing;
    private int opacity = 100;
    private boolean strokeEnabled = true;
    private int strokeWidth = 10;
    private boolean shadowEnabled = true;
    private GradientPair fillColor = NONE;
    private int fillProgress;
    private GradientPair borderColor = NONE;
    private int borderProgress;
    private GradientPair shadowColor = NONE;
    private int shadowProgress;
    private GradientPair backgroundColor = NONE;
    private int backgroundProgress;
    private TextConfig textConfig;

    public TextSticker(Context context, int source) {
        super(source);
        density = context.getResources().getDisplayMetrics().density;
        refresh();
    }

    public String getText() {
        return text;
    }

    public TextSticker setText(String text) {
        this.text = text;
        return this;
    }

    public int getTextSize() {
        // Truncates a fractional size: 24.7 reads back as 24.
        return (int) textSize;
    }

    public TextSticker setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public TextSticker setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public FontEntity getFont() {
        return font;
    }

    /**
     * Uses the font's file once it is on disk (the font file in its unzipped folder, or the saved
     * file); otherwise the default face.
     */
    public TextSticker setFont(FontEntity font) {
        this.font = font;
        fontTypeface = Typeface.DEFAULT;
        if (font != null) {
            // The unzip path is tried before the save path, a null path is skipped, and the first
            // one that yields a file wins.
            for (String path : new String[]{font.getUnzipPath(), font.getSavePath()}) {
                File file = path == null ? null : fontFile(new File(path));
                if (file != null) {
                    fontTypeface = Typeface.createFromFile(file);
                    break;
                }
            }
        }
        return this;
    }

    /** The file itself, or the first .ttf or .otf file in the folder; null when there is none. */
    private static File fontFile(File file) {
        if (file.isFile()) {
            return file;
        }
        // listFiles returns null when the path is missing or not a folder, which ends up as null
        // here; the suffix match is case-sensitive, so ".TTF" is not picked.
        File[] fonts = file.listFiles((dir, name) -> name.endsWith(".ttf") || name.endsWith(".otf"));
        return fonts == null || fonts.length == 0 ? null : fonts[0];
    }

    public int getTypefaceStyle() {
        return typefaceStyle;
    }

    public TextSticker setTypefaceStyle(int typefaceStyle) {
        this.typefaceStyle = typefaceStyle;
        return this;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public TextSticker setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public boolean isUnderline() {
        return underline;
    }

    public TextSticker setUnderline(boolean underline) {
        this.underline = underline;
        return this;
    }

    public int getSpacing() {
        return spacing;
    }

    public TextSticker setSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public int getOpacity() {
        return opacity;
    }

    public TextSticker setOpacity(int opacity) {
        this.opacity = opacity;
        return this;
    }

    public boolean isStrokeEnabled() {
        return strokeEnabled;
    }

    public TextSticker setStrokeEnabled(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
        return this;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public TextSticker setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public TextSticker setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
        return this;
    }

    public boolean isFillEnabled() {
        return !fillColor.equals(NONE);
    }

    public GradientPair getFillColor() {
        return fillColor;
    }

    public TextSticker setFillColor(GradientPair fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public int getFillProgress() {
        return fillProgress;
    }

    public TextSticker setFillProgress(int fillProgress) {
        this.fillProgress = fillProgress;
        return this;
    }

    public GradientPair getBorderColor() {
        return borderColor;
    }

    public TextSticker setBorderColor(GradientPair borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    public int getBorderProgress() {
        return borderProgress;
    }

    public TextSticker setBorderProgress(int borderProgress) {
        this.borderProgress = borderProgress;
        return this;
    }

    public GradientPair getShadowColor() {
        return shadowColor;
    }

    public TextSticker setShadowColor(GradientPair shadowColor) {
        this.shadowColor = shadowColor;
        return this;
    }

    public int getShadowProgress() {
        return shadowProgress;
    }

    public TextSticker setShadowProgress(int shadowProgress) {
        this.shadowProgress = shadowProgress;
        return this;
    }

    public GradientPair getBackgroundColor() {
        return backgroundColor;
    }

    public TextSticker setBackgroundColor(GradientPair backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public int getBackgroundProgress() {
        return backgroundProgress;
    }

    public TextSticker setBackgroundProgress(int backgroundProgress) {
        this.backgroundProgress = backgroundProgress;
        return this;
    }

    /** The typeface the text is drawn with: the font's face in typefaceStyle. */
    public Typeface getTypeface() {
        // Applies the style on top of the font's face, so bold or italic work with a downloaded
        // font as well as the default.
        return Typeface.create(fontTypeface, typefaceStyle);
    }

    /** Lays the text out again with the current values; the sticker's size follows. */
    public TextConfig getTextConfig() {
        return textConfig;
    }

    /** Takes the preset's colour, style, stroke, shadow and colour layers (refresh to re-lay out). */
    public TextSticker setTextConfig(TextConfig config) {
        // A null config only clears the stored preset and keeps every value; text, size, font,
        // alignment and opacity are never taken from a config.
        this.textConfig = config;
        if (config != null) {
            textColor = config.getTextColor();
            typefaceStyle = config.getTypefaceStyle();
            strokeEnabled = config.isStrokeEnabled();
            strokeWidth = config.getStrokeWidth();
            shadowEnabled = config.isShadowEnabled();
            fillColor = config.getFillColor() == null ? NONE : config.getFillColor();
            borderColor = config.getBorderColor() == null ? NONE : config.getBorderColor();
            shadowColor = config.getShadowColor() == null ? NONE : config.getShadowColor();
            backgroundColor = config.getBackgroundColor() == null ? NONE : config.getBackgroundColor();
        }
        return this;
    }

    public TextSticker refresh() {
        textPaint.setTextSize(textSize * density);
        textPaint.setTypeface(getTypeface());
        textPaint.setUnderlineText(underline);
        // Hundredths of an em become the em fraction the paint expects: spacing 10 gives 0.1.
        textPaint.setLetterSpacing(spacing / 100f);
        padding = (int) (textSize * density / 2);
        int width = 0;
        // The -1 limit keeps trailing empty lines, so "a\n" counts two lines; the widest line
        // decides the layout width, which keeps the layout from wrapping any line.
        for (String line : text.split("\n", -1)) {
            // Each line's width is rounded up, so lines of 30.2 px and 61.5 px give a width of 62.
            width = Math.max(width, (int) Math.ceil(textPaint.measureText(line)));
        }
        // At least 1 px wide, so empty text still builds a layout; the sticker then measures two
        // paddings by two paddings plus the layout's height.
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, Math.max(width, 1))
                .setAlignment(alignment).setIncludePad(false).build();
        return this;
    }

    @Override
    public int getWidth() {
        return layout.getWidth() + padding * 2;
    }

    @Override
    public int getHeight() {
        return layout.getHeight() + padding * 2;
    }

    private static int withAlpha(int color, float fraction) {
        // Scales the colour's own alpha rather than replacing it: alpha 255 at fraction 0.5
        // becomes round(127.5) = 128, and a colour with alpha 0 stays invisible.
        return Color.argb(Math.round(Color.alpha(color) * fraction), Color.red(color), Color.green(color), Color.blue(color));
    }

    private static Shader gradient(GradientPair pair, float fraction, float width) {
        // Runs left to right across the given width and clamps outside it, so the colours spread
        // over the whole text or background box.
        return new LinearGradient(0, 0, width, 0, withAlpha(pair.getFirstColor(), fraction),
                withAlpha(pair.getSecondColor(), fraction), Shader.TileMode.CLAMP);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // The sticker's alpha scaled by opacity percent; with alpha 255 and opacity 40 the layer
        // is drawn at 102.
        int layerAlpha = Math.round(alpha * opacity / 100f);
        // Drawing into one layer fades stroke, fill and background together, so the overlapping
        // stroke and fill don't show through each other; the restore at the end composites it.
        canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), layerAlpha);
        if (!backgroundColor.equals(NONE) && backgroundProgress > 0) {
            backgroundPaint.setShader(gradient(backgroundColor, backgroundProgress / 100f, getWidth()));
            // Corners are rounded by a quarter of the pixel text size (half the padding).
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), padding / 2f, padding / 2f, backgroundPaint);
        }
        // Shifts the origin so the layout sits inside the padding while the background above
        // covers the full box.
        canvas.translate(padding, padding);
        if (shadowEnabled && !shadowColor.equals(NONE) && shadowProgress > 0) {
            // Blur is an eighth and the offset a sixteenth of the pixel size, so 48 px text gives
            // blur 6 and offset 3; only the pair's first colour is used.
            textPaint.setShadowLayer(textSize * density / 8, textSize * density / 16, textSize * density / 16,
                    withAlpha(shadowColor.getFirstColor(), shadowProgress / 100f));
        } else {
            textPaint.clearShadowLayer();
        }
        // The stroke is drawn before the fill, so the fill covers its inner half; at 48 px and
        // strokeWidth 10 the stroke is 4.8 px wide.
        if (strokeEnabled && !borderColor.equals(NONE) && borderProgress > 0 && strokeWidth > 0) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeJoin(Paint.Join.ROUND);
            textPaint.setStrokeWidth(textSize * density * strokeWidth / 100f);
            textPaint.setShader(gradient(borderColor, borderProgress / 100f, layout.getWidth()));
            layout.draw(canvas);
            // When a stroke was drawn the shadow belongs to it alone; without a stroke the fill
            // pass carries the shadow instead.
            textPaint.clearShadowLayer();
        }
        // Reset after a possible stroke pass, since the paint is shared between both passes and
        // the next draw.
        textPaint.setStyle(Paint.Style.FILL);
        if (isFillEnabled() && fillProgress > 0) {
            textPaint.setShader(gradient(fillColor, fillProgress / 100f, layout.getWidth()));
        } else {
            textPaint.setShader(null);
            // Plain colour is used only when no fill gradient applies; a fill progress of 0 falls
            // back to textColor even with a fill colour set.
            textPaint.setColor(textColor);
        }
        layout.draw(canvas);
        // Leaves the shared paint with no shader, so a stale gradient is not carried into the next
        // draw.
        textPaint.setShader(null);
        canvas.restore();
    }

    /** A copy of every value and of the placement, for restoreState. */
    public Object saveState() {
        // Uses the private constructor, so no Context is needed and no layout is built for the
        // copy.
        TextSticker copy = new TextSticker(density, source);
        copy.copyFrom(this);
        return copy;
    }

    /** Puts back what saveState returned and lays the text out again. */
    public void restoreState(Object state) {
        // A restored sticker takes the copy's values and matrix, and refresh then rebuilds padding
        // and layout, which copyFrom does not carry.
        copyFrom((TextSticker) state);
        refresh();
    }

    private TextSticker(float density, int source) {
        super(source);
        this.density = density;
    }

    private void copyFrom(TextSticker other) {
        // Copies the matrix values into this sticker's own matrix, so later moves of one sticker
        // don't move the other.
        matrix.set(other.matrix);
        alpha = other.alpha;
        text = other.text;
        textSize = other.textSize;
        textColor = other.textColor;
        font = other.font;
        fontTypeface = other.fontTypeface;
        typefaceStyle = other.typefaceStyle;
        alignment = other.alignment;
        underline = other.underline;
        spacing = other.spacing;
        opacity = other.opacity;
        strokeEnabled = other.strokeEnabled;
        strokeWidth = other.strokeWidth;
        shadowEnabled = other.shadowEnabled;
        fillColor = other.fillColor;
        fillProgress = other.fillProgress;
        borderColor = other.borderColor;
        borderProgress = other.borderProgress;
        shadowColor = other.shadowColor;
        shadowProgress = other.shadowProgress;
        backgroundColor = other.backgroundColor;
        backgroundProgress = other.backgroundProgress;
    }
}
