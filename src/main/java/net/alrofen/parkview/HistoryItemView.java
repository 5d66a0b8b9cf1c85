package net.alrofen.parkview;

import android.content.Context;
import android.widget.TextView;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.layout.BorderLayout;

/**
 * A post row with an extra title view on its west side.
 */
class HistoryItemView extends PostRowView {
  private TextView titleView4;

  public HistoryItemView(Context context) {
    super(context);
  }
  
  @Override protected Object createContent(Context context) {
    final Object view = super.createContent(context);    
    titleView4 = addTitleView(context, 3);
    final BorderLayout historyView = new BorderLayout(3, 0);
    historyView.setWest(titleView4);                
    historyView.setCenter(view);
    return historyView;
  }
  
  /**
   * Row 0 shows the forum name and later rows show the entry's date. The post title is shown and
   * its subtitle hidden.
   */
  public void bind(HistoryEntry entry, int index) {    
    titleView4.setText(index == 0 ? entry.postData.forumName : AppInfo.formatDate(entry.timestamp));
    bind(entry.postData, true /*showTitle*/, false /*showSubtitle*/);
  }
}
