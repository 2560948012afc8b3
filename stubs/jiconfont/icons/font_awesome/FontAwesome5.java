/*
 * Stand-in for the Font Awesome 5 icon codes, which no registry serves: the two icons the tree
 * renderer draws, taken from the served Font Awesome 4.7 font, which is registered on first use.
 */
package jiconfont.icons.font_awesome;

import jiconfont.IconCode;
import jiconfont.swing.IconFontSwing;

public enum FontAwesome5 implements IconCode {
    PLUS_SQUARE(FontAwesome.PLUS_SQUARE), MINUS_SQUARE(FontAwesome.MINUS_SQUARE);

    static {
        IconFontSwing.register(FontAwesome.getIconFont());
    }

    private final FontAwesome code;

    FontAwesome5(FontAwesome code) {
        this.code = code;
    }

    @Override
    public char getUnicode() {
        return code.getUnicode();
    }

    @Override
    public String getFontFamily() {
        return code.getFontFamily();
    }
}
