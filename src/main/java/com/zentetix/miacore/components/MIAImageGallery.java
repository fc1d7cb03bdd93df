/*
 * Shows a swipeable, optionally zoomable set of images with an "n/total" counter and a gradient
 * scrim over them. onImagesList hands the image list to the inner pager adapter, either using each
 * entry as a URL or building a sized URL from it, and onImageIndex moves the pager. A position
 * requested before the pager exists is parked in laterPosition. It is applied when the components
 * are ready or when new images are set. Tapping an image re-emits the list as it was received,
 * together with the tapped index, as signals.
 */
package com.zentetix.miacore.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentetix.miacore.R;
import com.zentetix.miacore.components.base.MIABaseComponent;
import com.zentetix.miacore.core.IPConstants;
import com.zentetix.miacore.core.PhotoView;
import com.zentetix.miacore.junctions.Receptor;
import com.zentetix.miacore.junctions.Receptors;
import com.zentetix.miacore.junctions.Signal;
import com.zentetix.miacore.junctions.Signals;
import com.zentetix.miacore.widgets.HackyViewPager;

import org.json.JSONArray;

@Receptors({
        @Receptor({"r_images_list", "onImagesList"}),
        @Receptor({"r_image_index", "onImageIndex"}),
})
@Signals({
        @Signal({"s_images_list", "onImagesList"}),
        @Signal({"s_image_index", "onImageIndex"}),
})
public class MIAImageGallery extends MIABaseComponent {

    // Holds the list exactly as received, before any URL building, so taps re-emit the caller's
    // original entries rather than the built URLs.
    private JSONArray raw_images_list = null;
    private String images_list_type = "";
    private String enable_images_zoom = "";
    private String show_scrim = "";
    private String hud_visibility = "";
    private String images_gravity = "";
    private FrameLayout root;
    private HackyViewPager viewPager;
    private ImageGalleryAdapter imageGalleryAdapter;
    private TextView indicator;
    private View scrim;
    // -1 means no pending position; any other value is a page index waiting for the pager to
    // exist.
    private int laterPosition = -1;
    // Stays fully opaque when images_scrim_alpha is absent or unparsable.
    private float scrimAlpha = 1.00f;

    public MIAImageGallery() {

    }

