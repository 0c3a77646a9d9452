/*
 * Accepts file names whose last dot sits past index 24 and is followed by a digit. A 25-character
 * stem plus ".1" has its dot at 25 and passes, while "photo.jpg" fails.
 */
package cn.rallatra.mforce.logic;

import java.io.File;
import java.io.FilenameFilter;

final class NumericSuffixFilter implements FilenameFilter
{
    NumericSuffixFilter()
    {
    }

    @Override
    public final boolean accept(File dir, String name)
    {
        int index = name.lastIndexOf('.');
        // 点号须位于第24位之后，且点号后的第一个字符为数字
        if (index > 24 && name.length() > (index + 1))
        {
            // The digit string's lastIndexOf gives -1 for any non-digit character, so letters and
            // symbols are rejected.
            if ("0123456789".lastIndexOf(name.charAt(++index)) >= 0)
            {
                return true;
            }
        }

        return false;
    }
}
