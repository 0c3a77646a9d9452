/*
 * Data holder for one summary row: title and content texts, a count and sum shown by
 * SummaryListAdapter, a date, and a type that StageSummaryFragment uses to pick the list opened on
 * a tap.
 */
package cn.rallatra.mforce.widget.adapter;

import java.util.Date;

public final class SummaryItem {
  
  private String title;
  private String content;
  private long sum;
  private int count;
  /**
   * Tap handling reacts to 0 and 1; other values are ignored.
   */
  private int type;
  private Date date;

  public final String getTitle() {
    return title;
  }

  public final void setCount(int count) {
    this.count = count;
  }

  public final void setSum(long sum) {
    this.sum = sum;
  }

  public final void setTitle(String title) {
    this.title = title;
  }

  public final void setDate(Date date) {
    this.date = date;
  }

  public final int getCount() {
    return count;
  }

  public final void setType(int type) {
    this.type = type;
  }

  public final void setContent(String content) {
    this.content = content;
  }

  public final long getSum() {
    return sum;
  }

  public final int getType() {
    return type;
  }

  public final Date getDate() {
    return date;
  }

  public final String getContent() {
    return content;
  }

}