    @Override
    public boolean hasUI() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        root = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.mia_image_gallery, container, false);
        viewPager = (HackyViewPager) root.findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updates the counter while dragging as well as on selection, using the page at
                // the left edge, so the count changes as soon as the next page becomes the
                // leftmost one.
                setIndicatorPosition(position);
            }

            @Override
            public void onPageSelected(int position) {
                setIndicatorPosition(position);
                // Resets every attached page's PhotoView to unscaled, centred zoom so a page
                // zoomed earlier shows at normal size when swiped back to; each child has its own
                // try so one failure does not stop the rest.
                int childCount = viewPager.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    try {
                        View child = viewPager.getChildAt(i);
                        if (child instanceof RelativeLayout) {
                            RelativeLayout root = (RelativeLayout) child;
                            PhotoView image_view = (PhotoView) root.findViewById(R.id.image_view);
                            if (image_view != null) {
                                image_view.zoomTo(1.0f, 0.5f, 0.5f);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        indicator = (TextView) root.findViewById(R.id.indicator);
        scrim = root.findViewById(R.id.scrim);

        // The adapter starts empty so the pager has a working adapter before any list arrives.
        imageGalleryAdapter = new ImageGalleryAdapter(getContext(), new JSONArray());
        viewPager.setAdapter(imageGalleryAdapter);

        // Get properties

        // images_list_type
        try {
            images_list_type = getComponent().optJSONObject("args").optString("images_list_type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // enable_images_zoom
        try {
            enable_images_zoom = getComponent().optJSONObject("args").optString("enable_images_zoom");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // show_scrim
        try {
            show_scrim = getComponent().optJSONObject("args").optString("show_scrim");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // hud_visibility
        try {
            hud_visibility = getComponent().optJSONObject("args").optString("hud_visibility");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // images_gravity
        try {
            images_gravity = getComponent().optJSONObject("args").optString("images_gravity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // images_scrim_alpha
        try {
            String alpha = getComponent().optJSONObject("args").optString("images_scrim_alpha");
            scrimAlpha = Float.parseFloat(alpha);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always apply scrim alpha
        int scrimBaseColor = Color.TRANSPARENT;
        // Alpha is scaled to 0–255 and truncated: the default 1.0 gives 255, and 0.5 gives (int)
        // 127.5 = 127.
        int scrimAlphaColor = Color.argb((int) (255 * scrimAlpha), 0, 0, 0);

        // Hide the scrim if show_scrim == false
        if (show_scrim != null && show_scrim.equalsIgnoreCase("false")) {
            scrim.setVisibility(View.GONE);
        } else {
            scrim.setVisibility(View.VISIBLE);
        }

        // The gradient runs from transparent at the top to black at the configured alpha at the
        // bottom, and is set even when the scrim is hidden.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{scrimBaseColor, scrimAlphaColor});
        scrim.setBackgroundDrawable(gd);

        // Style the component
        styleComponent(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Refreshes the adapter and shows the counter for the first page once the view exists;
        // with an empty adapter this reads "1/0".
        imageGalleryAdapter.notifyDataSetChanged();
        setIndicatorPosition(0);
        componentIsReady();
    }

    @Override
    public void onComponentsReady() {
        super.onComponentsReady();

        // Applies a position requested before the pager existed, then clears it so it is not
        // applied again.
        if (laterPosition != -1) {
            setViewPagerPosition(laterPosition);
            laterPosition = -1;
        }
    }

    @Override
    public Object onMessageReceived(String componentId, String componentName, Object obj) {
        return null;
    }

    // Acts only for the "url" and cdn list types; for any other images_list_type the current
    // images stay as they are and only the counter is set to the first page, without moving the
    // pager.
    private void onImagesList(Object obj) {
        // Set the images list

        if (images_list_type.equalsIgnoreCase("url")) {
            // A null or non-JSONArray payload empties the gallery but leaves raw_images_list as it
            // was.
            if (obj != null && obj instanceof JSONArray) {
                JSONArray imagesList = (JSONArray) obj;
                raw_images_list = imagesList;
                setImages(imagesList);
                setIndicatorPosition(0);
            } else {
                setImages(new JSONArray());
            }
        } else if (images_list_type.equalsIgnoreCase("cdn_image") || images_list_type.equalsIgnoreCase("image_cdn")) {
            if (obj != null && obj instanceof JSONArray) {
                JSONArray imagesList = (JSONArray) obj;
                raw_images_list = imagesList;

                JSONArray newImagesList = new JSONArray();

                for (int i = 0; i < imagesList.length(); i++) {
                    String theUrl = imagesList.optString(i);

                    // Each entry becomes base_cdn, the user_id string, "/", the screen width in
                    // pixels followed by "x0", "/", then the entry; on a 1080-pixel-wide screen
                    // "a.jpg" yields base_cdn + user_id + "/1080x0/a.jpg".
                    String theFinalUrl = IPConstants.getKeySafely("base_cdn") + getResources().getString(R.string.user_id) + "/" + getResources().getDisplayMetrics().widthPixels + "x0" + "/" + theUrl;

                    try {
                        newImagesList.put(theFinalUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                setImages(newImagesList);
                setIndicatorPosition(0);
            } else {
                setImages(new JSONArray());
            }
        }

        // Runs for every list type, so the counter reflects the current count even when no list
        // was applied.
        setIndicatorPosition(0);
    }

    private void setImages(JSONArray images) {
        imageGalleryAdapter.setImages(images);
        imageGalleryAdapter.notifyDataSetChanged();

        // A pending position is applied after the data changes so that it targets the new list.
        if (laterPosition != -1) {
            setViewPagerPosition(laterPosition);
            laterPosition = -1;
        }
    }

    private void onImageIndex(Object obj) {
        // Set the image index

        if (obj != null) {
            // The payload must be an integer string; "2" moves to the third page and shows
            // "3/count", while a non-integer throws out of this method.
            int index = Integer.parseInt(obj.toString());

            setViewPagerPosition(index);
            setIndicatorPosition(index);
        }
    }

    private void setViewPagerPosition(int position) {
        // The move is immediate and not animated; before onCreateView has run, the position is
        // stored for later instead.
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        } else {
            laterPosition = position;
        }
    }

    private void setIndicatorPosition(int position) {
        if (indicator != null) {
            // Shows a one-based position against the adapter's count, e.g. position 0 of 5 images
            // reads "1/5".
            indicator.setText((position + 1) + "/" + imageGalleryAdapter.getCount());
        }
    }

    // Pager adapter in which each page's key object is its own inflated layout, which is why
    // isViewFromObject compares by identity and destroyItem removes that same view.
    class ImageGalleryAdapter extends PagerAdapter {

        private JSONArray images;
        private LayoutInflater inflater;
        private Context context;

        public ImageGalleryAdapter(Context context, JSONArray images) {
            this.context = context;
            this.images = images;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length();
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.mia_image_gallery_item, view, false);
            PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image_view);

            // Every new page starts unzoomed and centred, and zoom is on only when
            // enable_images_zoom is "true" in any letter case.
            imageView.zoomTo(1.0f, 0.5f, 0.5f);
            imageView.setZoomable(hasZoom());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Lets the pager take over a swipe once a zoomed image reaches its edge, so paging
            // still works while zoomed.
            imageView.setAllowParentInterceptOnEdge(true);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fire the images list and image index signals
                    fireSignal("onImagesList", raw_images_list);
                    // The position is captured per page, so each page reports its own index along
                    // with the list as first received.
                    fireSignal("onImageIndex", position);
                }
            });

            {
                String url = images.optString(position);

                if (url != null) {
                    Glide.with(context)
                            .load(url).into(imageView);

                }
            }

            view.addView(imageLayout, 0);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void setImages(JSONArray images) {
            // A null list becomes an empty one, so getCount never has to deal with null.
            if (images == null) {
                this.images = new JSONArray();
            } else {
                this.images = images;
            }
        }

        private boolean hasZoom() {
            if (enable_images_zoom != null && enable_images_zoom.equalsIgnoreCase("true")) {
                return true;
            }

            return false;
        }
    }
}
