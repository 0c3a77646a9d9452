/*
 * Orders contact properties by sub-key in String order, treating a null sub-key as empty so that
 * it sorts first.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.rallatra.mforce.logic.db.ContactProperty;

import java.util.Comparator;

final class NameComparator2 implements Comparator {
   NameComparator2() {}

   @Override
   public final int compare(Object first, Object second) {
      // Both arguments must be ContactProperty; anything else throws ClassCastException.
      ContactProperty firstProperty = (ContactProperty)first;
      ContactProperty secondProperty = (ContactProperty)second;
      String firstKey = firstProperty.getSubKey();
      if(firstKey == null) {
         firstKey = "";
      }

      String secondKey = secondProperty.getSubKey();
      if(secondKey == null) {
         secondKey = "";
      }

      return firstKey.compareTo(secondKey);
   }
}
