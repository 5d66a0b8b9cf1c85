/*
 * One downloaded page of a forum: its posts, its page number and its download time, which decides
 * when it must be fetched again.
 */
package net.alrofen.parkview;

import java.io.Serializable;
import java.util.ArrayList;

import misc.Util;

public class ForumPageData implements Serializable {
    static final long serialVersionUID = 0;

    /**
     * Time data was downloaded from web.
     */
    public long timestamp;
    public final ArrayList posts;
    public final String forumName;
    public final int pageNumber;

    public ForumPageData(String forumName, int pageNumber) {
        this.forumName = forumName;
        this.pageNumber = pageNumber;
        posts = new ArrayList(64);
    }

    public boolean isExpired() {
        // Expired when older than 30 minutes (1,800,000 ms); a timestamp left at 0 is always
        // expired.
        return timestamp < System.currentTimeMillis() - (30*60*1000);
    }

    @Override
    public String toString() {
        StringBuilder w = new StringBuilder(256);
        w.append("<ForumPageData: ").append(pageNumber);
        w.append(" downloaded at: ").append(Util.formatTime(timestamp));
        w.append(" posts: ");
        if (posts == null)
            w.append("null");
        else {
            w.append("[");
            if (posts.size() > 0)
                w.append(posts.get(0)).append(", ...");
            w.append("]");
        }
        w.append(">");
        return w.toString();
    }
}
