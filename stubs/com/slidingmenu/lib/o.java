// Replacement of SlidingMenu (com.slidingmenu.lib): OnOpenedListener under its one-letter name o; e() is called once the menu has slid fully open.
package com.slidingmenu.lib;

public interface o {
	void e();
}
