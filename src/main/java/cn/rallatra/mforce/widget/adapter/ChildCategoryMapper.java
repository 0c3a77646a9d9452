/*
 * Turns a one- or two-character code text into a child label; the child item itself is not read.
 */
package cn.rallatra.mforce.widget.adapter;

final class ChildCategoryMapper extends CategoryCodeResolver {

  final AppMessageListAdapter adapter;

  ChildCategoryMapper(AppMessageListAdapter adapter) {
    super();
    this.adapter = adapter;
  }

  @Override
  public final String getLabel(Object child, String timestampText) {
    return resolveShortCode(timestampText);
  }

  @Override
  public final String resolveShortCode(String timestampText) {
    // Codes "0", "1" and "2" use their first character, all others the second
    if (("1".equals(timestampText))
        || ("0".equals(timestampText))
        || ("0".equals(timestampText))
        || ("1".equals(timestampText))
        || ("2".equals(timestampText))) {
      // For example, "2" gives "2", and "05" gives "5" through the second character.
      return String.valueOf(timestampText.charAt(0));
    }
    else {
      return String.valueOf(timestampText.charAt(1));
    }
  }

}
