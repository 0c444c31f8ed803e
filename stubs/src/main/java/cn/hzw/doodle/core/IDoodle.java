/*
 * Stands in for the drawing-surface interface of the "Doodle" library by 1993hzw
 * (cn.hzw.doodle.core), which no registry here serves. Only the members the app uses.
 */
package cn.hzw.doodle.core;

/**
 * A surface that holds doodle items and draws them.
 */
public interface IDoodle {
    /** Draws the surface again after its items changed. */
    void refresh();
}
