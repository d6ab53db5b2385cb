/*
 * Shows a list of photo URIs as fixed-size square thumbnails, each with an optional delete icon
 * over its bottom-end corner. The constructor works out the thumbnail size from the screen width
 * and a per-row count, and every cell view is built in code rather than inflated. Each view holder
 * reports clicks with the URI it was last bound to, through an inner listener. The adapter records
 * the selection, drops deleted URIs from its own list and then passes both events on to the
 * caller's OnPhotoActionListener. Every change to the list refreshes the whole data set.
 */
package com.honeywell.his.ha.dc.c.l.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.honeywell.his.ha.dc.R;
import com.honeywell.his.ha.dc.util.DensityUtil;
import com.honeywell.his.ha.dc.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private Context context;
    private List<Uri> photoUris = new ArrayList<>();
    private int thumbnailSize; // 缩略图尺寸
    private int spacing; // 照片间距
    private int deleteIconSize; // 删除图标尺寸
    private int margin;
    /**
     * Appends to the end and redraws every cell, not just the new one.
     */
    public void addPhoto(Uri photoUri) {
        photoUris.add(photoUri);
        notifyDataSetChanged();
    }
    /**
     * Width one cell takes including the spacing on both sides; with a 236 px thumbnail and 15 px
     * spacing this gives 266 px.
     */
    public int getPhotoSlotWidth() {
        int totalSpacing = spacing * 2;
        return thumbnailSize + totalSpacing;
    }
    public int getItemCount() {
        return photoUris.size();
    }
    /**
     * Last URI clicked in any cell; only the photo-click callback writes it.
     */
    private Uri selectedUri;
    private boolean showDeleteButton = true; // 是否显示删除按钮，默认显示

    /**
     * Builds a new list on each call with the string form of every URI in display order, so later
     * edits to it don't affect the adapter.
     */
    public List<String> getPhotoPaths() {
        List<String> photoPaths = new ArrayList<>();
        for (Uri uri : photoUris) {
            photoPaths.add(uri.toString());
        }
        return photoPaths;
    }

    /**
     * Delete-icon visibility is set on every bind because holders are recycled across positions.
     */
    public void onBindViewHolder(PhotoAdapter.PhotoViewHolder holder, int position) {
        // 绑定照片到ImageView
        ImageView photoView = holder.getPhotoView();

        // 设置删除按钮的可见性
        holder.deleteView.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);

        // Positions past the end of the list leave the holder's previous image, URI and listeners
        // as they were.
        if (position < photoUris.size()) {// 如果有照片

            // 加载图片
            ImageLoader.getInstance().displayImage(String.valueOf(photoUris.get(position)), photoView, displayOptions);
            // 设置当前照片Uri
            holder.setPhotoUri(photoUris.get(position));

            // 绑定点击监听器
            holder.bindClickListeners();
        }
    }

    /**
     * Built once in the constructor and shared by every image load.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Defaults to four thumbnails per row.
     */
    public PhotoAdapter(Context context, OnPhotoActionListener listener, boolean showDeleteButton) {
        this(context, listener, showDeleteButton, 4);
    }

    public PhotoAdapter(Context context, OnPhotoActionListener listener, boolean showDeleteButton, int photoCountPerRow) {
        this.context = context;
        this.listener = listener;
        margin = DensityUtil.dp2px(context, 10);
        spacing = DensityUtil.dp2px(this.context, 5); // 照片间距5dp
        // Screen width minus the outer margin on both sides and one spacing gap before, between
        // and after the photos; at 1080 px wide and 3 px per dp (margin 30, spacing 15) with four
        // per row this is 1080 - 60 - 75 = 945 px.
        int availableWidth = ScreenUtil.getScreenWidth(this.context) - margin *2 - spacing * (photoCountPerRow+1);
        // Integer division drops the remainder, so 945 / 4 gives 236 px; a per-row count of zero
        // would throw here.
        thumbnailSize = availableWidth/photoCountPerRow;
        // 删除图标尺寸
        deleteIconSize = context.getResources().getDimensionPixelSize(R.dimen.photo_delete_icon_size);
        // 初始化显示删除按钮的状态
        this.showDeleteButton = showDeleteButton;

        // Images are cached in memory, turned by their EXIF orientation, decoded with power-of-two
        // downsampling and held as RGB_565 at two bytes per pixel to save memory.
        DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
        displayOptionsBuilder.cacheInMemory(true);
        displayOptionsBuilder.considerExifParams(true);
        displayOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        displayOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        displayOptions = displayOptionsBuilder.build();

        init();
    }

    private void init() {
    }

    private OnPhotoActionListener listener;

    // 设置照片列表
    public void setPhotos(List<Uri> photoPaths) {
        // Replaces rather than merges; a null list leaves the adapter empty.
        setPhotoUris(photoPaths);
        notifyDataSetChanged();
    }

    // 移除指定照片的方法
    public void removePhoto(Uri photoUri) {
        if (photoUris != null) {
            // Stops at the first equal URI, so only one copy of a duplicate is removed; an unknown
            // URI changes nothing and triggers no refresh.
            for (int i = 0; i < photoUris.size(); i++) {
                if (photoUris.get(i).equals(photoUri)) {
                    photoUris.remove(i);
                    notifyDataSetChanged();
                    return; // 删除指定照片后立即返回
                }
            }
        }
    }

    // 私有辅助方法，用于设置照片URI列表
    private void setPhotoUris(List<Uri> photoPaths) {
        // Clears first and then copies the elements, so the caller's list is not kept and later
        // changes to it don't show up here.
        this.photoUris.clear();
        if (photoPaths != null) {
            this.photoUris.addAll(photoPaths);
        }
    }

    // 创建ViewHolder
    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 创建容器Layout
        RelativeLayout container = new RelativeLayout(context);
        
        // 创建照片ImageView
        ImageView photoView = new ImageView(context);
        // The holder looks up both image views by these ids, so they must be set before the holder
        // is constructed.
        photoView.setId(R.id.photoView);
        RelativeLayout.LayoutParams photoParams = new 
            RelativeLayout.LayoutParams(thumbnailSize, thumbnailSize);
        photoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The photo is added first so that the delete overlay added later draws on top of it.
        container.addView(photoView, photoParams);
        
        // 添加适当的间距
        container.setPadding(0, spacing, 0, spacing);
        
        // 创建删除按钮容器
        RelativeLayout deleteContainer = new RelativeLayout(context);
        // The overlay has the photo's size and is centred like it, so the icon's corner alignment
        // lands on the photo's corner.
        RelativeLayout.LayoutParams deleteContainerParams = new 
            RelativeLayout.LayoutParams(thumbnailSize, thumbnailSize);
        deleteContainerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        // 创建删除图标ImageView
        ImageView deleteView = new ImageView(context);
        RelativeLayout.LayoutParams deleteParams = new 
            RelativeLayout.LayoutParams(deleteIconSize, deleteIconSize);
        // Pins the icon to the bottom and end edges of the overlay.
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        deleteView.setImageResource(R.drawable.delete_icon);
        deleteView.setId(R.id.delete_text);
        deleteContainer.addView(deleteView, deleteParams);
        
        // 添加删除按钮容器到主容器，确保删除按钮在最上层
        container.addView(deleteContainer, deleteContainerParams);
        
        // 包装整个布局创建ViewHolder
        PhotoViewHolder.PhotoActionListener viewHolderListener = new PhotoViewHolder.PhotoActionListener() {
            // This listener captures the adapter, so every cell works on the adapter's one list
            // and callback.
            @Override
            public void onPhotoClick(Uri photoUri) {
                selectedUri = photoUri;
                if (listener != null) {
                    listener.onPhotoClick(selectedUri);
                }
            }

            @Override
            public void onDeleteClick(Uri photoUri) {
                // The local list is updated and refreshed before the external listener hears of
                // the deletion, so the caller already sees the shorter list.
                removePhoto(photoUri);
                if (listener != null) {
                    listener.onDeleteClick(photoUri);
                }

            }
        };
        return new PhotoViewHolder(container, viewHolderListener);
    }

    /**
     * Callback for the screen that uses the adapter; both methods get the URI of the tapped cell,
     * and a deletion arrives after the adapter has already removed it.
     */
    public interface OnPhotoActionListener {
        void onPhotoClick(Uri photoUri);
        void onDeleteClick(Uri photoUri);
    }

    /**
     * Keeps the two image views and the URI from the latest bind; its click listeners are made
     * once and read that URI when tapped, so they report whatever photo the holder shows at click
     * time.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private ImageView deleteView;
        private PhotoActionListener listener;
        // 当前绑定的照片URI，用于按钮回调
        private Uri photoUri;
        // 照片点击监听器
        private View.OnClickListener photoClickListener;
        // 删除按钮点击监听器
        private View.OnClickListener deleteClickListener;

        public PhotoViewHolder(View view, PhotoActionListener listener) {
            super(view);
            // Both lookups depend on the ids set in onCreateViewHolder; a view built any other way
            // would leave these null.
            photoView = view.findViewById(R.id.photoView);
            deleteView = view.findViewById(R.id.delete_text);

            this.listener = listener;
            // Listeners are only created here; bindClickListeners attaches them to the views.
            setupClickListeners();
        }

        private void setupClickListeners() {
            // 照片点击事件
            photoClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // photoUri is still null if the holder was never bound to a position inside
                    // the list.
                    if (listener != null) {
                        listener.onPhotoClick(photoUri);
                    }
                }
            };

            // 删除按钮点击事件
            deleteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteClick(photoUri);
                    }
                }
            };
        }

        /**
         * Attaches the same two listener objects on every bind, replacing the earlier reference
         * with the same object.
         */
        public void bindClickListeners() {
            photoView.setOnClickListener(photoClickListener);
            deleteView.setOnClickListener(deleteClickListener);
        }

        public ImageView getPhotoView() {
            return photoView;
        }

        /**
         * Must be set before the user can tap, since both listeners read this field.
         */
        public void setPhotoUri(Uri uri) {
            this.photoUri = uri;
        }

        /**
         * Package-private bridge from the holder back to the adapter, implemented in
         * onCreateViewHolder.
         */
        interface PhotoActionListener {
            void onPhotoClick(Uri photoUri);
            void onDeleteClick(Uri photoUri);
        }
    }
}
