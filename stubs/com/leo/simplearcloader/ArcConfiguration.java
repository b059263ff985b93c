package com.leo.simplearcloader;

import android.content.Context;

/**
 * Stand-in for the SimpleArcLoader library's loader configuration, which no registry here serves:
 * the style and text that SimpleArcDialog shows.
 */
public class ArcConfiguration {
    public SimpleArcLoader.STYLE style = SimpleArcLoader.STYLE.COMPLETE_ARC;
    public String text = "";

    public ArcConfiguration(Context context) {
    }

    public void setLoaderStyle(SimpleArcLoader.STYLE style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }
}
