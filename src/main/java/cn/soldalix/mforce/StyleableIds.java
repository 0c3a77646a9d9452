/*
 * Holds fixed integer ID arrays as public static constants grouped by size; each array is a run of
 * consecutive ascending values, so an entry's index equals its offset from the array's first
 * value.
 */
package cn.soldalix.mforce;

/**
 * 自定义属性ID数组
 */
public final class StyleableIds {

    public StyleableIds() {
    }
    
    /**
     * The references are final but the elements can still be written, and every reader shares the
     * same instance, so none of these arrays may be modified.
     */
    public static final int[] fourAttrs = new int[] {
        2130772016, 2130772017, 2130772018, 2130772019
    };
    
    public static final int[] fourteenAttrs = new int[] {
        2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 
        2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 
        2130771994, 2130771995, 2130771996, 2130771997
    };
    
    public static final int[] pairAttrs = new int[] {
        2130772014, 2130772015
    };
    
    public static final int[] singleAttr = new int[] {
        2130772012
    };
    
    public static final int[] sevenAttrs = new int[] {
        2130772005, 2130772006, 2130772007, 2130772008, 
        2130772009, 2130772010, 2130772011
    };
    
    public static final int[] sevenAttrsAlt = new int[] {
        2130771998, 2130771999, 2130772000, 2130772001, 
        2130772002, 2130772003, 2130772004
    };
    
    public static final int[] singleAttrAlt = new int[] {
        2130772013
    };
    
    /**
     * Its values come directly before those of fourteenAttrs, and the run continues through
     * sevenAttrsAlt, sevenAttrs, singleAttr, singleAttrAlt, pairAttrs and fourAttrs without gaps.
     */
    public static final int[] sixteenAttrs = new int[] {
        2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 
        2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 
        2130771980, 2130771981, 2130771982, 2130771983
    };
}
