/*
 * Mirrors selected R ids as constants in nested classes named after R's own groups, so code can
 * reach them through ResourceIds. Each constant is read straight from R, so renaming or removing
 * one of these resources breaks compilation here.
 */
package unnamed;

import com.calmeto.mpos.money.R;

/**
 * A second name for the R entries that the list views and the screen transitions use.
 */
public final class ResourceIds {

    /**
     * Private, so the holder is never instantiated and only its nested constants are used.
     */
    private ResourceIds() {
    }

    /**
     * Holds the same id as AnimIds.base_slide_right_out; both names give one value.
     */
    public static final class anim {
        public static final int base_slide_right_out = R.anim.base_slide_right_out;
    }

    public static final class AnimIds {
        public static final int base_slide_right_in = R.anim.base_slide_right_in;
        public static final int base_slide_right_out = R.anim.base_slide_right_out;
        public static final int base_slide_remain = R.anim.base_slide_remain;
    }

    public static final class Layout {
        public static final int xlistview_header = R.layout.xlistview_header;
        public static final int xlistview_footer = R.layout.xlistview_footer;
    }

    /**
     * Ids of views inside the header and footer layouts listed above.
     */
    public static final class Id {
        public static final int xlistview_header_content = R.id.xlistview_header_content;
        public static final int xlistview_header_time = R.id.xlistview_header_time;
        public static final int xlistview_header_arrow = R.id.xlistview_header_arrow;
        public static final int xlistview_header_hint_textview = R.id.xlistview_header_hint_textview;
        public static final int xlistview_header_progressbar = R.id.xlistview_header_progressbar;
        public static final int xlistview_footer_content = R.id.xlistview_footer_content;
        public static final int xlistview_footer_progressbar = R.id.xlistview_footer_progressbar;
        public static final int xlistview_footer_hint_textview = R.id.xlistview_footer_hint_textview;
    }

    /**
     * Inside ResourceIds this nested class hides java.lang.String, so any string-typed member
     * added in this file must write java.lang.String.
     */
    public static final class String {
        public static final int xlistview_header_hint_normal = R.string.xlistview_header_hint_normal;
        public static final int xlistview_header_hint_ready = R.string.xlistview_header_hint_ready;
        public static final int xlistview_header_hint_loading = R.string.xlistview_header_hint_loading;
        public static final int xlistview_footer_hint_normal = R.string.xlistview_footer_hint_normal;
        public static final int xlistview_footer_hint_ready = R.string.xlistview_footer_hint_ready;
    }
}
