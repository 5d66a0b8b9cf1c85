/*
 * Opens the post under a tapped list row: the row's position picks the PostData from the
 * activity's post adapter, which is then passed to showPost.
 */
package net.alrofen.parkview;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class PostItemClickListener implements OnItemClickListener {

    final ForumBrowserView activity;

    PostItemClickListener(ForumBrowserView activity) {
        this.activity = activity;
    }

    @Override public void onItemClick(AdapterView parent, View view, int index, long id) {
        activity.log("index = ", index, ",  id = ", id);
        PostData thread = (PostData) activity.postAdapter.getItem(index);
        
        activity.showPost(thread);
        
    }
    
}
