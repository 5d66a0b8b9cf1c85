package net.alrofen.parkview;

import android.view.View;
import android.widget.AdapterView;

class ForumItemClickListener implements AdapterView.OnItemClickListener {
  final ForumBrowserView browser;
  
  ForumItemClickListener(ForumBrowserView browser) {
    this.browser = browser;
  }

  /**
   * The row is moved before the forum is shown, then the pages either side are loaded.
   */
  @Override public void onItemClick(AdapterView<?> parent, View view, 
      int itemIndex, long id) {
    browser.log("index = ", itemIndex, ",  id = ", id);
    // Update the list to change the selection and move up the recent forum but keep it selected
    browser.selectForumItem(itemIndex);        
    // Reads the title at the clicked index after selectForumItem has started moving the row.
    String title = (String) browser.forumAdapter.getItem(itemIndex);
    browser.showForum(title);    
    ForumRepository.loadPreviousPages(browser.forumRefreshListener);
    ForumRepository.loadNextPages(browser.forumRefreshListener);
  }
}
