/*
 * Holds the HTML and CSS pieces used to build a full-news web page. The header, the footers, and
 * the font-size and static styles are read from app resources once, when an instance is created.
 * The theme CSS is chosen between the light and dark raw files according to a stored preference.
 * The getters only return these strings.
 */
package anews.com.model.news;

import anews.com.App;
import anews.com.R;
import anews.com.preferences.NotClearablePreferences;
import anews.com.utils.FileUtil;

public class FullNewsHelperInfo {
    private final String HTML_CSS_HEADER = App.getInstance().getString(R.string.str_html_wv_header);
    private final String HTML_FOOTER = App.getInstance().getResources().getString(R.string.str_html_wv_footer);
    /**
     * Set by loadCssTheme, which the constructor calls, and replaced on each later call.
     */
    private String CSS_THEME;

    private final String CSS_SMALL =
            FileUtil.readRawTextFile(App.getInstance(), R.raw.news_style_font_small);
    private final String CSS_NORMAL =
            FileUtil.readRawTextFile(App.getInstance(), R.raw.news_style_font_normal);
    private final String CSS_ENLARGED =
            FileUtil.readRawTextFile(App.getInstance(), R.raw.news_style_font_enlarged);
    private final String CSS_STATIC =
            FileUtil.readRawTextFile(App.getInstance(), R.raw.news_style_static);
    private final String CSS_FOOTER = App.getInstance().getResources().getString(R.string.str_css_style_close);

    public FullNewsHelperInfo() {
        loadCssTheme();
    }

    /**
     * Call this again after the light-theme preference changes; otherwise getCssTheme keeps
     * returning the file chosen at the last call.
     */
    public void loadCssTheme() {
        if (NotClearablePreferences.getInstance().isShowLightFullNewsTheme())
            CSS_THEME = FileUtil.readRawTextFile(App.getInstance(), R.raw.news_light);
        else
            CSS_THEME = FileUtil.readRawTextFile(App.getInstance(), R.raw.news_dark);
    }

    public String getCssTheme() {
        return CSS_THEME;
    }

    public String getCssStatic() {
        return CSS_STATIC;
    }

    public String getHtmlCssHeader() {
        return HTML_CSS_HEADER;
    }

    public String getCssFooter() {
        return CSS_FOOTER;
    }

    public String getCssSmall() {
        return CSS_SMALL;
    }

    public String getCssNormal() {
        return CSS_NORMAL;
    }

    public String getCssEnlarged() {
        return CSS_ENLARGED;
    }

    public String getHtmlFooter() {
        return HTML_FOOTER;
    }
}
