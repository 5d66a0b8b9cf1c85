package net.alrofen.parkview;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.DocumentFetchTask;
import com.dorrevex.android.HttpConnectionTask;
import com.dorrevex.android.TaskCallbackChain;
import com.dorrevex.android.app.ProfileLoader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import misc.TextConstants;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

public class ForumRepository {

	/**
	 * Nested settings: each top-level key such as "general", "login" or a forum name maps to its
	 * own Map of option values, and getPattern writes compiled Patterns back into these maps.
	 */
	static Map forumSettings;
	static File collectionFile;
	static File mappingsFile;
	
	/**
	 * Shared application state set by init; the load, parse and render methods dereference it
	 * without null checks, so init has to be called before any of them.
	 */
	static State state;
	/**
	 * Set by putCacheFileInfo and checked by saveMappings, so the mappings file is written only
	 * after at least one put.
	 */
	static boolean mappingsDirty;
	/**
	 * Cache URL to CacheFileInfo; replaced wholesale by loadMappings when the file is read, so
	 * callers should go through the accessors rather than hold a reference to it.
	 */
	static HashMap imageMappings = new HashMap(127);
	/**
	 * Held by the load, by readers and by changes; the save holds only mappingLock, so lookups are
	 * not blocked while the map is written to disk.
	 */
	private static final Object cacheLock = new Object();
	private static final Object mappingLock = new Object();
	
	/**
	 * Shared parser callbacks handed to startLoader for forum listing pages, post pages and
	 * adult-section pages; comment pages instead get a fresh PostCommentsCallback for each load.
	 */
	static final ForumPageCallback forumPageParser = new ForumPageCallback();
	static final PostPageCallback postParser = new PostPageCallback();
	static final ThreadPageCallback adultPageParser = new ThreadPageCallback();
	
	static final int postPrefixLength = "post://".length();
	static final int contentPrefixLength = "content://".length();
	static final int commentsPrefixLength = "comments://".length();
	static final int showCommentsPrefixLength = "show-comments://".length();
	
	/**
	 * Reads only the named section, with no fallback to the defaults, and yields null when either
	 * the section or the option is missing.
	 */
	static Object getRawSetting(String settings_name, String option_name) {
		Map settings = (Map) forumSettings.get(settings_name);
		return settings == null ? null : settings.get(option_name);
	}
	
	static String getString(String settings_name, String option_name) {
		return (String) getRawSetting(settings_name, option_name);
	}
	
	/**
	 * Looks in the named section first and then in default-forum-description, so a forum only has
	 * to list the options it overrides.
	 */
	static Object getSetting(String settings_name, String option_name) {
		Map settings = (Map) forumSettings.get(settings_name);
		Map default_settings = (Map) forumSettings.get("default-forum-description");
		Object obj = settings == null ? null : settings.get(option_name);
		if (obj == null) obj = default_settings.get(option_name);
		return obj;
	}
	
	static int getInt(String settings_name, String option_name) {
		// The cast unboxes the Integer, so the option must hold an Integer in the forum's section
		// or in the defaults.
		return (Integer) getSetting(settings_name, option_name);
	}
	
	static String getStringSetting(String settings_name, String option_name) {
		return (String) getSetting(settings_name, option_name);
	}
	
	/**
	 * Gets a regex with the same forum-then-default lookup, compiling a string value the first
	 * time it is asked for.
	 */
	static Pattern getPattern(String settings_name, String option_name) {
		Map settings = (Map) forumSettings.get(settings_name);
		Map default_settings = (Map) forumSettings.get("default-forum-description");

		Object obj = null;
		if (settings != null) obj = settings.get(option_name);
		if (obj != null) {
			// First look in site specific settings, then fall back to the default.
			default_settings = settings;
		} else {
			obj = default_settings.get(option_name);
		}

		// The compiled Pattern replaces the string in whichever map supplied it, so later calls
		// return it without compiling again; a pattern taken from the defaults is then shared by
		// every forum without its own value.
		if (!(obj instanceof Pattern)) {
			// COMMENTS makes the regex ignore whitespace and treat # as the start of a comment, so
			// literal spaces in these setting strings must be escaped; DOTALL lets . match line
			// breaks.
			obj = Pattern.compile((String) obj, Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.DOTALL);
			default_settings.put(option_name, obj);
		}
		return (Pattern) obj;
	}
	
	public static String getUserAgent() {
		return getString("general", "user-agent");
	}
	
	public static String getFrontPageForumName() {
		return getString("front-page-forum", "name");
	}
	
	/**
	 * A null name is never excluded; otherwise the name must be an exact element of the
	 * excluded-forums list.
	 */
	public static boolean isExcludedForum(String forum_name) {
		return forum_name != null && ((List)getSetting("general", "excluded-forums")).contains(forum_name);
	}
	
	/**
	 * Prepares the repository for use: stores the State, removes excluded forums, sets the cache
	 * file paths, starts the background mapping load and refreshes the login cookie if it is close
	 * to expiring.
	 */
	public static void init(Context context, State state) {
		// Load the server settings profile.		
		ProfileLoader.loadProfile(new ServerConfig());	
		
		ForumRepository.state = state;
		
		// An excluded forum saved as current is swapped for the front-page forum, so the app never
		// opens on a hidden forum.
		if (isExcludedForum(ForumRepository.state.currentForum)) ForumRepository.state.currentForum = getFrontPageForumName();
		// Walks from the end so that remove(i) shifts only entries already checked; names are
		// trimmed only for the test and log, not in the list itself.
		for (int i = ForumRepository.state.forumNames.size() - 1; i >= 0; --i) {
			String forum_name = ForumRepository.state.forumNames.get(i).trim();
			AppInfo.log("forum_name: ", forum_name);
			if (isExcludedForum(forum_name)) {
				ForumRepository.state.forumNames.remove(i);
				AppInfo.log("Removed forum: ", forum_name);
			}
		}

		// Both files live in the app's files directory and are set before the background load
		// starts.
		collectionFile = new File(AppInfo.filesDirectory, "collection");
		mappingsFile = new File(AppInfo.filesDirectory, "mappings");
		// Runs on the thread-pool executor, so init returns without waiting for the mappings file
		// to be read.
		loadMappingsAsync();
		logDebug("cookie: ", state.cookieName);
		logDebug("cookie expiration: ", AppInfo.formatTimestamp(state.cookieExpirationTime));
		refreshCookieIfNeeded();
	}

