package net.alrofen.parkview;

import android.content.Context;
import android.widget.TextView;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.layout.BorderLayout;

/**
 * A post row with an extra title view on its west side.
 */
class HistoryItemView extends PostRowView {
  private TextView forumOrDateView;

  public HistoryItemView(Context context) {
    super(context);
  }
  
  @Override protected Object createContent(Context context) {
    final Object view = super.createContent(context);    
    forumOrDateView = addTitleView(context, 3);
    final BorderLayout historyView = new BorderLayout(3, 0);
    historyView.setWest(forumOrDateView);                
    historyView.setCenter(view);
    return historyView;
  }
  
  /**
   * View mode 0 (by time) shows the forum name and the other mode (by forum) the entry's date. The
   * post id is shown and the visited style left as it is.
   */
  public void bind(HistoryEntry entry, int viewMode) {    
    forumOrDateView.setText(viewMode == 0 ? entry.postData.forumName : AppInfo.formatDate(entry.timestamp));
    bind(entry.postData, true /*showPostId*/, false /*setVisitedStyle*/);
  }
}
