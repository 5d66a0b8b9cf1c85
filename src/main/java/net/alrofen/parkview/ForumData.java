/*
 * Holds one forum's browsing state: its page list indexed by page number, a current-page cursor,
 * its URL, and in-flight fetch tasks keyed by an id. Pages are created on first access. The task
 * map is transient and is rebuilt empty after deserialization.
 */
package net.alrofen.parkview;

import android.os.AsyncTask;

import com.dorrevex.android.DocumentFetchTask;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parsed forum data.
 */
public class ForumData implements Serializable {
    static final long serialVersionUID = 0;
    final String forumName;
    final HashMap posts;
    final ArrayList pages;  // ArrayList<ForumPageData>
    String forumURL;
    int currentPage;
    transient HashMap<Integer, DocumentFetchTask> tasks;

    public ForumData(String forumName) {
        this.forumName = forumName;
        this.posts = new HashMap(511);
        this.pages = new ArrayList(16);
        initTasks();
    }

    public boolean goToPreviousPage() {
        // The cursor never goes below 0; goToNextPage has no upper bound because getPageData grows
        // the list on demand.
        boolean has_previous = currentPage > 0;
        if (has_previous)
            --currentPage;
        return has_previous;
    }

    public void goToNextPage() {
        ++currentPage;
    }

    public ForumPageData getCurrentPageData() {
        return getPageData(currentPage);
    }

    public ForumPageData getPageData(int pageNumber) {
        // Pads with nulls up to pageNumber; e.g. with 2 pages, asking for page 4 adds slots 2 to 4
        // and fills only 4, leaving 2 and 3 null until they are requested.
        for (int count = pages.size(); count <= pageNumber; ++count)
            pages.add(null);
        ForumPageData pageData = (ForumPageData) pages.get(pageNumber);
        if (pageData == null) {
            pageData = new ForumPageData(forumName, pageNumber);
            pages.set(pageNumber, pageData);
        }
        return pageData;
    }

    public void putTask(int taskId, DocumentFetchTask task) {
        tasks.put(taskId, task);
    }

    /**
     * Matches by identity and removes the first id found; a task not in the map is ignored.
     */
    public void removeTask(AsyncTask task) {
        int taskId = -1;
        for (Integer id : tasks.keySet()) {
            if (tasks.get(id) == task) {
                taskId = id;
                break;
            }
        }
        if (taskId != -1)
            tasks.remove(taskId);
    }

    public DocumentFetchTask getTask(int taskId) {
        return tasks.get(taskId);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Without this, tasks would be null after reading and putTask would fail.
        in.defaultReadObject();
        initTasks();
    }

    private void initTasks() {
        tasks = new HashMap<Integer, DocumentFetchTask>(31);
    }

    @Override
    public String toString() {
        StringBuilder w = new StringBuilder();
        w.append("<ForumData: ").append(forumName);
        w.append(", page: ").append(currentPage);
        w.append(", at: [").append(forumURL);
        w.append("], pages: ").append(pages);
        w.append(">");
        return w.toString();
    }
}
