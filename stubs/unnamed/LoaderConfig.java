package unnamed;

import android.content.Context;

import com.leo.simplearcloader.SimpleArcLoader;

/**
 * Stand-in for the SimpleArcLoader library's loader configuration, which no registry here serves:
 * the style and text that LoadingDialog shows.
 */
public class LoaderConfig {
    public SimpleArcLoader.STYLE style = SimpleArcLoader.STYLE.COMPLETE_ARC;
    public String text = "";

    public LoaderConfig(Context context) {
    }

    public void setLoaderStyle(SimpleArcLoader.STYLE style) {
        this.style = style;
    }

    public void setText(String text) {
        this.text = text;
    }
}