	static void loadMappingsAsync() {
		BackgroundLoader loader = new BackgroundLoader();
		loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Replaces the in-memory map with the one saved in the mappings file while holding cacheLock,
	 * so no lookup or change sees a half-loaded map.
	 */
	static void loadMappings() {
		synchronized (cacheLock) {
			if (mappingsFile.isFile()) {
				try {
					// If reading or casting fails, the exception is logged and the previous map
					// stays in place.
					imageMappings = (HashMap) AppInfo.readObject(mappingsFile);
					logDebug("imageMappings: ", imageMappings);

					// The iterator's remove drops entries while walking the key set; calling the
					// map's own remove here would throw ConcurrentModificationException.
					for (Iterator<String> iter = imageMappings.keySet().iterator(); iter.hasNext(); ) {
						String cache_url = iter.next();
						CacheFileInfo cache_file_info = (CacheFileInfo) imageMappings.get(cache_url);
						// An entry whose fileName is null is dropped, so every kept entry names a
						// file.
						if (cache_file_info.fileName == null) {
							logDebug("Removing from cache: ", cache_url, " -> ", cache_file_info);
							iter.remove();
						}
					}
				} catch (Exception ex) {
					AppInfo.logError(ex);
				}
			}
		}
	}

	/**
	 * Writes the whole map with AppInfo.writeObject, but only when a put has happened; a write
	 * failure is logged and not rethrown.
	 */
	static void saveMappings() {
		if (mappingsDirty) {
			logDebug("imageMappings: ", imageMappings);
			// Using a new mappingLock so that readers can read while we are writing.
			synchronized (mappingLock) {
				try {
					AppInfo.writeObject(imageMappings, mappingsFile);
				} catch (IOException ex) {
					AppInfo.logError(ex);
				}
			}
		}
	}

	/**
	 * Returns null when the URL has no entry.
	 */
	public static CacheFileInfo getCacheFileInfo(String cacheUrl) {
		synchronized (cacheLock) {
			return (CacheFileInfo) imageMappings.get(cacheUrl);
		}
	}

	// A change takes cacheLock, which readers and the load hold, and mappingLock, which a save holds.
	public static void putCacheFileInfo(String cacheUrl, CacheFileInfo cacheFileInfo) {
		synchronized (cacheLock) {
			synchronized (mappingLock) {
				imageMappings.put(cacheUrl, cacheFileInfo);
			}
		}
		// Set after both locks are released; removeCacheFileInfo does not touch this flag.
		mappingsDirty = true;
	}

	public static void removeCacheFileInfo(String cacheUrl) {
		synchronized (cacheLock) {
			synchronized (mappingLock) {
				imageMappings.remove(cacheUrl);
			}
		}
	}
	
	/**
	 * Looks the post up by ID in the forum's post map, which is shared by every page of that
	 * forum.
	 */
	public static PostData getPost(String forum_name, String post_id) {
		return (PostData) state.getForumData(forum_name).posts.get(post_id);
	}

	/**
	 * Page indexes start at 0, so any page after the first has a previous one.
	 */
	public static boolean hasPreviousPage() {
		ForumData forum_data = state.getCurrentForumData();
		return forum_data != null && forum_data.currentPage > 0;
	}
	
	public static void goToPreviousPage() {
		ForumData forum_data = state.getCurrentForumData();
		// needsSave takes whatever ForumData.goToPreviousPage returns, so a move that changes
		// nothing need not trigger a save.
		if (forum_data != null) state.needsSave = forum_data.goToPreviousPage();
	}
	
	public static boolean hasNextPage() {
		ForumData forum_data = state.getCurrentForumData();
		// max-page counts pages, so the last index is max-page - 1; with max-page 5, indexes 0 to
		// 3 have a next page and index 4 does not.
		return forum_data != null && forum_data.currentPage < getInt(forum_data.forumName, "max-page") - 1;
	}
	
	/**
	 * Uses the current forum data without a null check and always marks the state for saving.
	 */
	public static void goToNextPage() {
		ForumData forum_data = state.getCurrentForumData();
		forum_data.goToNextPage();
		state.needsSave = true;
	}
	
	public static boolean isFrontPagePost(PostData post_data) {
		return isFrontPageForum(post_data.forumName);
	}
	
	public static boolean isFrontPageForum(String forum_name) {
		return forum_name.equals(getFrontPageForumName());
	}

	/**
	 * Makes the front-page forum current and loads its page 0, which uses the configured URL as it
	 * is, with no page formatting.
	 */
	public static DocumentFetchTask loadFrontPage(TaskCallbackChain callbacks) {
		String forum_name = getFrontPageForumName();
		state.setCurrentForum(forum_name);
		return loadForumPage(forum_name, getString("front-page-forum", "URL"), 0, callbacks);
	}

	/**
	 * userData is null, so the adult page is fetched without the login cookie.
	 */
	public static DocumentFetchTask loadAdultSection(TaskCallbackChain callbacks) {
		return startLoader(getString("adult-section", "URL"), null, adultPageParser, callbacks);
	}

	public static DocumentFetchTask loadCurrentPage(TaskCallbackChain callbacks) {
		ForumData forum_data = state.getCurrentForumData();
		return loadForumPage(forum_data.forumName, forum_data.forumURL, forum_data.currentPage, callbacks);
	}

	/**
	 * Prefetches up to two earlier pages, nearest first, skipping any whose data has not expired;
	 * from page 5 it checks 4 and 3, from page 1 only 0, and from page 0 nothing.
	 */
	public static void loadPreviousPages(TaskCallbackChain callbacks) {
		ForumData forum_data = state.getCurrentForumData();
		int page_count = 2;
		for (int page_index = forum_data.currentPage -  1; page_count > 0 && page_index >= 0; --page_index, --page_count) {
			ForumPageData page_data = forum_data.getPageData(page_index);
			if (page_data.isExpired()) {
				loadForumPage(forum_data.forumName, forum_data.forumURL, page_index, callbacks);
			}
		}
	}

	public static void loadNextPages(TaskCallbackChain callbacks) {
		ForumData forum_data = state.getCurrentForumData();
		int page_count = 2;
		// Checks the two pages after the current one, so from page 5 it checks 6 and 7; only pages
		// whose data has expired are loaded.
		for (int page_index = forum_data.currentPage +  1; page_count > 0; --page_count, ++page_index) {
			ForumPageData page_data = forum_data.getPageData(page_index);
			if (page_data.isExpired()) {
				loadForumPage(forum_data.forumName, forum_data.forumURL, page_index, callbacks);
			}
		}
	}

	/**
	 * Starts, or reuses, the fetch for one page of a forum and returns its task.
	 */
	private static DocumentFetchTask loadForumPage(String forum_name, String forum_url, int page_index,
			TaskCallbackChain callbacks) {
		// The forum is created on first use, so a front-page load works before any forum list has
		// been collected.
		ForumData forum_data = state.getForumData(forum_name);
		if (forum_data == null) {
			forum_data = state.getOrCreateForum(forum_name, forum_url);
		}
		
		// An existing task stored for this page is returned as is, so repeated requests for the
		// same page share one fetch.
		DocumentFetchTask task = forum_data.getTask(page_index);
		if (task == null) {
			ForumPageData page_data = forum_data.getPageData(page_index);
			// Page 0 uses the forum URL directly; later pages format it with URL-format-string,
			// passing the base URL and the one-based page number.
			if (page_index > 0) {
				String format_string = getStringSetting(forum_name, "URL-format-string");
				// Index 10 and above is page 11 and above; a forum may give URL-format-string11
				// for those, and without it the normal format string is kept.
				if (page_index >= 10) {
					String format_string11 = getStringSetting(forum_name, "URL-format-string11");
					logDebug("format_string11: ", format_string11);
					if (format_string11 != null) format_string = format_string11;
				}
			    // For example, page index 3 formats the base URL with page number 4.
			    forum_url = String.format(format_string, forum_url, page_index + 1);
			}
			task = startLoader(forum_url, page_data, forumPageParser, callbacks);
			forum_data.putTask(page_index, task);
		}
		return task;
	}
	
	/**
	 * Fetches one post page and returns the task, or null when the post URL cannot be resolved.
	 */
	public static DocumentFetchTask loadPost(PostData post_data, TaskCallbackChain callbacks) {
		// For a gated forum the cookie is refreshed first if it is near expiry, so startLoader can
		// attach the current cookie.
		if (isGatedForum(post_data)) {
			refreshCookieIfNeeded();
		}

		DocumentFetchTask task = null;
		ForumData forum_data = state.getForumData(post_data.forumName);
		logDebug("forumURL: ", forum_data.forumURL);
		logDebug("URL: ", post_data.URL);
		try {	
			// The relative post link is resolved against the forum URL and stored back, so later
			// reloads and the iframe fix in fixElementUrls work with an absolute URL.
			post_data.URL = AppInfo.resolveUrl(forum_data.forumURL, post_data.URL);
			logDebug("URL: ", post_data.URL);
			task = startLoader(post_data.URL, post_data, postParser, callbacks);
		} catch (MalformedURLException ex) {
			AppInfo.logError("Error downloading post: ", ex);
		}
		return task;
	}

	/**
	 * Builds and starts one background page fetch: 7000 ms timeout, 1000 ms retry delay and the
	 * configured user agent, run on the thread-pool executor so several pages can load at once.
	 */
	private static DocumentFetchTask startLoader(String URL, Object userData,
			TaskCallbackChain parser, TaskCallbackChain callbacks) {
		DocumentFetchTask task = new DocumentFetchTask(parser, callbacks);
		task.setUserData(userData);
		task.setTimeout(7000);
		task.setUserAgent(getUserAgent());
		// Only PostData loads in gated forums carry the cookie; this covers post pages and comment
		// pages, but not forum listing pages.
		if ((userData instanceof PostData) && isGatedForum((PostData) userData))
			task.setCookie(state.cookieName, state.cookieValue);

		task.tag = "Jsoup Document Loader";
		task.setRetryDelay(1000);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, URL);
		return task;
	}

