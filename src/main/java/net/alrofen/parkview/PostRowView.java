/*
 * Shows one post as a list row, with the title on top and the optional post id, the submitter and
 * the date in a row beneath it. createContent builds the four text views and their layout, and
 * bind then fills them for each post, so bind relies on the views that createContent created.
 */
package net.alrofen.parkview;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.list.CellView;

public class PostRowView extends CellView {
    private TextView postTitleView, postIdView, submitterView, dateView;

    public PostRowView(Context context_) {
        super(context_, 3);
    }

    public void bind(
        final PostData post, final boolean showPostId, final boolean setVisitedStyle) {
        
        postTitleView.setText(post.title);
        // GONE, not INVISIBLE, so a hidden id takes no space in the layout.
        postIdView.setVisibility(showPostId ? View.VISIBLE : View.GONE);
        if (showPostId) {
            postIdView.setText(post.postId);
        }
        submitterView.setText(post.submitter);
        dateView.setText(post.date);

        // When the caller skips the visited style, the row keeps whatever visited state the cell
        // had before.
        if (setVisitedStyle) {
            setVisited(post.read);
        }
    }

    @Override
    protected Object createContent(Context context) {
        postTitleView = addTitleView(context, style);
        postIdView = addDetailView(context, style);
        submitterView = addDetailView(context, style);
        dateView = addDetailView(context, style);

        BorderLayout borderLayout = new BorderLayout(8, 0);
        borderLayout.setNorth(postTitleView);
        borderLayout.setWest(postIdView);
        borderLayout.setCenter(submitterView);
        borderLayout.setEast(dateView);
        return borderLayout;
    }
}
