/*
 * Filename filter that accepts a name when the text after its last dot equals one of the supplied
 * extensions, ignoring case; FileUtil.listFilesWithExtensions hands it to File.listFiles.
 */
package cn.rallatra.android.framework.util;

import java.io.File;
import java.io.FilenameFilter;

/*
 * Accepts file names whose extension matches one of the given extensions, ignoring case.
 */
final class ExtensionFilter implements FilenameFilter {
	
    private String[] extensions; 
    
    public ExtensionFilter(String[] extArr) {
        this.extensions = extArr;
    }
    
    @Override
    public final boolean accept(File dir, String name) {
        boolean ret = false;
        int index = name.lastIndexOf('.');
        // A name with no dot fails, and so does one whose only dot is its first character: ".png"
        // is rejected, while "a.PNG" matches "png".
        if (index > 0) {
            String extension = name.substring(index + 1);
            for (String ext : this.extensions) {
                if (ext.equalsIgnoreCase(extension)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
    
}
