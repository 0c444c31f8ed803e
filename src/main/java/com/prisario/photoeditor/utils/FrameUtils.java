/*
 * Reads the frame catalogue from the frame.json asset with Gson, then answers two lookups on the
 * parsed bean: the frames of one type in file order, and the position of a frame's type in the
 * type list.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.prisario.photoeditor.entity.FrameBean;
import com.lb.library.StreamUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * @Description:系统FrameBean的数据获得
 */
public class FrameUtils {

	public static FrameBean loadFrameBean(Context context) {
		FrameBean frameBean = null;
		try {
			String jsonStr = StreamUtils.readString(context.getResources().getAssets().open("frame.json"));
			Gson gson = new Gson();
			frameBean = gson.fromJson(jsonStr, FrameBean.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null if the asset could not be read; the two lookups below dereference the bean, so
		// callers must check for null first.
		return frameBean;
	}

	public static ArrayList<FrameBean.Frame> getFramesByType(FrameBean frameBean, String type) {
		ArrayList<FrameBean.Frame> frames = new ArrayList<>();
		for (FrameBean.Frame frame : frameBean.getFrames()) {
			if (frame.getType().equals(type)) {
				frames.add(frame);
			}
		}
		return frames;
	}

	public static int getTypeIndex(FrameBean frameBean, FrameBean.Frame frame) {
		for (FrameBean.Type type : frameBean.getTypes()) {
			if (frame.getType().equals(type.getType())) {
				return frameBean.getTypes().indexOf(type);
			}
		}
		// -1 when no listed type equals the frame's type; otherwise the position of the first
		// match.
		return -1;
	}
}
