/*
 * Builds the app's main screen: a forum pane (forum list sidebar, post list and a nav bar with
 * paging, refresh, history and info buttons) and a post pane (a zoomable web view with history
 * arrows and text-size buttons), stacked in a NavigationView. Clicks go through onClick to methods
 * that ask ForumRepository to change state or start background loads, and the callback objects
 * created with this report the results back. ForumRepository.state is the shared record of the
 * current forum, list visibility, whether a post is open, and the post back history. The post pane
 * is built lazily on the first showPostView, so its views are null until then. A static instance
 * lets other classes open posts, images and login errors, and switch the loading spinner.
 */
package net.alrofen.parkview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.DocumentFetchTask;
import com.dorrevex.android.TaskCallbackChain;
import com.dorrevex.android.GroupedCellView;
import com.dorrevex.android.InsetLayout;
import com.dorrevex.android.StyledButton;
import com.dorrevex.android.ViewHelper;
import com.dorrevex.android.ViewModeController;
import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.ScreenController;
import com.dorrevex.android.app.AboutPage;
import com.dorrevex.android.app.BaseActivity;
import com.dorrevex.android.app.EditableListScreen;
import com.dorrevex.android.app.PausableView;
import com.dorrevex.android.app.RootViewFactory;
import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.Box;
import com.dorrevex.android.layout.BoxView;
import com.dorrevex.android.layout.LinearBox;
import com.dorrevex.android.list.CellView;
import com.dorrevex.android.list.ItemAdapter;
import com.dorrevex.android.list.SectionListView;
import com.dorrevex.android.list.StickyHeaderAdapter;
import com.dorrevex.android.list.ThemedTextCell;
import com.dorrevex.android.list.ViewFactory;
import com.dorrevex.android.navigation.NavigationItem;
import com.dorrevex.android.navigation.NavigationListener;
import com.dorrevex.android.navigation.NavigationView;
import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeListener;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class ForumBrowserView extends InsetLayout implements View.OnClickListener, RootViewFactory,
    PausableView, ViewFactory, NavigationListener, ThemeListener {
  /**
   * Raw template read from assets; applyTheme copies it and never changes it.
   */
  String templateSource;
  /**
   * Template with the current theme's colors filled in; loadPostHtml puts each post's HTML into
   * it.
   */
  String templateHtml;
  
  Context context;
  
  ZoomableWebView webView;
  ViewHelper loadingOverlay;
  Drawable refreshIcon;
  /**
   * Null until createPostPane runs; hideLoading checks for that.
   */
  volatile AnimationDrawable spinnerIcon; 
  PostWebViewClient webViewClient;
  LinearBox postToolbar;
  TextView infoButton;
  TextView historyButton;
  TextView previousPageButton;
  TextView forumTitle;
  TextView nextPageButton;
  TextView pageLabel;
  TextView refreshPostButton;
  TextView previousPostButton;
  TextView nextPostButton;
  TextView refreshForumButton;
  
  NavigationView forumView;
  NavigationItem postContainer;
  BoxView webContainer;
  ViewHelper progressIndicator;
  BorderLayout rootLayout;

  /**
   * Each callback keeps a reference to this view so it can update the screen when its task
   * finishes.
   */
  ForumLoadCallback forumRefreshListener = new ForumLoadCallback(this);
  RetryingTaskCallback adultSectionListener = new RetryingTaskCallback(this);
  PostLoadCallback postLoadListener = new PostLoadCallback(this);
  LoginResultCallback loginResultCallback = new LoginResultCallback(this);
  LoginDialog loginDialog = new LoginDialog(this);
  final CurrentPostTaskCallback loginCallback = new CurrentPostTaskCallback(this);
  
  /**
   * Set by showPostView and read by the static isImageUrlInPost and by showImage.
   */
  volatile PostData currentPost;
  /**
   * Set through setForumTask; onViewShown checks it to decide whether to show the progress
   * indicator again.
   */
  AsyncTask pendingForumTask;
  AsyncTask pendingPostTask;
    
  /**
   * Last view built; the static helpers below reach the screen through it.
   */
  static volatile ForumBrowserView instance;
    
  public ForumBrowserView(BaseActivity activity, State state) {
    super(activity);
    this.context = activity;
    instance = this;
    
    try {
      templateSource = AppInfo.readAll(AppInfo.assets.open("template.html"));
    } catch (IOException e) {
      AppInfo.log(e);
    }  
    // Must run after templateSource is read, because applyTheme starts from that string.
    applyTheme(ViewStyles.theme);

    forumView = new NavigationView(activity);
    forumView.setNavigationListener(this);
    // The forum pane is the bottom of the navigation stack and is pushed without animation.
    forumView.pushWithAnimation(createForumPane(), false);
    forumView.requestFocus();
    
    progressIndicator = new ViewHelper(activity);

    rootLayout = new BorderLayout();      
    rootLayout.addCover(forumView);
    rootLayout.addCover(progressIndicator);
    rootBox = rootLayout;
    
    // Initialize the repository that will hold everything
    ForumRepository.init(activity, state);
    
    // Load everything needed to display posts for the current forum
    final String currentForumName = ForumRepository.state.currentForum;
    log("current_forum: ", currentForumName);
    log("post back history: ", ForumRepository.state.postBackHistory);
    // Applies the restored showForumList flag to the sidebar and the title button.
    updateForumListVisibility();
    // With no saved forum, the front page load is tracked as the pending forum task so the
    // progress indicator shows; the next-page prefetch is not tracked.
    if (currentForumName == null) {      
      setForumTask(ForumRepository.loadFrontPage(forumRefreshListener));
      ForumRepository.loadNextPages(forumRefreshListener); 
    } else {
      // Fills the forum list before showForum, which looks up the forum's row in that list.
      loadForumList();      
      showForum(currentForumName);      
      ForumRepository.loadPreviousPages(forumRefreshListener);
      ForumRepository.loadNextPages(forumRefreshListener);
      
      if (ForumRepository.state.showPostView) {
        // Restores the post that was open: the current entry of the back history.
        showPostView((PostData) ForumRepository.state.postBackHistory.getCurrentItem(), false /*animated*/);
      }
    }
    
    // Started on every construction, whichever branch ran above.
    ForumRepository.loadAdultSection(adultSectionListener);
  }
  
  @Override
  public void pause() {
    ForumRepository.saveMappings();
  }
    
  @Override
  public void onThemeChanged(Theme oldTheme, Theme newTheme) {
    // Skips work when the same theme object is passed in; otherwise the open post is rendered
    // again so it picks up the new template colors.
    if (newTheme != oldTheme) {
      applyTheme(newTheme);
      // webView is null until the first post has been opened.
      if (webView != null && ForumRepository.state.showPostView) {
        loadPostHtml(currentPost);
      }
    }
  }
  
  /**
   * Starts again from templateSource on each call, because the placeholders are already gone from
   * an earlier result; the post header color depends only on whether the theme is dark.
   */
  void applyTheme(Theme theme) {
    templateHtml = templateSource;
    templateHtml = AppInfo.replace(templateHtml, "$background_color", AppInfo.toHexColor(theme.getBackgroundColor()));
    templateHtml = AppInfo.replace(templateHtml, "$foreground_color", AppInfo.toHexColor(theme.getTitleColor()));
    templateHtml = AppInfo.replace(templateHtml, "$selection_background_color", AppInfo.toHexColor(theme.getBarTintColor()));  
    templateHtml = AppInfo.replace(templateHtml, "$selection_foreground_color", AppInfo.toHexColor(theme.getButtonColor())); 
    templateHtml = AppInfo.replace(templateHtml, "$text_selection_background_color", AppInfo.toHexColor(theme.getSeparatorColor())); 
    templateHtml = AppInfo.replace(templateHtml, "$button_border_color", AppInfo.toHexColor(theme.getStrokeColor()));
    templateHtml = AppInfo.replace(templateHtml, "$post_header_background_color", AppInfo.toHexColor(theme.isDark() ? 0xFF46463D : 0xFFC6C6BD));
    AppInfo.trace(templateHtml);
  }

  /**
   * Sets the forum-pane fields (forumAdapter, forumList, forumToolbar, forumHeader, postAdapter,
   * postList, forumTitle, pageLabel and the nav buttons) that showForum and
   * updateForumListVisibility use later.
   */
  private NavigationItem createForumPane() {
    // Sidebar shows the list of forums and history navigation
    forumAdapter = new StickyHeaderAdapter();

    forumList = new SectionListView(context);    
    forumList.setAdapter(forumAdapter);
    forumList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);    
    forumList.setOnItemClickListener(new ForumItemClickListener(this));
    
    final View bar = new View(context);
    bar.setBackgroundColor(ViewStyles.theme.getBarTintColor());
    // A strip 4 dp wide and full height, shown next to the forum list.
    bar.setLayoutParams(ViewStyles.createLayoutParams(AppInfo.dpToPx(4), ViewGroup.LayoutParams.MATCH_PARENT));
    
    // The list and the strip share this box, so updateForumListVisibility hides or shows both
    // together.
    forumToolbar = LinearBox.create();
    forumToolbar.addChild(forumList);
    forumToolbar.addChild(bar);
    
    // Sidebar shows the list of posts with paging and title or history navigation
    forumHeader = new ThemedTextCell(context, 1);

    postAdapter = new ItemAdapter();
    // Post rows come from createView(int, Object, View, ViewGroup) in this class.
    postAdapter.setViewFactory(this);
    
    postList = new SectionListView(context);
    postList.setAdapter(postAdapter);
    postList.setOnItemClickListener(new PostItemClickListener(this));
    
    final BorderLayout forumLayout = new BorderLayout();
    forumLayout.setNorth(forumHeader);
    forumLayout.setCenter(postList);
    
    // Outer box so we can hide and show the forum toolbar
    final BorderLayout forumToolbarLayout = new BorderLayout();
    forumToolbarLayout.setWest(forumToolbar);
    forumToolbarLayout.setCenter(forumLayout);
    
    final BoxView forumBox = new BoxView(context);
    forumBox.setRootBox(forumToolbarLayout);
    
    // Forum pane nav bar title component: forum name button and page number label
    // Show a highlighted title for the forum, to switch to the forums list
    forumTitle = new StyledButton(context, null);
    forumTitle.setOnClickListener(this);
    
    // Show the current page number in a smaller font
    pageLabel = ViewStyles.createTitleText(context);
    // The page label uses 80% of the theme's detail text size.
    pageLabel.setTextSize(ViewStyles.theme.getDetailTextSize() * 0.8f);
    pageLabel.setEnabled(false);
    
    final LinearBox titleBox = LinearBox.create();
    titleBox.spacing = 2;
    titleBox.addChild(forumTitle);
    titleBox.addChild(pageLabel);
    
    // Forum pane nav bar center component: previous and next buttons, with refresh
    previousPageButton = ViewStyles.createIconLabel(context, 0, "\u2190");
    previousPageButton.setOnClickListener(this);
    
    nextPageButton = ViewStyles.createIconLabel(context, 0, "\u2192");
    nextPageButton.setOnClickListener(this);
    
    refreshForumButton = ViewStyles.createIconView(context, R.drawable.refresh);
    refreshForumButton.setOnClickListener(this);
    
    final BorderLayout navLayout = new BorderLayout();
    navLayout.spacing = 5;
    navLayout.setWest(previousPageButton);
    navLayout.setCenter(refreshForumButton);
    navLayout.setEast(nextPageButton);
    
    // Forum pane nav bar right component: history and about buttons
    historyButton = ViewStyles.createIconView(context, R.drawable.history);
    historyButton.setOnClickListener(this);
    
    infoButton = ViewStyles.createIconView(context, R.drawable.info_light);
    infoButton.setOnClickListener(this);
    
    final LinearBox historyInfoBox = LinearBox.create();
    historyInfoBox.spacing = 2;
    historyInfoBox.addChild(historyButton);
    historyInfoBox.addChild(infoButton);
    
    // Build the forum pane
    forumSlidePane = new NavigationItem(forumBox);
    forumSlidePane.centerView = navLayout;
    forumSlidePane.leftView = titleBox;
    forumSlidePane.rightView = historyInfoBox;

    return forumSlidePane;
  }

  /**
   * Called only on the first showPostView. Until then webView, webViewClient, postToolbar and the post
   * buttons are null.
   */
  private NavigationItem createPostPane() {        
    webView = new ZoomableWebView(context);
    webViewClient = new PostWebViewClient(webView);
    webView.setWebChromeClient(new ScreenController(this));
    
    loadingOverlay = new ViewHelper(context);
    
    final Box webViewLayout = new Box();
    webViewLayout.addCover(webView);
    webViewLayout.addCover(loadingOverlay);
    
    webContainer = new BoxView(context);
    webContainer.setRootBox(webViewLayout);
    
    // Navigation bar center component: previous and next buttons, with refresh
    final BorderLayout navLayout = new BorderLayout();
    // Both drawables must be set before hideLoading, which puts the refresh icon on the button
    // created with no icon.
    refreshIcon = AppInfo.resources.getDrawable(R.drawable.refresh);
    spinnerIcon = (AnimationDrawable) AppInfo.resources.getDrawable(R.drawable.spinner_white);
    refreshPostButton = ViewStyles.createIconView(context, 0);
    refreshPostButton.setOnClickListener(this);
    hideLoading();

    previousPostButton = ViewStyles.createIconView(context, R.drawable.arrow_left);
    previousPostButton.setOnClickListener(this);
    nextPostButton = ViewStyles.createIconView(context, R.drawable.arrow_right);
    nextPostButton.setOnClickListener(this);
    
    navLayout.spacing = 5;
    navLayout.setWest(previousPostButton);
    navLayout.setCenter(refreshPostButton);
    navLayout.setEast(nextPostButton);
    
    // Post text size toolbar: smaller, reset and larger
    postToolbar = LinearBox.create();
    // The controller sends clicks on its items to this, and onClick maps them to changeTextZoom by
    // position.
    final ViewModeController toolbarController = ViewModeController.forLayout(postToolbar);
    toolbarController.setMode(0);
    toolbarController.setListener(this);    
    toolbarController.addMode(context, R.drawable.minus, null /*text*/);
    // The item order sets the indexes that changeTextZoom and updatePostButtons rely on: 0 is
    // smaller, 1 is reset, 2 is larger.
    toolbarController.addMode(context, 0, AppInfo.translate("Reset"));
    toolbarController.addMode(context, R.drawable.plus, null /*text*/);
        
    // Build the post pane
    postContainer = new NavigationItem(webContainer);
    postContainer.centerView = navLayout;
    postContainer.rightView = postToolbar;
    
    return postContainer;
  }

  ThemedTextCell forumHeader;
  ItemAdapter postAdapter;
  SectionListView postList;
  NavigationItem forumSlidePane;
  LinearBox forumToolbar;
  StickyHeaderAdapter forumAdapter;
  SectionListView forumList;
  
  /**
   * Uses the post pane arrows, so it is called only after createPostPane has run.
   */
  void updateHistoryButtons() {
    ViewStyles.setEnabledState(previousPostButton, ForumRepository.state.postBackHistory.hasPrevious());    
    ViewStyles.setEnabledState(nextPostButton, ForumRepository.state.postBackHistory.hasNext());
  }
  
  void updatePostButtons() {
    // Uses indexes 0 (smaller) and 2 (larger); the reset item at 1 is never disabled here.
    ViewStyles.setEnabledState((View) postToolbar.getChild(0), webView.canDecreaseTextZoom());    
    ViewStyles.setEnabledState((View) postToolbar.getChild(2), webView.canIncreaseTextZoom());          
  }
  
  /**
   * Expects the post pane to exist, because spinnerIcon and refreshPostButton are set by
   * createPostPane.
   */
  void showLoading() {
    refreshPostButton.setEnabled(false);
    refreshPostButton.setCompoundDrawablesWithIntrinsicBounds(spinnerIcon, null, null, null);
    spinnerIcon.start();
  }
  
  void hideLoading() {
    // Calls made before the post pane exists do nothing.
    if (spinnerIcon != null && refreshPostButton != null) {
      spinnerIcon.stop();
      refreshPostButton.setCompoundDrawablesWithIntrinsicBounds(refreshIcon, null, null, null);
      refreshPostButton.setEnabled(true);
    }
  }  
  
  void loadForumList() {
    // Sections and rows both come from the saved state, so a state change shows up only when this
    // is called again.
    forumAdapter.setData(ForumRepository.state.getSections(), ForumRepository.state.getRecentAndForumNames(), null);
  }
  
  void toggleForumList() {
    // The title's selected state always matches showForumList after updateForumListVisibility, so
    // negating it flips the flag: if the list is shown, the title is selected and the flag becomes
    // false.
    ForumRepository.state.showForumList = !forumTitle.isSelected();
    updateForumListVisibility();
    // Post rows show the post id only while the list is hidden, so they are bound again.
    postAdapter.notifyDataSetChanged();
  }
  
  void updateForumListVisibility() {
    forumToolbar.setChildrenVisibility(ForumRepository.state.showForumList ? View.VISIBLE : View.GONE);
    forumTitle.setSelected(ForumRepository.state.showForumList);
  }
  
  /**
   * Only the current page load is tracked as the pending task, which drives the progress
   * indicator; the neighboring page loads run untracked.
   */
  void reloadForums() {
    setForumTask(ForumRepository.loadCurrentPage(forumRefreshListener));
    ForumRepository.loadPreviousPages(forumRefreshListener);        
    ForumRepository.loadNextPages(forumRefreshListener);
  }
  
  /**
   * Prefetches only in the direction just moved; goToNextPage does the same forward.
   */
  void goToPreviousPage() {
    ForumRepository.goToPreviousPage();
    showForum(ForumRepository.state.currentForum);      
    ForumRepository.loadPreviousPages(forumRefreshListener);
  }
  
  void goToNextPage() {
    ForumRepository.goToNextPage();
    showForum(ForumRepository.state.currentForum);      
    ForumRepository.loadNextPages(forumRefreshListener);
  }
  
  /**
   * Takes the forum's current page from the state cache and shows it at once, then fetches when
   * the cache is empty or expired. Pages count from zero, so currentPage 0 is shown as "Pg. 1" and
   * "Page 1".
   */
  void showForum(String forumName) {  
    log("forum_name: ", forumName);
    ForumRepository.state.setCurrentForum(forumName);    
    
    // Select the forum row or hide the highlight of the row we were on
    int index = forumAdapter.indexOfItem(forumName);
    forumList.setItemChecked(index, true);
    
    // Load the items for this forum
    ForumData forumData = ForumRepository.state.getForumData(forumName);
    ForumPageData pageData = forumData.getCurrentPageData();
    log("page_data: ", pageData);          
    
    // Load the post list
    postAdapter.setItems(pageData.posts);

    if (pageData.posts.size() == 0 || pageData.isExpired()) {
      log("page_data.posts.size(): ", pageData.posts.size(), 
        ", expired: ", pageData.isExpired());
      // Fetch the posts for the current page in the background
      setForumTask(ForumRepository.loadCurrentPage(forumRefreshListener));
    } else {
      // With fresh cached posts the list scrolls back to the top.
      postList.setSelection(0);
    }
    
    forumSlidePane.label = forumData.forumName;    
    forumTitle.setText(forumData.forumName);
    pageLabel.setText(String.format(AppInfo.translate("Pg. %d"), forumData.currentPage + 1));
       
    forumHeader.setText(forumData.forumName);
    forumHeader.setDetailText(String.format(AppInfo.translate("Page %d"), forumData.currentPage + 1));
    
    // Enable or disable the buttons
    ViewStyles.setEnabledState(previousPageButton, ForumRepository.hasPreviousPage());
    ViewStyles.setEnabledState(nextPageButton, ForumRepository.hasNextPage());
  }
  
  /**
   * Stores the task in pendingForumTask; a null task hides the progress indicator.
   */
  void setForumTask(DocumentFetchTask task) {
    pendingForumTask = task;      
    if (pendingForumTask != null) {
      progressIndicator.show();
    } else {
      progressIndicator.hide();
    }
  }
  
  /**
   * Only rows in a section that State.isZero rejects are moved, to just below the recent names
   * plus one: with 3 recent names the row goes to position 4. RefreshCellsRunnable is handed the
   * forum name and that position for when the move ends.
   */
  void selectForumItem(int itemIndex) {
    // Move up the selected item to below the history title
    AppInfo.debug("item_index", itemIndex);
    int section = forumAdapter.getSectionOf(itemIndex);
    if (!State.isZero(section)) {
      String forumName = (String) forumAdapter.getItem(itemIndex);
      AppInfo.debug("forum_name", forumName);
      final View itemView = forumList.getCellView(itemIndex);
      int newPosition = ForumRepository.state.recentForumNames.size() + 1;
      forumList.animateCellMove(itemView, itemIndex, newPosition, 
          new RefreshCellsRunnable(this, forumName, newPosition));
    }
  }

  /**
   * Records the post in history, and clears the sections of the history menu if it has been built,
   * before showing the post with animation.
   */
  void showPost(PostData post) {
    ForumRepository.state.addToHistory(post);
    if (postMenu != null) {
      postMenu.resetSections();
    }    
    showPostView(post, true /*animated*/);
  }
  
  /**
   * Does nothing at the start of the history; otherwise it stops the indicator of the post being
   * left before showing the earlier one.
   */
  void goBackPost() {
    if (ForumRepository.state.postBackHistory.hasPrevious()) {
      stopLoadingPost();
      ForumRepository.state.postBackHistory.goBack();
      showPostView((PostData) ForumRepository.state.postBackHistory.getCurrentItem(), false /*animated*/);
    }    
  }

  void goForwardPost() {
    if (ForumRepository.state.postBackHistory.hasNext()) {
      stopLoadingPost();
      ForumRepository.state.postBackHistory.goForward();
      showPostView((PostData) ForumRepository.state.postBackHistory.getCurrentItem(), false /*animated*/);
    }    
  }
  
  /**
   * The pane must be built before updatePostButtons, which reads webView and postToolbar. A post
   * without content is fetched, or goes through login first; a post with content is rendered at
   * once and marked read.
   */
  void showPostView(PostData post, boolean animated) {  
    progressIndicator.hide();
    if (postContainer == null) {
      createPostPane();
    }
    // Called with the existing postContainer on every post change, including back and forward.
    forumView.pushWithAnimation(postContainer, animated);
    updatePostButtons();

    // Update the buttons so they're ready when we reach the post screen
    log("post_data: ", post);
    ForumRepository.state.showPostView = true;
    ForumRepository.state.postBackHistory.addItem(post);
    updateHistoryButtons();
    
    // Fill the WebView with this post, or load the post content
    currentPost = post;          
    if (post.postContent == null) {
      showPostContent(post);
    } else {
      loadPostHtml(post);
      if (!post.read) {
        post.read = true;  
        // Update the post list to show the post is read
        findPostView(post);
      }
    }
  }

  /**
   * A null post renders the empty template, which onViewHidden uses to clear the page. Otherwise
   * the empty body tag is replaced with the post HTML. The asset base URL makes relative
   * references in the template resolve to the app's assets folder.
   */
  void loadPostHtml(PostData post) {
    webViewClient.reset();
    String html = templateHtml;  
    if (post != null) {
      html = AppInfo.replace(templateHtml, "<body></body>", 
          ForumRepository.buildPostHtml(post));
    }
    webView.loadDataWithBaseURL("file:///android_asset/",
        html, "text/html", "UTF-8", null /*historyUrl*/);
  }

  static void displayPost(PostData post) {
    instance.showPost(post);
  }
  
  /**
   * Fetches again even when the post already has content.
   */
  void reloadCurrentPost() {
    showPostContent(currentPost);
  }
  
  /**
   * For a gated forum without a valid cookie, the login dialog opens when a name or password is
   * missing; otherwise login starts with loginCallback. Any other post is loaded through
   * setPostTask, which shows the loading overlay.
   */
  void showPostContent(PostData post) {
    log("isGatedPost: ", ForumRepository.isGatedForum(post));
    log("isLoggedIn: ", ForumRepository.isCookieValid());
    if (ForumRepository.isGatedForum(post) && !ForumRepository.isCookieValid()) {
      log("username: ", ForumRepository.state.getUserName());
      log("password: ", ForumRepository.state.getPassword() == null ? null : "***");
      // Login if needed and show an error message if login failed
      if (ForumRepository.state.getUserName() == null 
          || ForumRepository.state.getPassword() == null) {
        // If no username is set, show the settings menu initially
        loginDialog.showLogin();
      } else {
        // The login task is stored directly rather than through setPostTask, so the loading
        // overlay stays hidden; startLogin shows the progress indicator instead.
        pendingPostTask = startLogin(loginCallback);          
      }
    } else {    
      // Show a progress bar while the post content is loading
      setPostTask(ForumRepository.loadPost(post, postLoadListener));
    }
  }
  
  /**
   * A null task stops the overlay and the spinner.
   */
  void setPostTask(DocumentFetchTask task) {
    pendingPostTask = task;      
    if (pendingPostTask != null) {
      loadingOverlay.show();
      showLoading();
    } else {
      stopLoadingPost();
    }  
  }
  
  void stopLoadingPost() {
    loadingOverlay.hide();
    hideLoading();        
  }

  /**
   * Index 0 makes text smaller, 1 resets it, and any other index makes it larger. The zoom is
   * flagged for saving.
   */
  void changeTextZoom(int buttonIndex) {
    if (buttonIndex == 0) {
      webView.decreaseTextZoom();
    } else if (buttonIndex == 1) {
      webView.resetTextZoom();
    } else {
      webView.increaseTextZoom();
    }
    ForumRepository.state.needsSave = true;
    updatePostButtons();
  }

  /**
   * Returns null when the post is not in the adapter. Otherwise it rebinds the row's current cell
   * view in place; the view type -1 is not read by createView.
   */
  View findPostView(PostData post) {
    int index = postAdapter.indexOfItem(post);
    return (index == -1) ? null : createView(-1, post, postList.getCellView(index), postList);   
  }

  /**
   * Returns false when no view has been built yet or no post is open.
   */
  public static boolean isImageUrlInPost(String url) {
    return instance != null && instance.currentPost != null 
        && instance.currentPost.containsImageUrl(url);
  }

  public static void setLoading(boolean loading) {
    if (loading) {      
      instance.showLoading();
    } else {
      instance.hideLoading();
    }
  }

  public static void openImage(String url) {
    instance.showImage(url);
  }

  PostPagerView imageViewer;

  void showImage(String url) {
    // Only URLs that belong to the open post open the viewer.
    if (currentPost.containsImageUrl(url)) {
      // Find all the image urls in the order they appear in the post
      // A post without images of its own has no list, while its expanded replies may have images.
      final ArrayList imageURLs = currentPost.imageURLs == null ? new ArrayList() : new ArrayList(currentPost.imageURLs);
      // Adds image URLs from the page to the copy, so the post's own list is not changed.
      webViewClient.collectImageUrls(currentPost, imageURLs);
      // The viewer is built once and reused for later images.
      if (imageViewer == null) {
        imageViewer = new PostPagerView(context);
      }
      imageViewer.showPost(this, imageURLs, url);
    }
  }

  EditableListScreen postMenu;
  
  /**
   * The menu is built and added as a cover once; its data is reloaded on every open so it matches
   * the current history.
   */
  void showHistoryMenu() {
    if (postMenu == null) {
      postMenu = new EditableListScreen(context, new HistoryAdapter(this));
      rootLayout.addCover(postMenu);
    }
    postMenu.loadTableData();
    postMenu.showFrom(historyButton);
  }
  
  AboutPage infoMenu;
  
  void showInfoMenu() {
    if (infoMenu == null) {
      // Passes this as the settings callback, so the about page gets its login form from
      // createView(Context) and release.
      infoMenu = new AboutPage(host, this /*settingsCallback*/);
      rootLayout.addCover(infoMenu);
    }
    infoMenu.showView(forumView);
  }
  
  public static void showLoginError(TaskCallbackChain callback) {
    instance.loginDialog.showLoginDialog(callback, 
        AppInfo.getStringById(R.string.check_username_password));
  }

  GroupedCellView settingsView;
  CellView usernameField;
  CellView passwordField;
  CellView loginButton;

  LoginFieldWatcher usernameWatcher;
  LoginFieldWatcher passwordWatcher;
  
  /**
   * Builds the username, password and login cells once and returns the same group on later calls.
   * The username field offers Next and the password field Done on the keyboard, and the password
   * is masked.
   */
  @Override public GroupedCellView createView(Context context) {
    if (settingsView == null) {
      usernameField = ViewStyles.createFormField(context, AppInfo.translate("Username"));              
      usernameField.detailView.setImeOptions(usernameField.detailView.getImeOptions() | EditorInfo.IME_ACTION_NEXT);
      usernameWatcher = new LoginFieldWatcher(this);
      usernameField.detailView.addTextChangedListener(usernameWatcher);
      
      passwordField = ViewStyles.createFormField(context, AppInfo.translate("Password"));
      passwordField.detailView.setImeOptions(passwordField.detailView.getImeOptions() | EditorInfo.IME_ACTION_DONE);
      passwordField.detailView.setTransformationMethod(new PasswordTransformationMethod());
      passwordWatcher = new LoginFieldWatcher(this);
      passwordField.detailView.addTextChangedListener(passwordWatcher);
            
      // Disabled until username and password are entered
      loginButton = new CellView(context, 9);
      loginButton.setOnClickListener(this);
      
      settingsView = new GroupedCellView(context, AppInfo.translate("Settings"));
      settingsView.addCell(usernameField);
      settingsView.addCell(passwordField);
      settingsView.addCell(loginButton);
    }
    return settingsView;
  }
  
  /**
   * Listeners are removed before the saved values are written and added back after, so filling the
   * fields does not run LoginFieldWatcher.
   */
  @Override public void release() {
    // Update the field values without triggering the watchers
    usernameField.detailView.removeTextChangedListener(usernameWatcher);
    passwordField.detailView.removeTextChangedListener(passwordWatcher);
    usernameField.setDetailText(ForumRepository.state.getUserName());
    passwordField.setDetailText(ForumRepository.state.getPassword());
    usernameField.detailView.addTextChangedListener(usernameWatcher);
    passwordField.detailView.addTextChangedListener(passwordWatcher);
    
    updateLoginButton(false /*pending*/);
  }

  /**
   * Shows "Logged In" only when logged in and not pending. The button is enabled when not logged
   * in, or when pending, and both name and password are non-empty. Example: logged in with both
   * set and not pending gives a disabled "Logged In"; pending gives an enabled "Login".
   */
  void updateLoginButton(boolean pending) {
    // Update the login button state when the username or password changes
    boolean loggedIn = ForumRepository.state.isCookieValid();
    String name = ForumRepository.state.getUserName();
    String password = ForumRepository.state.getPassword();
    log("logged_in: ", loggedIn, ", user_name: ", name, ", password: ", password == null ? null : "***");
    loginButton.setText(AppInfo.translate((loggedIn && !pending) ? "Logged In" : "Login"));
    loginButton.setEnabled((!loggedIn || pending)
        && name != null && name.length() > 0 && password != null && password.length() > 0);
  }

  /**
   * Shows the progress indicator before the request starts and returns the task so the caller can
   * keep it.
   */
  AsyncTask startLogin(TaskCallbackChain loginResultCallback) {
    progressIndicator.show();
    return ForumRepository.loginIfNeeded(loginResultCallback, null /*refererURL*/);
  }
  
  AlertDialog errorDialog;
  
  /**
   * The dialog is created once and reused; only its message and button handlers change per call.
   * An UnknownHostException picks the reconnect message, and any other error the check-connection
   * message. Both buttons share one handler, which tells them apart by the button id.
   */
  void showConnectionError(Object error, DialogInterface.OnClickListener handler) {
    if (ViewStyles.canShowDialog()) {
      if (errorDialog == null) {
        errorDialog = new AlertDialog.Builder(context)
          .setTitle(R.string.connection_error)
          .create();    
      }    
      errorDialog.setMessage(AppInfo.getStringById(error instanceof UnknownHostException 
          ? R.string.disconnect_and_reconnect : R.string.check_your_connection));
      errorDialog.setButton(AlertDialog.BUTTON_NEUTRAL, AppInfo.translate("OK"), handler);    
      errorDialog.setButton(AlertDialog.BUTTON_POSITIVE, AppInfo.translate("Try Again"), handler);         
      // Any Throwable from show() is dropped, so this call never throws.
      try {
        errorDialog.show();
      } catch (Throwable e) {}
    }
  }

  /**
   * The reused view has to be a PostRowView or null, because of the cast. The view type is not
   * read.
   */
  @Override
  public View createView(int viewType, Object data, View reuseView, ViewGroup parent) {
    PostRowView view = (PostRowView) reuseView;
    if (view == null) {
      view = new PostRowView(parent.getContext());
    }    
    // Post ids are shown only while the forum list is hidden.
    view.bind((PostData) data, !ForumRepository.state.showForumList /*showPostId*/, true /*setVisitedStyle*/);
    return view;
  }

  @Override
  public void onViewHidden(View view, boolean pushing) {
    // Called by the NavigationView when a pane leaves the screen; pushing is false when it was
    // popped.
    log("View: ", view, ", forward: ", pushing);
    // Only a pop of the post pane clears the page and forgets the pending post task.
    if (view == webContainer && !pushing) {
      // Clearing the page and the showPostView flag means a restart will not reopen the post.
      loadPostHtml(null);
      pendingPostTask = null;
      ForumRepository.state.showPostView = false;
    }
  }

  @Override
  public void onViewShown(View view, boolean pushing) {
    log("View: ", view, ", forward: ", pushing);
    // On returning to the list while a forum load is still pending, the indicator comes back,
    // since showPostView hid it.
    if (view == postList && !pushing && pendingForumTask != null) {
      progressIndicator.show();
    }
  }

  @Override
  public void onClick(View v) {
    if (v == forumTitle) {
      toggleForumList();
    } else if (v == historyButton) {
      showHistoryMenu();
    } else if (v == refreshForumButton) {
      reloadForums();
    } else if (v == previousPageButton) {
      goToPreviousPage();
    } else if (v == nextPageButton) {
      goToNextPage();
    } else if (v == infoButton) {
      showInfoMenu();
    } else if (v == loginButton) {
      startLogin(loginResultCallback);
    } else if (v == previousPostButton) {
      goBackPost();
    } else if (v == nextPostButton) {
      goForwardPost();
    } else if (v == refreshPostButton) {
      reloadCurrentPost();
    } else if (postToolbar.contains(v)) {
      changeTextZoom(postToolbar.indexOf(v));
    }
  }
}
