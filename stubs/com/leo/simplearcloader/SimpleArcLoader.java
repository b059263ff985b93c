package com.leo.simplearcloader;

/**
 * Stand-in for the SimpleArcLoader library's loader, which no registry here serves: only the arc
 * styles that ArcConfiguration takes. SimpleArcDialog draws the spinner.
 */
public class SimpleArcLoader {
    public enum STYLE {
        COMPLETE_ARC
    }
}
