/*
 * Builds the fixed lists that the editor's pickers read: tool and sub-tool ids, several drawable
 * id arrays, adjustment and preset filter lists, text colours with their swatches, and the
 * aspect-ratio choices. Every method builds a new list or array on each call, so a caller may
 * change its result without affecting other callers; only the static id arrays are shared. The
 * three ratio filters each start from createRatios and drop entries by a width test, so order and
 * the numbering set in createRatios carry through.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;

import app.res.DrawableIds;
import app.res.ResourceIds2;
import app.filter.adjust.ClarityAdjustItem;
import app.filter.adjust.ColorTemperatureAdjustItem;
import app.filter.adjust.ContrastAdjustItem;
import app.filter.adjust.BlurAdjustItem;
import app.filter.adjust.ExposureAdjustItem;
import app.filter.adjust.FadeAdjustItem;
import app.filter.adjust.GrainAdjustItem;
import app.filter.adjust.HueAdjustItem;
import app.filter.adjust.SaturationAdjustItem;
import app.filter.adjust.SharpenAdjustItem;
import app.filter.adjust.ShadowAdjustItem;
import app.filter.adjust.SkinSmoothAdjustItem;
import app.filter.adjust.VignetteAdjustItem;
import app.photo.editor.model.filter.base.Filter;
import app.res.photo.process.adjust.filter.preset.CoolFilter;
import app.res.photo.process.adjust.filter.preset.DreamFilter;
import app.res.photo.process.adjust.filter.preset.FadeFilter;
import app.res.photo.process.adjust.filter.preset.FilmFilter;
import app.res.photo.process.adjust.filter.preset.GrayFilter;
import app.res.photo.process.adjust.filter.preset.NoiseFilter;
import app.res.photo.process.adjust.filter.preset.PastelFilter;
import app.res.photo.process.adjust.filter.preset.SepiaFilter;
import app.res.photo.process.adjust.filter.preset.SharpFilter;
import app.res.photo.process.adjust.filter.preset.SoftFilter;
import app.res.photo.process.adjust.filter.preset.VintageFilter;
import app.res.photo.process.adjust.filter.preset.WarmFilter;

import com.prisario.photoeditor.entity.RatioEntity;
import com.lb.library.CollectionUtils;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class RatioUtils {
	/**
	 * Returns 13 ids, or 14 in full-screen mode with the extra id placed first, so every later
	 * entry's position shifts by one between the modes and any code indexing into this list has to
	 * account for the flag.
	 */
	public static List<Integer> getToolIds(boolean isFullScreenMode) {
		List<Integer> list = new ArrayList<>();
		if (isFullScreenMode) {
			list.add(ResourceIds2.resZ3);
		}
		list.add(ResourceIds2.resO3);
		list.add(ResourceIds2.resU3);
		list.add(ResourceIds2.resLowerS4);
		list.add(ResourceIds2.resQ4);
		list.add(ResourceIds2.resLowerG4);
		list.add(ResourceIds2.resX4);
		list.add(ResourceIds2.resLowerH5);
		list.add(ResourceIds2.resLowerN5);
		list.add(ResourceIds2.resZ4);
		list.add(ResourceIds2.resLowerP4);
			list.add(ResourceIds2.resLowerJ4);
		list.add(ResourceIds2.resW4);
		list.add(ResourceIds2.resM);
		return list;
	}

	/**
	 * Shared static array of 14 drawable ids; the reference is final but its elements can still be
	 * overwritten, which would change them for every reader.
	 */
	public static final int[] primaryIds = { 
		DrawableIds.drawableS2, 
		DrawableIds.drawableT2, 
		DrawableIds.drawableY2, 
		DrawableIds.drawableZ2, 
		DrawableIds.drawableLowerA3, 
		DrawableIds.drawableLowerB3, 
		DrawableIds.drawableLowerC3, 
		DrawableIds.drawableLowerD3, 
		DrawableIds.drawableLowerE3, 
		DrawableIds.drawableLowerF3,
		DrawableIds.drawableU2, 
		DrawableIds.drawableV2, 
		DrawableIds.drawableW2, 
		DrawableIds.drawableX2 };

	/**
	 * Thirty drawable ids, shared in the same way as primaryIds.
	 */
	public static final int[] secondaryIds = { 
		DrawableIds.drawableLowerK3, 
		DrawableIds.drawableLowerL3, 
		DrawableIds.drawableLowerW3, 
		DrawableIds.drawableH3, 	
		DrawableIds.drawableI3, 	
		DrawableIds.drawableJ3, 	
		DrawableIds.drawableK3, 
		DrawableIds.drawableL3, 	
		DrawableIds.drawableM3, 
		DrawableIds.drawableN3, 
		DrawableIds.drawableLowerM3, 
		DrawableIds.drawableLowerN3, 
		DrawableIds.drawableLowerO3, 
		DrawableIds.drawableLowerP3, 
		DrawableIds.drawableLowerQ3, 
		DrawableIds.drawableLowerR3, 
		DrawableIds.drawableLowerS3, 
		DrawableIds.drawableLowerT3, 
		DrawableIds.drawableLowerU3, 
		DrawableIds.drawableLowerV3, 
		DrawableIds.drawableLowerX3, 
		DrawableIds.drawableLowerY3, 
		DrawableIds.drawableLowerZ3, 
		DrawableIds.drawableA3, 
		DrawableIds.drawableB3, 
		DrawableIds.drawableC3, 
		DrawableIds.drawableD3, 
		DrawableIds.drawableE3, 
		DrawableIds.drawableF3, 
		DrawableIds.drawableG3};

	/**
	 * Two four-element arrays declared in one statement; unlike the two arrays above they are not
	 * final, so the fields themselves can be reassigned as well as their elements changed.
	 */
	public static int[] tertiaryIds = { 
		DrawableIds.drawableQ5, 
		DrawableIds.drawableR5, 
		DrawableIds.drawableS5, 
		DrawableIds.drawableT5},
	quaternaryIds = { 
		DrawableIds.drawableU5,  
		DrawableIds.drawableV5, 
		DrawableIds.drawableW5, 
		DrawableIds.drawableX5 };

	/**
	 * Mirrors getToolIds: 13 drawable ids, with one more inserted at the front in full-screen
	 * mode, so positions differ by one between the two modes.
	 */
	public static List<Integer> getSubToolIds(boolean isFullScreenMode) {
		List<Integer> list = new ArrayList<>();
		if (isFullScreenMode) list.add(DrawableIds.drawableLowerD6);

		list.add(DrawableIds.drawableLowerB6);
		list.add(DrawableIds.drawableLowerC6);
		list.add(DrawableIds.drawableLowerF6);
		list.add(DrawableIds.drawableLowerG6);
		list.add(DrawableIds.drawableLowerE6);
		list.add(DrawableIds.drawableLowerH6);
		list.add(DrawableIds.drawableLowerI6);
		list.add(DrawableIds.drawableB6);
		list.add(DrawableIds.drawableA6);
		list.add(DrawableIds.drawableLowerZ6);
		list.add(DrawableIds.drawableLowerY6);
		list.add(DrawableIds.drawableLowerW6);
		list.add(DrawableIds.drawableLowerX6);
		return list;
	}
	
	/**
	 * Creates 13 new adjustment instances per call in a fixed order, so callers can address them
	 * by position; three of them are given the Context and the rest are built without it.
	 */
	public static ArrayList<Filter> createEffectItems(Context context) {
		ArrayList<Filter> items = new ArrayList<>();

		items.add(new ExposureAdjustItem());// 曝光度
		items.add(new ContrastAdjustItem());// 对比度
		items.add(new HueAdjustItem());// 色调
		items.add(new SaturationAdjustItem());// 饱和度
		items.add(new SharpenAdjustItem());// 锐化度
		items.add(new VignetteAdjustItem());// 渐晕
		items.add(new ColorTemperatureAdjustItem());// 色温
		items.add(new FadeAdjustItem());// 褪色
		items.add(new ShadowAdjustItem());// 阴影
		items.add(new GrainAdjustItem(context));// 颗粒
		items.add(new ClarityAdjustItem());// 清晰度
		items.add(new BlurAdjustItem(context));// 模糊
		items.add(new SkinSmoothAdjustItem(context));// 磨皮
		return items;
	}

	/**
	 * Builds the 23 ratio choices, numbered 0 to 22 in insertion order.
	 */
	public static List<RatioEntity> createRatios(Context context) {
		List<RatioEntity> arrayList = new ArrayList<>();
		// Post-incremented for each entry, so each entry receives its own position in this full
		// list; after the filtering methods remove entries, list positions and these numbers no
		// longer line up.
		int count = 0;
		// The first two entries use localized labels and pass -1, -1 and 0, 0 as the last two
		// arguments, where every other fixed entry passes a positive pair.
		arrayList.add(new RatioEntity(count++, context.getString(ResourceIds2.resW3), DrawableIds.drawableLowerI7, -1, -1));
		arrayList.add(new RatioEntity(count++, context.getString(ResourceIds2.resLowerL4), DrawableIds.drawableLowerJ7, 0, 0));
		arrayList.add(new RatioEntity(count++, "3:4", DrawableIds.drawableLowerA7, 3, 4));						//index 2
		arrayList.add(new RatioEntity(count++, "4:3", DrawableIds.drawableLowerB7, 4, 3));						//index 3
		arrayList.add(new RatioEntity(count++, "5:4", DrawableIds.drawableLowerC7, 5, 4));						//index 4

		arrayList.add(new RatioEntity(count++, "IG 1:1", DrawableIds.drawableLowerL7, 1, 1));			//index 5
		arrayList.add(new RatioEntity(count++, "IG 4:5", DrawableIds.drawableLowerM7, 4, 5));			//index 6
		// Pairs are passed unreduced: 76:135 and 40:17 here, and 210:297 and 148:210 for the paper
		// sizes further down.
		arrayList.add(new RatioEntity(count++, "Ins Story", DrawableIds.drawableLowerN7, 76, 135));	//index 7
		arrayList.add(new RatioEntity(count++, "Movie", DrawableIds.drawableLowerO7, 40, 17));		//index 8
		
		arrayList.add(new RatioEntity(count++, "1:2", DrawableIds.drawableX6, 1, 2));
		arrayList.add(new RatioEntity(count++, "2:3", DrawableIds.drawableY6, 2, 3));
		arrayList.add(new RatioEntity(count++, "3:2", DrawableIds.drawableZ6, 3, 2));
		
		arrayList.add(new RatioEntity(count++, "9:16", DrawableIds.drawableLowerD7, 9, 16));			//index 12
		arrayList.add(new RatioEntity(count++, "16:9", DrawableIds.drawableW6, 16, 9));					//index 13
		
		// Labels repeat, with "Post" three times and "Cover" twice, each with a different pair, so
		// a label alone does not identify an entry.
		arrayList.add(new RatioEntity(count++, "Post", DrawableIds.drawableLowerP7, 4, 3));
		arrayList.add(new RatioEntity(count++, "Cover", DrawableIds.drawableLowerG7, 45, 17));

		arrayList.add(new RatioEntity(count++, "Post", DrawableIds.drawableLowerQ7, 2, 3));
		
		//print ratio
		arrayList.add(new RatioEntity(count++, "A4", DrawableIds.drawableLowerE7, 210, 297));			//index 17
		arrayList.add(new RatioEntity(count++, "A5", DrawableIds.drawableLowerF7, 148, 210));			//index 18
		
		// Takes its pair from the screen size read on each call, so this entry's shape depends on
		// the device at call time rather than on a fixed pair.
		arrayList.add(new RatioEntity(count++, context.getString(ResourceIds2.resU4), DrawableIds.drawableLowerS7, ScreenUtils.getScreenWidth(context, true), ScreenUtils.getScreenHeight(context, true)));
		arrayList.add(new RatioEntity(count++, "Cover", DrawableIds.drawableLowerH7, 135, 76));
		arrayList.add(new RatioEntity(count++, "Post", DrawableIds.drawableLowerR7, 2, 1));
		arrayList.add(new RatioEntity(count++, "Header", DrawableIds.drawableLowerK7, 3, 1));		//index 22

		return arrayList;
	}

	/**
	 * Drops each entry whose width is zero or below, so only positive widths remain, in
	 * createRatios order.
	 */
	public static List<RatioEntity> getRatiosWithPositiveWidth(Context context) {
		List<RatioEntity> list = createRatios(context);
		CollectionUtils.removeIf(list, new CollectionUtils.Predicate<RatioEntity>() {
			@Override
			public boolean test(RatioEntity t) {
				return t.getWidth() <= 0;
			}
		});
		return list;
	}

	/**
	 * Drops only entries whose width is exactly 0; entries with negative or positive width stay.
	 */
	public static List<RatioEntity> getRatiosWithZeroWidth(Context context) {
		List<RatioEntity> list = createRatios(context);
		CollectionUtils.removeIf(list, new CollectionUtils.Predicate<RatioEntity>() {
			@Override
			public boolean test(RatioEntity t) {
				return t.getWidth() == 0;
			}
		});
		return list;
	}

	/**
	 * Drops only entries with negative width, so zero-width and positive-width entries stay.
	 */
	public static List<RatioEntity> getRatiosWithNegativeWidth(Context context) {
		List<RatioEntity> list = createRatios(context);
		CollectionUtils.removeIf(list, new CollectionUtils.Predicate<RatioEntity>() {
			@Override
			public boolean test(RatioEntity t) {
				return t.getWidth() < 0;
			}
		});
		return list;
	}

	/**
	 * Fifteen ids in a new array per call; the first id is also the first of getIconIdsB.
	 */
	public static int[] getIconIdsA() {
		return new int[] { 
				DrawableIds.drawableLowerH5, 
				DrawableIds.drawableLowerI5, 
				DrawableIds.drawableLowerO5, 
				DrawableIds.drawableLowerP5, 
				DrawableIds.drawableLowerQ5, 
				DrawableIds.drawableLowerR5,
				DrawableIds.drawableLowerS5, 
				DrawableIds.drawableLowerT5, 
				DrawableIds.drawableLowerU5, 
				DrawableIds.drawableLowerV5,
				DrawableIds.drawableLowerJ5, 
				DrawableIds.drawableLowerK5, 
				DrawableIds.drawableLowerL5, 
				DrawableIds.drawableLowerM5, 
				DrawableIds.drawableLowerN5 };
	}
	
	/**
	 * Twenty-seven ids in a new array per call, returned in the listed order.
	 */
	public static int[] getIconIdsD() {
		return new int[] { 
				DrawableIds.drawableLowerO4,
				DrawableIds.drawableLowerP4,
				DrawableIds.drawableP3,
				DrawableIds.drawableQ3,
				DrawableIds.drawableR3, 
				DrawableIds.drawableS3, 
				DrawableIds.drawableT3, 
				DrawableIds.drawableU3, 
				DrawableIds.drawableV3, 
				DrawableIds.drawableW3, 
				DrawableIds.drawableX3, 
				DrawableIds.drawableY3,
				DrawableIds.drawableZ3, 
				DrawableIds.drawableLowerA4, 
				DrawableIds.drawableLowerB4, 
				DrawableIds.drawableLowerC4, 
				DrawableIds.drawableLowerD4, 
				DrawableIds.drawableLowerE4,
				DrawableIds.drawableLowerF4, 
				DrawableIds.drawableLowerG4, 
				DrawableIds.drawableLowerH4, 
				DrawableIds.drawableLowerI4, 
				DrawableIds.drawableLowerJ4,
				DrawableIds.drawableLowerK4, 
				DrawableIds.drawableLowerL4, 
				DrawableIds.drawableLowerM4,
				DrawableIds.drawableLowerN4 };
	}
	
	/**
	 * Eight ids in a new array per call, so changing the result affects no other caller.
	 */
	public static int[] getIconIdsC() {
		return new int[]{
				DrawableIds.drawableLowerP, 
				DrawableIds.drawableLowerL, 
				DrawableIds.drawableLowerK, 
				DrawableIds.drawableLowerM, 
				DrawableIds.drawableLowerN, 
				DrawableIds.drawableLowerQ, 
				DrawableIds.drawableLowerO, 
				DrawableIds.drawableLowerJ};
	}
	
	/**
	 * Twenty-nine ids in a new array per call.
	 */
	public static int[] getIconIdsE() {
		return new int[] {
				DrawableIds.drawableLowerQ4, 
				DrawableIds.drawableLowerZ4, 
				DrawableIds.drawableS4,
				DrawableIds.drawableLowerR4, 
				DrawableIds.drawableLowerS4, 
				DrawableIds.drawableLowerT4, 
				DrawableIds.drawableLowerU4, 
				DrawableIds.drawableLowerV4, 
				DrawableIds.drawableLowerW4, 
				DrawableIds.drawableLowerX4,
				DrawableIds.drawableLowerY4, 
				DrawableIds.drawableA4, 
				DrawableIds.drawableB4, 
				DrawableIds.drawableC4, 
				DrawableIds.drawableD4, 
				DrawableIds.drawableE4, 
				DrawableIds.drawableF4,
				DrawableIds.drawableG4, 
				DrawableIds.drawableH4, 
				DrawableIds.drawableI4, 
				DrawableIds.drawableJ4, DrawableIds.drawableK4, 
				DrawableIds.drawableL4, DrawableIds.drawableM4, 
				DrawableIds.drawableN4, DrawableIds.drawableO4,
				DrawableIds.drawableP4, DrawableIds.drawableQ4, DrawableIds.drawableR4 };
	}

	/**
	 * 滤镜
	 */
	public static ArrayList<Filter> createAdjustItems(Context context) {
		// Thirteen entries: a plain Filter at position 0, then 12 presets, each given the Context
		// and its own drawable id.
		ArrayList<Filter> arrayList = new ArrayList<>();
		arrayList.add(new Filter());	//原图
		arrayList.add(new VintageFilter(context, DrawableIds.drawableLowerN1));
		arrayList.add(new SepiaFilter(context, DrawableIds.drawableLowerM1));
		arrayList.add(new FadeFilter(context, DrawableIds.drawableLowerH1));
		arrayList.add(new GrayFilter(context, DrawableIds.drawableLowerO1));
		arrayList.add(new WarmFilter(context, DrawableIds.drawableLowerR1));
		arrayList.add(new CoolFilter(context, DrawableIds.drawableLowerS1));
		arrayList.add(new SoftFilter(context, DrawableIds.drawableLowerQ1));
		arrayList.add(new SharpFilter(context, DrawableIds.drawableLowerP1));
		arrayList.add(new NoiseFilter(context, DrawableIds.drawableLowerI1));
		arrayList.add(new DreamFilter(context, DrawableIds.drawableLowerJ1));
		arrayList.add(new FilmFilter(context, DrawableIds.drawableLowerK1));
		arrayList.add(new PastelFilter(context, DrawableIds.drawableLowerL1));
		return arrayList;
	}


	/**
	 * Fifteen ids, the same length as getIconIdsA and sharing its first id; the other 14 differ.
	 */
	public static int[] getIconIdsB() {
		return new int[] {
				DrawableIds.drawableLowerH5,
				DrawableIds.drawableLowerW5, 
				DrawableIds.drawableC5,
				DrawableIds.drawableD5, 
				DrawableIds.drawableE5, 
				DrawableIds.drawableF5,
				DrawableIds.drawableG5, 
				DrawableIds.drawableH5, 
				DrawableIds.drawableI5, 
				DrawableIds.drawableJ5,
				DrawableIds.drawableLowerX5, 
				DrawableIds.drawableLowerY5, 
				DrawableIds.drawableLowerZ5, 
				DrawableIds.drawableA5, 
				DrawableIds.drawableB5
				};
	}


	/** The text colours of the text colour page, in the order of getTextColorIcons. */
	public static int[] getTextColors() {
		// Both this array and getTextColorIcons hold eight entries; adding a colour without a
		// matching swatch, or the reverse, breaks the index pairing between them.
		return new int[]{0xFFFFFFFF, 0xFF000000, 0xFFF44336, 0xFFFFEB3B, 0xFF4CAF50, 0xFF2196F3, 0xFF9C27B0, 0xFFFF9800};
	}

	/** One swatch picture per colour of getTextColors. */
	public static int[] getTextColorIcons() {
		// New array per call, the same length as getTextColors.
		return new int[]{DrawableIds.textColor0, DrawableIds.textColor1, DrawableIds.textColor2, DrawableIds.textColor3,
				DrawableIds.textColor4, DrawableIds.textColor5, DrawableIds.textColor6, DrawableIds.textColor7};
	}
}
