package cn.rallatra.mforce.widget.adapter;

/**
 * Argument keys of the share pages. With KEY_SHARE_MODE set to true in the page arguments,
 * TitleBarWidget shows the share options after sending instead of going on to the next page.
 */
final class ShareWidget {
    static final String KEY_SHARE_MODE = ShareExtras.fromShare;

    private ShareWidget() {
    }
}
