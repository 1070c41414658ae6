// Stand-in for PowerMenu's MenuAnimation: how the menu appears.
package com.skydoves.powermenu;

public enum MenuAnimation {
    SHOWUP_TOP_LEFT
}
