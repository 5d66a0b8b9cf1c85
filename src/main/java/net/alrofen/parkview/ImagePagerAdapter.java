/*
 * Supplies a ViewPager with zoomable PhotoViews, one page per image URL, filled from the image
 * cache or from a placeholder. instantiateItem reuses a recycled view when one is free and shows
 * the cached file as a still or animated GIF or as a decoded bitmap. It turns the page 90 degrees
 * when the image and the pager box have opposite orientations. That choice is stored as the view's
 * tag, so reapplyRotations can re-turn every live page against the owner's current edgeOnTop
 * value, and destroyItem returns pages to the recycle lists.
 */
package net.alrofen.parkview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.ViewHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import gif.GifDecoder;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

class ImagePagerAdapter extends PagerAdapter {
    final PostPagerView owner;
    /**
     * Ratio by which one side must exceed the other before an image or the pager box counts as
     * landscape or portrait; near-square shapes never trigger rotation.
     */
    final float aspectThreshold;

    List imageUrls;
    /**
     * Pages currently attached to the pager; reapplyRotations walks only these.
     */
    HashSet<PhotoView> activeViews = new HashSet<PhotoView>(11);
    /**
     * Decoded once on first need and then shared by every page that lacks a cached image.
     */
    Bitmap placeholderBitmap;
    /**
     * Views removed by destroyItem and waiting for reuse: PhotoViews go to recycledViews and
     * ViewHelper pages go to recycledOtherViews.
     */
    private LinkedList recycledViews, recycledOtherViews;

    ImagePagerAdapter(final PostPagerView owner_) {
        this.owner = owner_;
        this.aspectThreshold = 1.10f;

        this.recycledViews = new LinkedList();
        this.recycledOtherViews = new LinkedList();
    }

    public void setImageUrls(final List imageURLs_) {
        AppInfo.log(" imageURLs: ", imageUrls);

        AppInfo.log("image_urls: ", imageURLs_);
        // Notifies the pager only when the new list differs by equals, so passing an equal list
        // keeps the current pages.
        if (imageUrls == null || ! imageUrls.equals(imageURLs_)) {
            imageUrls = imageURLs_;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() { return imageUrls == null ? 0 : imageUrls.size(); }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A view sitting in the recycle list no longer belongs to any page, even if the pager
        // still holds it as an object.
        return view == object && ! recycledViews.contains(view);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AppInfo.log("position: ", position);

        // A null result means the image is not cached yet, and loadImage then shows the
        // placeholder.
        final CacheFileInfo cacheFileInfo = ForumRepository.getCacheFileInfo(
            (String)imageUrls.get(position));

        PhotoView view;
        if (recycledViews.isEmpty()) {
            view = new PhotoView(container.getContext());
        } else {
            view = (PhotoView)recycledViews.remove(0);
        }

        container.addView(view);
        // Zoom levels and click listener are set once attached: PhotoView gives a recycled view a
        // new attacher when it is attached again.
        view.setMediumScale(2.0f);
        view.setMaximumScale(8.0f);
        // PhotoView's attacher takes the touches and reports a tap to its view-tap listener only.
        view.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override public void onViewTap(View tapped, float x, float y) { owner.onClick(tapped); }
        });
        loadImage(cacheFileInfo, view);
        activeViews.add(view);

