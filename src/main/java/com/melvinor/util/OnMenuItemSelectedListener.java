/*
 * Callback that DrawerAdapter calls when a row is clicked.
 */
package com.melvinor.util;

/**
 * Told the position of the drawer row that was chosen.
 */
public interface OnMenuItemSelectedListener {
    void onMenuItemSelected(int position);
}
