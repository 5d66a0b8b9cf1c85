/*
 * Saved app state: the forum map with its name list, the visit history, the post back history,
 * recent forum names, login fields and a session cookie. Mutating methods set the inherited
 * needsSave flag so changes get persisted. getOrCreateForum keeps forums and forumNames in step
 * and adds a name only when the forum is new.
 */
package net.alrofen.parkview;

import android.util.Base64;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.app.AppState;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import misc.BackHistory;

public class State extends AppState {
    static final long serialVersionUID = 0;
    boolean showForumList = true;
    boolean showPostView;
    BackHistory postBackHistory = new BackHistory();
    final HashMap forums = new HashMap(127); // HashMap<String, ForumData>
    final ArrayList<String> forumNames = new ArrayList<String>(64);
    final ArrayList history = new ArrayList(256);/// ArrayList<HistoryEntry>
    ArrayList adultForumNames;
    /**
     * Null until getRecentAndForumNames first runs; addRecentForum relies on that call having
     * happened.
     */
    LinkedHashSet recentForumNames;     // LinkedHashSet<String>
    String currentForum;
    int postTextZoom;

    /**
     * User name; Base64 encoded.
     */
    private String userName;
    /**
     * Password; Base64 encoded.
     */
    private String password;

    String cookieName;
    String cookieValue;
    long cookieExpirationTime;
    boolean importedToDB;

    public boolean isCookieValid() {
        // An expiration time of 0 counts as invalid.
        return cookieExpirationTime > System.currentTimeMillis();
    }

    public String getUserName() {
        String str = null;
        if (userName != null) {
            try {
                // Decodes the stored Base64 text back to a UTF-8 string; the result is null when
                // no name is stored.
                str = new String(Base64.decode(userName, Base64.DEFAULT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppInfo.logError(e);
            }
        }
        return str;
    }

    public void setUserName(String userName_p) {
        if (userName_p == null)
            userName = null;
        else {
            // Surrounding spaces are dropped, and a blank name is stored as null.
            String trimmed = userName_p.trim();
            if (trimmed.length() == 0)
                userName = null;
            else
                userName = Base64.encodeToString(trimmed.getBytes(), Base64.DEFAULT);
        }
    }

    public String getPassword() {
        String str = null;
        if (password != null) {
            try {
                str = new String(Base64.decode(password, Base64.DEFAULT), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppInfo.logError(e);
            }
        }
        return str;
    }

    public void setPassword(String password_p) {
        if (password_p == null)
            password = null;
        else {
            // Unlike the user name, the password is not trimmed, so an empty string is kept.
            password = Base64.encodeToString(password_p.getBytes(), Base64.DEFAULT);
        }
    }

    public void setCurrentForum(String currentForum_p) {
        currentForum = currentForum_p;
        needsSave = true;
    }

    /**
     * Adds a new or existing ForumData to forum dictionary.
     */
    public ForumData getOrCreateForum(String name_p, String url) {
        ForumData forum = (ForumData) forums.get(name_p);
        if (forum == null) {
            forum = new ForumData(name_p);
            forums.put(name_p, forum);
            forumNames.add(name_p);
        }
        // The URL and needsSave are updated even when the forum already exists.
        forum.forumURL = url;
        needsSave = true;
        return forum;
    }

    public static boolean isZero(int value_p) {
        return value_p == 0;
    }

    public List getSections() {
        ArrayList sections = new ArrayList(8);
        // These labels match the two lists from getRecentAndForumNames, in the same order.
        sections.add("Recent");
        sections.add("Forums");
        return sections;
    }

    public List getRecentAndForumNames() {
        // Seeds the recent set with the front-page forum and, if one is set, the current forum.
        if (recentForumNames == null) {
            recentForumNames = new LinkedHashSet();
            recentForumNames.add(ForumRepository.getFrontPageForumName());
            if (currentForum != null)
                recentForumNames.add(getCurrentForumData().forumName);
        }
        ArrayList forum_names = new ArrayList(forumNames);
        // Example: names [a, b, c] with recent {front, b} give sections [[front, b], [a, c]].
        forum_names.removeAll(recentForumNames);
        AppInfo.logValue("Recent Count", recentForumNames.size());
        AppInfo.logValue("Recent", recentForumNames);
        AppInfo.logValue("forum_names.size()", forum_names.size());
        AppInfo.logValue("forum_names", forum_names);
        ArrayList sections = new ArrayList(8);
        sections.add(new ArrayList(recentForumNames));
        sections.add(forum_names);
        return sections;
    }

    public void addRecentForum(String forumName) {
        // Because this is a LinkedHashSet, re-adding a name keeps its first position.
        recentForumNames.add(forumName);
    }

    public ForumData getCurrentForumData() {
        return currentForum == null? null: getForumData(currentForum);
    }

    public ForumData getForumData(String forumName) {
        return (ForumData) forums.get(forumName);
    }

    public void addToHistory(PostData data) {
        int count = history.size();
        // Compares by reference, so only the same PostData object as the last entry is skipped; an
        // equal copy is still added.
        if (count > 0 && ((HistoryEntry) history.get(count-1)).postData == data)
            return;
        history.add(new HistoryEntry(data));
        needsSave = true;
    }

    public void removeFromHistory(HistoryEntry historyItem) {
        // HistoryEntry defines no equals, so only the same entry object is removed, and needsSave
        // is set only then.
        if (history.remove(historyItem)) needsSave = true;
    }
}
