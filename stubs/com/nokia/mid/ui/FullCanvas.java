/*
 * Stand-in for Nokia's phone API class of the same name, which no registry serves: a Canvas that
 * takes the whole screen. It holds only what BoardCanvas uses.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