        return view;
    }

    /**
     * <code>cacheFileInfo</code> may be null, in which case this
     * method will load placeholder image.
     */
    void loadImage(final CacheFileInfo cacheFileInfo, final PhotoView view) {
        final boolean imageCached = cacheFileInfo != null;
        AppInfo.log("cache_file_info: ", cacheFileInfo);
        if (imageCached) {
            AppInfo.log(cacheFileInfo.getFile());
        }

        // On a GIF failure the error is only logged, and the view keeps whatever drawable it
        // already had; no placeholder is shown.
        if (imageCached && cacheFileInfo.isGIF) {
            try {
                loadGif(cacheFileInfo.getFile(), view);
            } catch (Exception e) {
                AppInfo.logError(e);
            }
        } else {
            Bitmap bitmap = null;
            if (imageCached) {
                bitmap = BitmapFactory.decodeFile(cacheFileInfo.getFile().getPath());
            }

            // Covers both an uncached image and a cached file that BitmapFactory could not decode.
            if (bitmap == null) {
                if (placeholderBitmap == null) {
                    placeholderBitmap = BitmapFactory.decodeResource(
                        AppInfo.resources, R.drawable.placeholder_image);
                    AppInfo.log("placeholderBitmap: ", placeholderBitmap);
                }
                bitmap = placeholderBitmap;
            }

            AppInfo.log("image_cached: ", imageCached, ", bitmap: ", bitmap);
            if (bitmap != null) {
                updateRotationTag(view, bitmap);
                view.setImageBitmap(bitmap);
            }
        }
    }

    void loadGif(final File file, final PhotoView view) throws FileNotFoundException {
        final GifDecoder decoder = new GifDecoder();
        // Reads the whole file through a 64000-byte buffer and decodes the frames before the first
        // one is shown.
        decoder.read(new BufferedInputStream(new FileInputStream(file), 64000));
        decoder.decodeFrames();
        final int frame_count = decoder.getFrameCount(), loop_count = decoder.getLoopCount();
        AppInfo.log("GIF frame_count: ", frame_count, ", loop_count: ", loop_count);
        Bitmap bm = decoder.getFrame(0);
        // Only the first frame decides the rotation; later frames do not affect it.
        updateRotationTag(view, bm);
        final BitmapDrawable first_bm = new BitmapDrawable(bm);
        if (frame_count == 1) {
            view.setImageDrawable(first_bm);
        } else {
            final AnimationDrawable drawable = new AnimationDrawable();
            // Animations with a loop count from 1 to 9 play once and stop, while a count of 0, or
            // of 10 and above, repeats without end.
            drawable.setOneShot(
                loop_count != 0 && loop_count < 10);
            drawable.setVisible(true, true);
            drawable.addFrame(first_bm, decoder.getDelay(0));
            for (int jframe = 1; jframe < frame_count; ++jframe) {
                bm = decoder.getFrame(jframe);
                final int jdelay = decoder.getDelay(jframe);
                final BitmapDrawable jbm = new BitmapDrawable(bm);
                drawable.addFrame(jbm, jdelay);
            }
            drawable.start();
            view.setImageDrawable(drawable);
        }
    }

    void updateRotationTag(final PhotoView view, final Bitmap bitmap) {
        final int image_width = bitmap.getWidth();
        final int image_height = bitmap.getHeight();

        final int view_width = owner.boxHolder.getWidth();
        final int view_height = owner.boxHolder.getHeight();

        AppInfo.log("image_width: ", image_width, ", image_height: ", image_height);
        AppInfo.log("view_width: ", view_width, ", view_height: ", view_height);

        // Rotates only when the image and the box have opposite orientations, each by more than
        // the threshold. Example: a 1000x500 image in a 600x1000 box gives 1000 > 550 and 1000 >
        // 660, so it rotates; a 1000x950 image does not, because 1000 is not above 1045.
        final boolean rotate90degrees =
            (image_width > image_height * aspectThreshold &&
             view_height > view_width * aspectThreshold) ||
            (image_height > image_width * aspectThreshold &&
             view_width > view_height * aspectThreshold);
        // reapplyRotations reads this tag back; pages that never received a bitmap keep a null tag
        // and are skipped there.
        rotateView(view, rotate90degrees);
        view.setTag(rotate90degrees);
    }

    void rotateView(final PhotoView view, final boolean rotate90degrees) {
        // Sideways images turn 270 degrees for the left-edge-on-top setting and 90 otherwise;
        // upright ones turn 180 for bottom-edge-on-top and 0 otherwise.
        final int rotation = rotate90degrees ? (
            owner.edgeOnTop == "Left Edge On Top" ? 270 : 90
            ) : (owner.edgeOnTop == "Bottom Edge On Top" ? 180 : 0);
        AppInfo.log("rotate90degrees: ", rotate90degrees, ", rotation: ", rotation);
        view.setRotationTo(rotation);
    }

    void reapplyRotations() {
        for (final PhotoView view : activeViews) {
            final Boolean rotate90degrees_bxd = (Boolean)view.getTag();
            if (rotate90degrees_bxd != null) {
                rotateView(view, rotate90degrees_bxd);
            }
        }
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        AppInfo.log("position: ", position);

        if (object instanceof ViewHelper) {
            final ViewHelper helper = (ViewHelper)object;
            helper.release();
            container.removeView(helper);
            recycledOtherViews.add(helper);
        } else {
            final PhotoView view = (PhotoView)object;
            container.removeView(view);
            activeViews.remove(view);
            recycledViews.add(view);
        }
    }

}
