// Stand-in for PowerMenu's OnMenuItemClickListener: told which menu item was clicked.
package com.skydoves.powermenu;

public interface OnMenuItemClickListener<T> {
    void onItemClick(int position, T item);
}