	/**
	 * Registers each front-page link whose text names a forum not on the excluded list, using the
	 * link text as the name and its href as the forum URL, unchanged.
	 */
	static void collectFrontPageForums(Document doc) {
		Elements link_elements = doc.select(getString("front-page-forum", "forum-link-selector"));
		if (!link_elements.isEmpty()) {
			for (Element link_element: link_elements) {
				String forum_name = link_element.text();
				if (!isExcludedForum(forum_name)) {
					state.getOrCreateForum(forum_name, link_element.attr("href"));
				}
			}
		}
	}

	/**
	 * Registers adult-section forums, taking the name from group 1 of forum-name-regex applied to
	 * the link text and resolving each href against the adult-section URL.
	 */
	static void collectAdultForums(Document doc) {
		Elements link_elements = doc.select(getString("adult-section", "forum-link-selector"));
		if (!link_elements.isEmpty()) {
			try {
				Pattern regex = getPattern("adult-section", "forum-name-regex");
				URL base_url = new URL(getString("adult-section", "URL"));
				for (Element link_element: link_elements) {
					logDebug("link.text(): ", link_element.text());
					// Links whose text does not match the regex are skipped; a malformed base or
					// link URL ends the whole loop, and forums already added stay registered.
					Matcher match = regex.matcher(link_element.text());
					if (match.find()) {
						String forum_name = match.group(1);
						logDebug("forum_name: ", forum_name);
						if (!isExcludedForum(forum_name)) {
							state.getOrCreateForum(forum_name, new URL(base_url, link_element.attr("href")).toString());
						}
					}
				}
				logDebug(state.forums);
			} catch (MalformedURLException ex) {
				AppInfo.logError(ex);
			}
		}
	}

	/**
	 * Rebuilds a listing page's post list from the elements matched by the forum's post-selector.
	 */
	static void parsePosts(Document doc, ForumData forum_data, ForumPageData page_data) {
		Elements post_elements = doc.select(getStringSetting(page_data.forumName, "post-selector"));
		logDebug("post_elements: ", post_elements);

		// When nothing matches, the page keeps its old posts and its old timestamp, so a failed or
		// changed page does not wipe what was shown.
		if (!post_elements.isEmpty()) {
			page_data.posts.clear();
			for (Element post_element: post_elements) {
				PostData post_data = parsePost(post_element, forum_data, "post-link-selector");
				if (post_data != null) page_data.posts.add(post_data);
			}
			// The timestamp is set after the posts are parsed.
			page_data.timestamp = System.currentTimeMillis();
			logDebug("page_data: ", page_data);
		}
	}

