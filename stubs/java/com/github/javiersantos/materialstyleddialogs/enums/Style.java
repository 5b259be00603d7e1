// Stand-in for MaterialStyledDialogs' Style (the library is not served here): what the dialog's
// coloured header holds.

package com.github.javiersantos.materialstyleddialogs.enums;

public enum Style {
    /** The header holds the icon, large; the title sits under the header. */
    HEADER_WITH_ICON,
    /** The header holds the icon and the title. */
    HEADER_WITH_TITLE
}
