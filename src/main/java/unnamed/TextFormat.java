/*
 * Plain holder for a text string plus its horizontal alignment, vertical alignment and font style.
 * No defaults are set, so every field starts as null. The fields are protected, so subclasses and
 * classes in this package can read them directly as well as through the getters.
 */
package unnamed;

import com.zallalin.telephone.protocol.entity.FontStyleEnum;
import com.zallalin.telephone.protocol.entity.HorizontalAlignEnum;
import com.zallalin.telephone.protocol.entity.VerticalAlignEnum;

public class TextFormat {
    protected String text;
    protected HorizontalAlignEnum horizontalAlign;
    protected VerticalAlignEnum verticalAlign;
    protected FontStyleEnum fontStyle;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public HorizontalAlignEnum getHorizontalAlign() {
        return horizontalAlign;
    }

    public void setHorizontalAlign(HorizontalAlignEnum horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    public VerticalAlignEnum getVerticalAlign() {
        return verticalAlign;
    }

    public void setVerticalAlign(VerticalAlignEnum verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public FontStyleEnum getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(FontStyleEnum fontStyle) {
        this.fontStyle = fontStyle;
    }
}