	/**
	 * Builds a post from the first link matched by the given selector inside a post element, and
	 * returns null when there is no link or no post ID can be taken from its href.
	 */
	static PostData parsePost(Element post_element, ForumData forum_data, String selector) {
		PostData post_data = null;
		Elements a_elements = post_element.select(getStringSetting(forum_data.forumName, selector));
		if (a_elements.size() != 0) {
			Element a_element = a_elements.get(0);
			String relative_url = a_element.attr("href");
			String post_id = extractPostId(forum_data.forumName, relative_url);
			if (post_id != null) {
				// Posts are shared per forum by ID, so the same post seen again on another page or
				// reload is updated in place rather than duplicated.
				post_data = getOrCreatePost(post_id, forum_data, relative_url);
				parsePostTitle(post_data, a_element);
				post_data.submitter = parseSubmitter(forum_data.forumName, post_element);
				post_data.setTimestamp(parsePostDate(forum_data.forumName, post_element));
			}
		}
		return post_data;
	}

	/**
	 * Returns group 1 of the forum's post-id-regex on the first match in the link, or null when it
	 * does not match.
	 */
	static String extractPostId(String forum_name, String relative_url) {
		Matcher matcher = getPattern(forum_name, "post-id-regex").matcher(relative_url);
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * relative_url is used only when a new post is created; an existing post keeps its stored URL.
	 */
	static PostData getOrCreatePost(String post_id, ForumData forum_data, String relative_url) {
		PostData post_data = (PostData) forum_data.posts.get(post_id);
		if (post_data == null) {
			post_data = new PostData(forum_data.forumName, post_id, relative_url);
			forum_data.posts.put(post_id, post_data);
		}
		return post_data;
	}

	/**
	 * Prefers the text of the first element matched by post-submitter-selector; otherwise applies
	 * post-submitter-regex to the element's own text, excluding child elements, and returns group
	 * 1, or null if neither yields a name.
	 */
	static String parseSubmitter(String forum_name, Element post_element) {
		String submitter = null;
		Elements author_elements = post_element.select(getStringSetting(forum_name, "post-submitter-selector"));
		if (!author_elements.isEmpty()) {
			Element author_element = author_elements.get(0);
			submitter = author_element.text();
		} else {
			String string = post_element.ownText();
			Matcher matcher = getPattern(forum_name, "post-submitter-regex").matcher(string);
			if (matcher.find()) submitter = matcher.group(1);
		}
		return submitter;
	}
	
	/**
	 * Returns 0 when the forum's post-date-selector finds nothing; otherwise parses the first
	 * match's text with the forum's post-date-format.
	 */
	static long parsePostDate(String forum_name, Element post_element) {
		long timestamp = 0;
		Elements date_elements = post_element.select(getStringSetting(forum_name, "post-date-selector"));
		if (!date_elements.isEmpty()) {
			Element date_element = date_elements.get(0);
			Date date = AppInfo.parseDate(date_element.text(), getStringSetting(forum_name, "post-date-format"));
			timestamp = date.getTime();
		}
		return timestamp;
	}
	
	/**
	 * post-empty-regex decides whether a post is marked empty; when it matches, the title is only
	 * the text before the match.
	 */
	static void parsePostTitle(PostData post_data, Element a_element) {
		String raw_title = a_element.ownText();
		Pattern regex = getPattern(post_data.forumName, "post-empty-regex");
		Matcher match = regex.matcher(raw_title);
		post_data.empty = match.find();
		// For example, if the match starts at index 5 of the raw title, the title becomes its
		// first five characters.
		post_data.title = post_data.empty ? raw_title.substring(0, match.start()) : raw_title;
	}
	
	// This is for parsing top level reply posts, so that we can get their urls and create the post data objects.
	static void parseReplyPosts(Elements post_elements, PostData post_data) {
		// Nothing is changed when the list is empty, so replyPosts keeps its earlier value in that
		// case.
		int post_count = post_elements.size();
		if (post_count != 0) {
			ForumData forum_data = state.getForumData(post_data.forumName);
			ArrayList<PostData> reply_posts = new ArrayList<PostData>(post_count);
			Element last_element = null;
			for (Element post_element: post_elements) {
				if (isDescendantOf(post_element, last_element)) continue; // Watch out for nested reply divs.

				PostData reply_post_data = parsePost(post_element, forum_data, "reply-post-link-selector");
				logDebug("reply_post_data: ", reply_post_data);
				if (reply_post_data != null) reply_posts.add(reply_post_data);
				
				// Now parse nested posts, only if there is a selector for them and a reply to hold them.
				String nested_post_selector = getStringSetting(post_data.forumName, "reply-post-selector");
				// Nested replies hang off the reply just parsed, building a tree as deep as the
				// markup.
				if (reply_post_data != null && nested_post_selector != null) {
					parseReplyPosts(post_element.select(nested_post_selector), reply_post_data);
				}
				// Remembered so that the next element inside this one is skipped, because the
				// nested parse above has already handled it.
				last_element = post_element;
			}
			post_data.replyPosts = reply_posts;
			logDebug("reply_posts: ", reply_posts);
		}
	}
	
	/**
	 * True only when ancestor is a strict ancestor of node; a null ancestor or the node itself
	 * gives false.
	 */
	private static boolean isDescendantOf(Node node, Node ancestor) {
		if (ancestor == null || node == ancestor) return false;

		for (; node != null; node = node.parent()) {
			if (node == ancestor) return true;
		}
		
		return false;
	}

	/**
	 * Fills a post from its own page: the reply tree if the forum has a root selector, the content
	 * date, then the body HTML and image list from the first matching content element, and returns
	 * whether content was found.
	 */
	static boolean parsePostContent(Document doc, PostData post_data) {
		Elements reply_post_elements;
		String reply_post_root_selector = getStringSetting(post_data.forumName, "reply-post-root-selector");
		if (reply_post_root_selector != null) {
			reply_post_elements = doc.select(reply_post_root_selector);
			parseReplyPosts(reply_post_elements, post_data);
		}
		
		parsePostContentDate(doc, post_data);

		// Only the first content element is used; the loop ends with break.
		boolean done = false;
		Elements content_elements = doc.select(getStringSetting(post_data.forumName, "post-content-selector"));
		for (Element content_element: content_elements) {
			logDebug("content.outerHtml(): ", content_element.outerHtml());
			// Whether the top level element is p or img, we stuff it in a body element.
			Element body_element = new Element("body");
			// Adding the element to a body element before the fix lets fixElementUrls replace or
			// unwrap the top element itself, since those jsoup calls need a parent, and html() on
			// body gives the fixed content without a wrapper.
			body_element.appendChild(content_element);
			fixElementUrls(content_element, post_data.URL);
			post_data.postContent = body_element.html();
			logDebug("post_data.postContent: ", post_data.postContent);

			ArrayList<String> image_urls = new ArrayList<String>(128);
			collectImageUrls(body_element, image_urls);
			// imageURLs is replaced only when at least one image was found.
			if (image_urls.size() > 0) post_data.imageURLs = image_urls;
			logDebug("post_data.imageURLs: ", post_data.imageURLs);
			done = true;
			break;
		}
		return done;
	}
	
	/**
	 * Replaces the post's timestamp with the date on the post page when the selector matches and
	 * group 1 of post-content-date-regex parses with post-content-date-format.
	 */
	static void parsePostContentDate(Document doc, PostData post_data) {
		Elements date_elements = doc.select(getStringSetting(post_data.forumName, "post-content-date-selector"));
		if (!date_elements.isEmpty()) {
			Element date_element = date_elements.get(0);
			
			String post_content_date_text = date_element.text();
			logDebug("post_content_date_text: ", post_content_date_text);
			Pattern regex = getPattern(post_data.forumName, "post-content-date-regex");
			logDebug("regex: ", regex);
			Matcher match = regex.matcher(post_content_date_text);
			if (match.find()) {
				String timestamp_string = match.group(1);
				logDebug("timestamp_string: ", timestamp_string);
				Date timestamp = AppInfo.parseDate(timestamp_string, getStringSetting(post_data.forumName, "post-content-date-format"));
				logDebug("timestamp: ", AppInfo.formatDate(timestamp));
				post_data.setTimestamp(timestamp.getTime());
			}
		}
	}

	/**
	 * Rewrites post content in place: each img keeps only its src, br and most font tags are kept,
	 * iframe and embed get an absolute src, p and pre are rebuilt, and any other tag is unwrapped
	 * so its children stay.
	 */
	static void fixElementUrls(Element element, String post_url) {
		String elem_tag = element.tagName();
		if ("img".equalsIgnoreCase(elem_tag)) {
			String src = element.attr("src");
			// A fresh img with only src replaces the original, dropping every other attribute.
			Element new_elem = new Element("img");
			new_elem.attr("src", src);
			element.replaceWith(new_elem);
		} else {
		    // Children are visited from last to first because the recursive call may replace,
		    // remove or unwrap the child, which changes the indexes of the children after it.
		    for (int i = element.childNodeSize() - 1; i >= 0; --i) {
		      Node child_node = element.childNode(i);
		      if (child_node instanceof Element) {
		        Element child = (Element) child_node;
		        fixElementUrls(child, post_url);
		      }
		    }
		    if ("p".equalsIgnoreCase(elem_tag)) {
		    	// A p not holding exactly one img is moved inside a fresh bare p; the old p is
		    	// then unwrapped by the last branch below, so its children end up in a p without
		    	// attributes, while a p holding just one img is unwrapped, leaving the bare img.
		    	if (!(element.childNodeSize() == 1 && isTag(element.childNode(0), "img"))) {
					Element new_elem = new Element("p");
					element.replaceWith(new_elem);
					new_elem.appendChild(element);
		    	}
		    } else if ("pre".equalsIgnoreCase(elem_tag)) {
		    	String html = element.html();
		    	// Each br becomes a line break, runs of two or more become <p>, and every
		    	// remaining CR and LF is removed; the pre itself is then unwrapped below, so its
		    	// text flows with the rest.
		    	html = AppInfo.replaceText(html, "<br>", "\r\n").replaceAll("(\r\n){2,}", "<p>");
		    	html = AppInfo.replaceText(AppInfo.replaceText(
		    			AppInfo.replaceText(html, "\r\n", ""), "\r",  ""), "\n", "");
		    	element.html(html);
		    }
		    // A font element is removed when its inner HTML is exactly one of the three listed
		    // names; any other font element is kept unchanged.
		    if ("font".equalsIgnoreCase(elem_tag)) {
		    	String text = element.html();
		    	if ("6park.com".equals(text) || "6parker.com".equals(text) || "cool18.com".equals(text)) {
		    		element.remove();
		    	}
		    } else if ("br".equalsIgnoreCase(elem_tag)) {
		    	// Always keep this tag.
		    } else if ("embed".equalsIgnoreCase(elem_tag) || "iframe".equalsIgnoreCase(elem_tag)) {
		    	String src = element.attr("src");
		    	logDebug("iframe url: ", src, ", post_url: ", post_url);
		    	if (src != null && src.startsWith("//")) {
		    		src = post_url.substring(0, post_url.indexOf("//")) + src;
		    		element.attr("src", src);
		    	}
		    	logDebug("iframe url: ", element.attr("src"));
		    } else {
		    	// None of the above means we need to remove the element and rescue the inner content.
		    	element.unwrap();
		    }
		}
	}
	
	/**
	 * Compares tag names without regard to case, and is false for text and other non-element
	 * nodes.
	 */
	static boolean isTag(Node node, String tag) {
		return (node instanceof Element) && (((Element) node).tagName().equalsIgnoreCase(tag));
	}

	/**
	 * Adds each img src in document order, depth first, and does not look inside an img.
	 */
	static void collectImageUrls(Element element, ArrayList<String> image_urls) {
		String elem_tag = element.tagName();
		if ("img".equalsIgnoreCase(elem_tag)) {
			image_urls.add(element.attr("src"));
		} else {
		    Elements children = element.children();
		    for (Element child: children) {
		    	collectImageUrls(child, image_urls);
		    }
		}
	}
	
	/**
	 * Builds the full HTML page for one post: header, encoded title, content, then either the
	 * comments section for front-page posts or the reply tree for the others.
	 */
	public static String buildPostHtml(PostData post_data) {
		StringBuilder sb = new StringBuilder(4096);
		sb.append("<body>");
		appendPostHeader(sb, TextConstants.NEWLINE, post_data);
		sb.append('\n').append("<p class=post-title>").append(encodeText(post_data.title)).append("</p>");
		sb.append('\n').append(post_data.postContent);
		sb.append('\n').append("<hr>");
		
		// Front-page posts use comments loaded by loadCommentsPage instead of reply posts, and
		// both parts start collapsed, with show_comments false.
		if (isFrontPagePost(post_data)) {
			sb.append(buildCommentsStatusHtml(post_data, false));
			sb.append(buildCommentsHtml(post_data, false));
		} else {
			sb.append('\n').append("<div>");
			sb.append('\n').append("<p class=reply-section-title>")
				.append(post_data.replyPosts == null ? "No Reply Posts" : "Reply Posts")
				.append("</p>");
			if (post_data.replyPosts != null) appendReplies(sb, TextConstants.NEWLINE, post_data);
			sb.append('\n').append("</div>");
		}
		sb.append('\n').append("</body>");
		String post_html = sb.toString();
		logDebug("post_html: ", post_html);
		return post_html;
	}
	
	/**
	 * Writes replies as nested ul/li lists, one tab deeper per level; a reply marked empty shows
	 * only its title as text, while others link to their post URL and add a collapsed content
	 * block.
	 */
	static void appendReplies(StringBuilder sb, String indent, PostData post_data) {
		if (post_data.replyPosts == null) return;
		String indent1 = indent + TextConstants.TAB;
		String indent2 = indent1 + TextConstants.TAB;
		String indent3 = indent2 + TextConstants.TAB;
		String indent4 = indent3 + TextConstants.TAB;
		sb.append(indent).append("<ul>");
		for (PostData reply_post_data: post_data.replyPosts) {
			sb.append(indent1).append("<li>");
			appendPostHeader(sb, indent2, reply_post_data);
			appendTag(sb, indent2, "div", "class", "comment");
			if (reply_post_data.empty) {
				appendTag(sb, indent3, "span", "class", "reply-post-title", null, encodeText(reply_post_data.title));
			} else {
				appendTag(sb, indent3, "a", "class", "reply-post-title", "href", encodeText(getPostUrl(reply_post_data)), null, encodeText(reply_post_data.title));
				sb.append(renderPostContentBlock(indent3, reply_post_data, false));
			}
			sb.append(indent2).append("</div>");
			appendReplies(sb, indent2, reply_post_data);
			sb.append(indent1).append("</li>");
		}
		sb.append(indent).append("</ul>");
	}
	
	/**
	 * Public entry for the content block at top level, starting from a plain newline indent.
	 */
	public static String renderPostContent(PostData post_data, boolean full) {
		return renderPostContentBlock(TextConstants.NEWLINE, post_data, full);
	}
	
	/**
	 * Builds the block used to open a reply's content in place: a loading image when full content
	 * is wanted but not yet loaded, a link wrapping the content when it is there, or a link
	 * wrapping a load button when not full.
	 */
	static String renderPostContentBlock(String indent, PostData post_data, boolean full) {
		StringBuilder sb = new StringBuilder(512);
		// Each form carries the id postId + "_content", so the page can find and replace the block
		// once content arrives.
		if (full && post_data.postContent == null) {
			appendTag(sb, indent, "input type='image' class='load-content'", "id", getContentElementId(post_data),
				"src", "loading.gif");
		} else {
			String indent1 = indent + TextConstants.TAB;
			appendTag(sb, indent, "a class='reply-post-content'", "id", getContentElementId(post_data), "href", getContentUrl(post_data));
			if (full) {
				appendTag(sb, indent1, "span", null, post_data.postContent);
			} else {
				appendTag(sb, indent1, "input type='image' class='load-content'", "src", "load.gif");
			}
			sb.append(indent).append("</a>");
		}
		logDebug(sb);
		return sb.toString();
	}

	/**
	 * Forum names are URI-encoded, so a slash in a name cannot be mistaken for the separator
	 * before the post ID.
	 */
	static String getPostUrl(PostData post_data) {
		return "post://" + Uri.encode(post_data.forumName) +
				TextConstants.SLASH + post_data.postId;
	}
	
	static String getContentUrl(PostData post_data) {
		return "content://" + Uri.encode(post_data.forumName) +
				TextConstants.SLASH + post_data.postId;
	}

	// The forum name is encoded in the url so that posts of any forum can be looked up.
	public static PostData getPostFromPostUrl(String url) {
		int slash_index = url.indexOf('/', postPrefixLength);
		String forum_name = Uri.decode(url.substring(postPrefixLength, slash_index));
		String post_id = url.substring(slash_index + 1);
		logDebug("slash_index: ", slash_index, ", forum_name: ", forum_name, ", post_id: ", post_id);
		return getPost(forum_name, post_id);
	}
	
	public static PostData getPostFromContentUrl(String url) {
		int slash_index = url.indexOf('/', contentPrefixLength);
		String forum_name = Uri.decode(url.substring(contentPrefixLength, slash_index));
		String post_id = url.substring(slash_index + 1);
		logDebug("slash_index: ", slash_index, ", forum_name: ", forum_name, ", post_id: ", post_id);
		return getPost(forum_name, post_id);
	}

	// Args are attribute name/value pairs; a null arg ends the start tag and the rest becomes inner content.
	static void appendTag(StringBuilder sb, String indent, String tag, String... args) {
		if (indent != null) sb.append(indent);
		sb.append("<").append(tag);
		boolean include_close_tag = false;
		String second_arg = null;
		// Before the null, arguments pair up as name then value; an unpaired last name is dropped.
		for (String arg: args) {
			if (include_close_tag) {
				sb.append(arg);
			} else if (arg == null) {
				include_close_tag = true;
				sb.append(">");
			} else if (second_arg == null) {
				second_arg = arg;
			} else {
				sb.append(' ').append(second_arg).append("='").append(arg).append("'");
				second_arg = null;
			}
		}
		if (include_close_tag) {
			sb.append("</").append(tag).append(">");
		} else {
			sb.append(">");
		}
	}
	
	static String getContentElementId(PostData post_data) {
		return post_data.postId + "_content";
	}

	/**
	 * Only front-page posts have comments; for others nothing is loaded and null is returned.
	 */
	public static DocumentFetchTask loadCommentsPage(PostData post_data, int comments_page_count, TaskCallbackChain callbacks) {
		if (!isFrontPagePost(post_data)) return null;
		// Marks the post so buildCommentsStatusHtml shows the loading status while the fetch runs.
		post_data.loaded = true;
		String format_string = getStringSetting(post_data.forumName, "comments-URL-format-string");
		logDebug("post_data.forumName: ", post_data.forumName, ", format_string: ", format_string, ", post_data.postId: ", post_data.postId, ", page: ", comments_page_count);
		// The format gets the post ID first and the comments page number second.
		String comments_url = String.format(format_string, post_data.postId, comments_page_count);
		logDebug("comments_url: ", comments_url);
		return startLoader(comments_url, post_data, new PostCommentsCallback(comments_page_count), callbacks);
	}

	/**
	 * Adds each comment on the page to the post's comment tree, hanging it under its parent
	 * comment when a parent number is given, and returns true when any comment element matched,
	 * even if all of them were skipped.
	 */
	static boolean parseComments(Document doc, PostData post_data) {
		boolean success = false;
		String forum_name = post_data.forumName;
		Elements comment_elements = doc.select(getStringSetting(forum_name, "comment-selector"));
		if (!comment_elements.isEmpty()) {
			String number_sel = getStringSetting(forum_name, "comment-step-selector");
			String parent_number_sel = getStringSetting(forum_name, "comment-parent-step-selector");
			String author_sel = getStringSetting(forum_name, "comment-author-selector");
			String timestamp_sel = getStringSetting(forum_name, "comment-date-selector");
			String timestamp_format = getStringSetting(forum_name, "comment-date-format");
			String content_sel = getStringSetting(forum_name, "comment-content-selector");
			List junk_selectors = (List) getSetting(forum_name, "comment-content-junk-selectors");

			logDebug("junk_selectors: ", junk_selectors);

			ForumData forum_data = state.getForumData(forum_name);

			for (Element comment_element: comment_elements) {
				Elements number_elements = comment_element.select(number_sel);
				Elements parent_number_elements = comment_element.select(parent_number_sel);
				Elements author_elements = comment_element.select(author_sel);
				Elements timestamp_elements = comment_element.select(timestamp_sel);
				Elements content_elements = comment_element.select(content_sel);

				// A comment needs a number, author, date and content; the parent number is
				// optional and marks a reply to another comment.
				if (number_elements.isEmpty() || author_elements.isEmpty() || timestamp_elements.isEmpty() ||
						content_elements.isEmpty()) continue;

				String number = number_elements.get(0).ownText();
				String parent_number = parent_number_elements.isEmpty() ? null : parent_number_elements.get(0).ownText();
				String author = author_elements.get(0).ownText();
				String timestamp = timestamp_elements.get(0).ownText();
				String content = extractCommentText(content_elements.get(0), junk_selectors);

				logDebug("step: ", number, ", parent_step: ", parent_number, ", author: ", author, ", date: ", timestamp, ", content: ", content);

				// Comments without a parent go straight under the post; a parent seen for the
				// first time is created empty and gets its content when its own element is parsed.
				PostData parent_post_data = post_data;
				if (parent_number != null) {
					String parent_post_id = makePostId(post_data.postId, parent_number);
					parent_post_data = getOrCreatePost(parent_post_id, forum_data, null);
					logDebug("parent_post_id: ", parent_post_id, ", parent_post_data: ", parent_post_data);
				}

				// Comment IDs are the post ID joined with the comment number, so comments stay
				// unique within the forum's shared post map.
				String post_id = makePostId(post_data.postId, number);
				PostData comment_post_data = getOrCreatePost(post_id, forum_data, null);
				comment_post_data.submitter = author;
				comment_post_data.setTimestamp(AppInfo.parseDate(timestamp, timestamp_format).getTime());
				comment_post_data.postContent = content;
				logDebug("comment_post_id: ", post_id, ", comment_post_data: ", comment_post_data);
		
				// The same comment object is removed before it is added again, so reloading a page
				// does not list a comment twice and moves it to the end.
				if (parent_post_data.replyPosts == null) {
					parent_post_data.replyPosts = new ArrayList<PostData>(32);
				} else {
					parent_post_data.replyPosts.remove(comment_post_data);
				}
				parent_post_data.replyPosts.add(comment_post_data);
			}
			success = true;
		}
		return success;
	}
	
	/**
	 * Removes every element matched by each junk selector from the content, then returns its inner
	 * HTML, trimmed.
	 */
	static String extractCommentText(Element e, List junk_selectors) {
		if (junk_selectors != null) {
			for (Iterator iter = junk_selectors.iterator(); iter.hasNext(); ) {
				String junk_sel = (String) iter.next();
				Elements junks = e.select(junk_sel);
				logDebug("junks: ", junks);
				for (Element junk: junks) {
					junk.remove();
				}
			}
		}
		String text = e.html();
		// One leading colon is dropped before trimming, so ": nice" becomes "nice".
		if (text.length() > 0 && text.charAt(0) == ':') {
			text = text.substring(1);
		}
		return text.trim();
	}
		
	static String makePostId(String main_post_id, String number) {
		return main_post_id + TextConstants.MINUS + number;
	}
	
	/**
	 * Returns the text after the last dash, or null when there is none; for "123-4" it gives "4",
	 * so plain post IDs show no comment number in the header.
	 */
	static String getSuffixAfterDash(String story_url) {
		int dash_index = story_url.lastIndexOf('-');
		return dash_index == -1 ? null : story_url.substring(dash_index + 1);
	}

	/**
	 * While a comments load is running it shows a loading message; otherwise it shows when
	 * comments were loaded, that there were none, or that they are unavailable.
	 */
	public static String buildCommentsStatusHtml(PostData post_data, boolean show_comments) {
		StringBuilder sb = new StringBuilder(1024);
		if (post_data.loaded) {
			sb.append("<div id='").append("comments_status").append("'>\n");
			sb.append("\t<span>").append(AppInfo.translate("Loading comments")).append("</span>\n");
			sb.append("\t<input type='image' src='").append("loading.gif").append("'>\n");
			sb.append("</div>\n");
		} else {
			String label;
			if (hasCommentsLoaded(post_data)) {
				String date_text = AppInfo.formatTime(post_data.commentsTimestamp, "yyyy-M-d h:mm a");
				String format = AppInfo.translate(post_data.replyPosts == null ?
					"No comments as of %s" : "Comments loaded at %s");
				label = String.format(format, date_text);
			} else {
				label = AppInfo.translate("Comments unavailable");
			}
			sb.append("<table width=100% id='").append("comments_status").append("'>\n");
			sb.append("\t<tr><td>").append(label).append("</td>");
			// The reload button appears when comments are shown, or when a load finished and found
			// no comments.
			if (show_comments || (hasCommentsLoaded(post_data) && post_data.replyPosts == null)) {
				sb.append("<td class='right-align'><a class='button button-lone active' href='")
					.append(getCommentsUrl(post_data)).append("'>").append(AppInfo.translate("Reload Comments")).append("</a></td>");
			}
			sb.append("</tr>\n</table>\n");
		}
		String comments_status_html = sb.toString();
		logDebug("comments_status_html: ", comments_status_html);
		return comments_status_html;
	}

	/**
	 * A positive commentsTimestamp is the only sign of a finished comments load; 0 means never
	 * loaded.
	 */
	static boolean hasCommentsLoaded(PostData post_data) {
		return post_data.commentsTimestamp > 0;
	}
	
	static String getCommentsUrl(PostData post_data) {
		return "comments://" + post_data.postId;
	}
	
	/**
	 * Comment URLs carry only the post ID, so they are looked up in the front-page forum, the only
	 * forum loadCommentsPage serves.
	 */
	public static PostData getPostFromCommentsUrl(String url) {
		String post_id = url.substring(commentsPrefixLength);
		logDebug("url: ", url, ", post_id: ", post_id);
		return getPost(getFrontPageForumName(), post_id);
	}
	
	static String getShowCommentsUrl(PostData post_data) {
		return "show-comments://" + post_data.postId;
	}

	public static PostData getPostFromShowCommentsUrl(String url) {
		String post_id = url.substring(showCommentsPrefixLength);
		logDebug("url: ", url, ", post_id: ", post_id);
		return getPost(getFrontPageForumName(), post_id);
	}

	/**
	 * Before any comments load it emits a hidden iframe pointing at the comments URL; after a load
	 * it emits either the comment list or, when there are comments, a Show Comments button.
	 */
	public static String buildCommentsHtml(PostData post_data, boolean show_comments) {
		StringBuilder sb = new StringBuilder(4096);
		sb.append('\n').append("<div id='").append("comments").append("'>");
		String indent1 = TextConstants.NEWLINE + TextConstants.TAB;
		if (!hasCommentsLoaded(post_data)) {
			sb.append(indent1).append("<iframe style='display: none' src='").append(getCommentsUrl(post_data)).append("'></iframe>");
		} else {
			if (show_comments) {
				appendCommentList(sb, indent1, post_data);
			} else {
				if (post_data.replyPosts != null) {
					sb.append(indent1).append("<div class='comments-placeholder'> <a class='button button-lone active' href='")
						.append(getShowCommentsUrl(post_data)).append("'>")
						.append(AppInfo.translate("Show Comments"))
						.append("</a> </div>");
				}
			}
		}
		sb.append('\n').append("</div>");
		String comments_html = sb.toString();
		logDebug("comments_html: ", comments_html);
		return comments_html;
	}

	/**
	 * Writes the comment tree as nested lists; a comment with no content yet, such as a parent
	 * created only from a reply's parent number, shows a loading placeholder.
	 */
	static void appendCommentList(StringBuilder sb, String indent, PostData post_data) {
		if (post_data.replyPosts == null) return;
		String indent1 = indent + TextConstants.TAB;
		String indent2 = indent1 + TextConstants.TAB;
		sb.append(indent).append("<ul>");
		for (PostData reply_post_data: post_data.replyPosts) {
			sb.append(indent1).append("<li>");
			appendPostHeader(sb, indent2, reply_post_data);
			if (reply_post_data.postContent == null) {
				appendTag(sb, indent2, "div", "class", "comment-loading", null, AppInfo.translate("loading..."));
			} else {
				appendTag(sb, indent2, "div", "class", "comment", null, reply_post_data.postContent);
			}
			appendCommentList(sb, indent2, reply_post_data);
			sb.append(indent1).append("</li>");
		}
		sb.append(indent).append("</ul>");
	}

	/**
	 * Writes the header table: an optional comment number with a fixed character after it, the
	 * submitter and the date.
	 */
	static void appendPostHeader(StringBuilder sb, String indent, PostData post_data) {
		sb.append(indent).append("<table class='post-header'>");
		sb.append(indent).append('\t').append("<tr><td>");
		// Only IDs containing a dash, such as comment IDs built by makePostId, get a number.
		String suffix = getSuffixAfterDash(post_data.postId);
		if (suffix != null) {
			appendTag(sb, null, "span", "class", "comment-number", null, encodeText(suffix), "楼");
		}
		appendTag(sb, null, "span", "class", "submitter", null, encodeText(post_data.submitter));
		sb.append("</td>");
		appendTag(sb, null, "td", "class", "timestamp", null, post_data.date);
		sb.append("</tr>");
		sb.append(indent).append("</table>");
	}
	
	/**
	 * Null is returned as null so callers can pass missing titles or submitters through.
	 */
	private static String encodeText(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * gated-forums is one string and the test is a substring search in it, so any forum name
	 * contained in that text counts as gated.
	 */
	public static boolean isGatedForum(PostData post_data) {
		String gated_forums = getString("login", "gated-forums");
		logDebug("gated_forums: ", gated_forums, ", forum name: ", post_data.forumName);
		return gated_forums != null && gated_forums.indexOf(post_data.forumName) != -1;
	}

	/**
	 * The cookie counts as valid only while more than 30 minutes, 1,800,000 ms, remain before it
	 * expires, so a load never starts with a cookie about to lapse.
	 */
	public static boolean isCookieValid() {
		logDebug("state.cookieExpirationTime: ", state.cookieExpirationTime);
		return state.cookieExpirationTime > System.currentTimeMillis() + 30 * 60 * 1000; // at least 30 mins before cookie expires.
	}

	private static void refreshCookieIfNeeded() {
		if (!isCookieValid()) {
			loginIfNeeded(null, null);
		}
	}

	/**
	 * Starts a login only when both a user name and a password are stored, and returns null
	 * otherwise; the same handler object parses the reply and handles the connection.
	 */
	public static AsyncTask loginIfNeeded(TaskCallbackChain callbacks, Object user_data) {
		HttpConnectionTask task = null;
		if (state.getUserName() != null && state.getPassword() != null) {
			String login_url = getString("login", "URL");
			LoginConnectionHandler loginParser = new LoginConnectionHandler(); // cookieFound is this login's own
			task = new HttpConnectionTask(loginParser, callbacks);
			task.setUserData(user_data);
			task.setConnectionHandler(loginParser);
			task.setUserAgent(getUserAgent());
			// execute() runs on AsyncTask's default executor, unlike the page loads, which use the
			// thread pool.
			task.execute(login_url);
        }
		return task;
	}

	/**
	 * Passes all arguments to AppInfo.logAtLevel at level 1.
	 */
	public static void logDebug(Object... objects) {
		AppInfo.logAtLevel(1, objects);
	}

}
