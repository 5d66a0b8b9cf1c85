/*
 * Represents one post. Its identity is the forum name plus the post id, used by equals and
 * hashCode, while title, content, dates, image URLs and replies are filled in later. Replies are
 * PostData objects too, so image lookups recurse through the reply tree.
 */
package net.alrofen.parkview;

import com.dorrevex.android.AppInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Parsed post data.
 */
public class PostData implements Serializable, Comparable {
    static final long serialVersionUID = 0;
    final String forumName;
    final String postId;
    String title;
    String postContent;
    String submitter;
    String date;                ///< human friendly date
    long timestamp;
    String URL;

    /**
     * Transient, so it reads back as false after deserialization.
     */
    transient boolean loaded;
    boolean empty;
    ArrayList imageURLs;
    ArrayList<PostData> replyPosts;
    long commentsTimestamp;
    boolean read;
    long readTime;

    public PostData(String forumName, String postId, String url) {
        this.forumName = forumName;
        this.postId = postId;
        this.URL = url;
        // date stays an empty string until setTimestamp receives a non-zero time.
        this.date = "";
    }

    public void setTimestamp(long timestamp) {
        // A zero timestamp is ignored, leaving both timestamp and date unchanged.
        if (timestamp != 0) {
            this.timestamp = timestamp;
            this.date =  AppInfo.formatDate(timestamp);
        }
    }

    public boolean containsImageUrl(String imageUrl) {
        // Checks this post's own URLs first, then each reply depth-first, returning true on the
        // first match.
        if (imageURLs == null || !imageURLs.contains(imageUrl)) {
            if (replyPosts != null) {
                for (int i = 0, count = replyPosts.size(); i < count; ++i) {
                    if (replyPosts.get(i).containsImageUrl(imageUrl))
                        return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder w = new StringBuilder();
        w.append("<PostData: ").append(postId).append(": ").append(title);
        w.append(" by: ").append(submitter);
        w.append(" on: ").append(date);
        w.append(" at: [").append(URL);
        w.append("]>");
        return w.toString();
    }

    @Override
    public boolean equals(Object obj) {
        boolean is_equal = false;
        if (obj instanceof PostData) {
            PostData data = (PostData) obj;
            is_equal = forumName.equals(data.forumName) && postId.equals(data.postId);
        }
        return is_equal;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal posts hash alike.
        return forumName.hashCode() * 31 + postId.hashCode();
    }

    @Override
    public int compareTo(Object obj) {
        // Orders by post id text only, so "10" sorts before "9"; any non-PostData counts as
        // smaller.
        return obj instanceof PostData? postId.compareTo(((PostData) obj).postId): 1;
    }
}
