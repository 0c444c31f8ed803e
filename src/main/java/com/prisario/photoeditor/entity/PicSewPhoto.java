/*
 * Wraps a selected Photo for the puzzle layout, keeping its file path, a rotation counter and a
 * PhotoTransformation. Each edit (flip, rotate, adjust, filter) replaces the transformation with
 * the object returned by its with... call. rotate updates both the counter and the transformation,
 * while setRotationDegrees and setRealPath change only their own field.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;

import androidx.exifinterface.media.ExifInterface;

import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;
import shared.lib.editor.image.transform.PhotoTransformation;

import java.io.IOException;

public class PicSewPhoto {
    private Photo photo;
    private String realPath;
    private PhotoTransformation transformation;
    /**
     * Starts from the file's EXIF rotation; if reading EXIF fails, it stays 0.
     */
    private int rotationDegrees;

    /**
     * 选择照片，拼图上的照片代表对象
     *
     * @param photo 传入要被代表的照片
     */
    public PicSewPhoto(Context context, Photo photo) {
        this.photo = photo;
        this.realPath = photo.getPath();
        this.transformation = new PhotoTransformation(context);
        try {
            rotationDegrees = new ExifInterface(photo.getPath()).getRotationDegrees();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调色
     */
    public Filter getAdjustFilter() {
        return transformation.getAdjustFilter();
    }

    /**
     * 滤镜效果
     */
    public Filter getFilter() {
        return transformation.getFilter();
    }

    /**
     * 滤镜集位置
     */
    public int getFilterSetPosition() {
        return transformation.getFilterSetPosition();
    }


    /**
     * 选择相应的照片
     *
     * @return Photo
     */
    public Photo getPhoto() {
        return photo;
    }

    /**
     * 照片FilePath
     */
    public String getRealPath() {
        return realPath;
    }

    /**
     * 照片总共旋转角度
     */
    public int getRotationDegrees() {
        return rotationDegrees;
    }

    public PhotoTransformation getTransformation() {
        return transformation;
    }

    /**
     * 选择照片水平方向上翻转
     */
    public void hFlip(Context context) {
        // A flip passes angle 0 with only the horizontal flag set; vFlip sets only the vertical
        // flag.
        transformation = transformation.withTransform(context, 0, true, false);
    }

    /**
     * 选择照片旋转90°
     */
    public void rotate(Context context) {
        // The counter is not wrapped at 360, so an EXIF value of 90 followed by four rotations
        // gives 450.
        rotationDegrees += 90;
        transformation = transformation.withTransform(context, 90, false, false);
    }
    /**
     * 调色信息
     *
     * @param params 调色参数
     */
    public void setAdjustFilter(Context context, AdjustFilter params) {
        transformation = transformation.withAdjust(context, params);
    }

    /**
     * 滤镜
     *
     * @param pic 滤镜效果
     */
    public void setFilter(Context context, Filter pic, int filterSetPosition) {
        transformation = transformation.withFilter(context, pic, filterSetPosition);
    }

    /**
     * 设置照片的FilePath
     */
    public void setRealPath(String realPath) {
        // Changes only the path returned here; the wrapped Photo keeps its own path.
        this.realPath = realPath;
    }

    /**
     * 设置照片旋转角度
     */
    public void setRotationDegrees(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * 选择照片在垂直方向上翻转
     */
    public void vFlip(Context context) {
        transformation = transformation.withTransform(context, 0, false, true);
    }
}
