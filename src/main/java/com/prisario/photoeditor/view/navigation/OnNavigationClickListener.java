/*
 * A callback that receives the position of a tapped NavigationItem among its bar's items.
 */
package com.prisario.photoeditor.view.navigation;

/**
 * 导航点击监听
 *
 */
public interface OnNavigationClickListener {
    void onNavigationItemSelected(int index);
}
