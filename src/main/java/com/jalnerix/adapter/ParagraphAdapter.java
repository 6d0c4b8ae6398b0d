/*
 * Drives a RecyclerView that shows story paragraphs as chat bubbles on a major-role or other side,
 * aside text, file-backed pictures and gifs, and a leading padding row. getItemViewType turns each
 * paragraph's Type and IsMajorRole into a view type, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder hands the holder to a bind method. That bind method
 * fills in the avatar, the role name, the text, or an image or gif sized against widths that
 * initWidths fixes at construction. All methods share one synchronized paragraph list. Most
 * mutators edit it, and several delete files, without notifying the view; the hold-time methods
 * sum per-paragraph playback durations.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnerix.entity.StoryRole;
import com.jalnerix.entity.VisibleParagraph;
import com.jalnerix.listener.ItemActionListener;
import com.jalnerix.mobok.R;
import com.jalnerix.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ParagraphAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Index given to the paragraph that setLeadingPadding inserts at position 0.
     */
    private final int baseIndex = 0;
    /**
     * Floor applied by computeHoldTime. Any text shorter than 16 characters (15 x 125 = 1875) ends
     * up with this value.
     */
    private final int textHoldTime = 2000;
    private final int imageHoldTime = 1000;
    private final int gifHoldTime = 2000;
    private final int longHoldTime = 3000;
    private Context context;
    /**
     * Wrapped by Collections.synchronizedList, so each single add, get or remove call locks the
     * list. It is assigned only in the constructor.
     */
    private List<VisibleParagraph> paragraphs;
    /**
     * Width of the list area as passed in, in the same units AppUtils.dpToPx returns. initWidths
     * derives every image and gif bound from it.
     */
    private int containerWidth = 0;
    /**
     * Height that bindPadding forces onto the padding row's text view.
     */
    private int paddingHeight = 0;
    /**
     * The sizing bounds from here down are filled in once by initWidths during construction and
     * read by the size and scale methods.
     */
    private int asideWidth = 0;
    private int contentImageMaxWidth = 0;
    private int contentImageMinWidth = 0;
    private int asideGifMaxWidth = 0;
    private int contentGifMaxWidth = 0;
    private int contentGifMinWidth = 0;
    /**
     * Read when a row is bound, so a change through setLongClickEnabled reaches only rows bound
     * after it.
     */
    private boolean longClickEnabled = true;
    /**
     * Read when a long click happens, not when the row is bound, so a listener set later still
     * reaches rows already on screen. While it is null, long clicks return false.
     */
    private ItemActionListener listener;

    /**
     * Caches the child views of view_chat_from, looked up once so that binding a recycled row does
     * not search the view tree again.
     */
    public static class ChatFromViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;
        public ImageView avatarView;
        public TextView roleNameView;
        public RelativeLayout container;
        public ChatFromViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.reader_item_container);
            avatarView = (ImageView) itemView.findViewById(R.id.imgvAvatar);
            contentView = (TextView) itemView.findViewById(R.id.tvContent);
            roleNameView = (TextView) itemView.findViewById(R.id.tvRoleName);
        }
    }

    /**
     * Same child views as ChatFromViewHolder, taken from the view_chat_to layout.
     */
    public static class ChatToViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;
        public ImageView avatarView;
        public TextView roleNameView;
        public RelativeLayout container;
        public ChatToViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.reader_item_container);
            avatarView = (ImageView) itemView.findViewById(R.id.imgvAvatar);
            contentView = (TextView) itemView.findViewById(R.id.tvContent);
            roleNameView = (TextView) itemView.findViewById(R.id.tvRoleName);
        }
    }

    /**
     * Holder for view_chat_to_picture. The picture goes into the view with id imgvContent_round.
     */
    public static class ChatToPictureViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView roleNameView;
        public ImageView imageView;
        public FrameLayout contentContainer;
        public ChatToPictureViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.imgvAvatar);
            roleNameView = (TextView) itemView.findViewById(R.id.tvRoleName);
            imageView = (ImageView) itemView.findViewById(R.id.imgvContent_round);
            contentContainer = (FrameLayout) itemView.findViewById(R.id.tv_imgvContent);
        }
    }

    /**
     * Holder for view_chat_from_picture, with the same ids as ChatToPictureViewHolder.
     */
    public static class ChatFromPictureViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView roleNameView;
        public ImageView imageView;
        public FrameLayout contentContainer;
        public ChatFromPictureViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.imgvAvatar);
            roleNameView = (TextView) itemView.findViewById(R.id.tvRoleName);
            imageView = (ImageView) itemView.findViewById(R.id.imgvContent_round);
            contentContainer = (FrameLayout) itemView.findViewById(R.id.tv_imgvContent);
        }
    }

    /**
     * Holder for view_chat_to_gif. The gif is drawn by the GifImageView with id gifContent.
     */
    public static class ChatToGifViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView roleNameView;
        public GifImageView gifView;
        public FrameLayout contentContainer;
        public ChatToGifViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.imgvAvatar);
            roleNameView = (TextView) itemView.findViewById(R.id.tvRoleName);
            gifView = (GifImageView) itemView.findViewById(R.id.gifContent);
            contentContainer = (FrameLayout) itemView.findViewById(R.id.tv_imgvContent);
        }
    }

    /**
     * Holder for view_chat_from_gif, with the same ids as ChatToGifViewHolder.
     */
    public static class ChatFromGifViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView roleNameView;
        public GifImageView gifView;
        public FrameLayout contentContainer;
        public ChatFromGifViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.imgvAvatar);
            roleNameView = (TextView) itemView.findViewById(R.id.tvRoleName);
            gifView = (GifImageView) itemView.findViewById(R.id.gifContent);
            contentContainer = (FrameLayout) itemView.findViewById(R.id.tv_imgvContent);
        }
    }

    /**
     * Holder for view_aside, which also serves every view type that has no layout of its own.
     */
    public static class AsideViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;
        public RelativeLayout container;
        public AsideViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.reader_item_container);
            contentView = (TextView) itemView.findViewById(R.id.tvContent);
        }
    }

    /**
     * Holder for view_aside_picture. Its image view is the one scaleAsideImage resizes.
     */
    public static class AsideImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public RelativeLayout container;
        public AsideImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imgvContent);
            container = (RelativeLayout) itemView.findViewById(R.id.reader_item_container);
        }
    }

    /**
     * Holder for view_padding_content. Only the height of its text view is changed.
     */
    public static class PaddingViewHolder extends RecyclerView.ViewHolder {
        public TextView contentView;
        public PaddingViewHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tvContent);
        }
    }

    /**
     * Holder for view_aside_gif. The gif view's layout params must be RelativeLayout params for
     * sizeAsideGif.
     */
    public static class AsideGifViewHolder extends RecyclerView.ViewHolder {
        public GifImageView gifView;
        public RelativeLayout container;
        public AsideGifViewHolder(View itemView) {
            super(itemView);
            gifView = (GifImageView) itemView.findViewById(R.id.gifContent);
            container = (RelativeLayout) itemView.findViewById(R.id.reader_item_container);
        }
    }

    /**
     * initWidths runs last because it needs both context and containerWidth already set. The list
     * starts empty.
     */
    public ParagraphAdapter(Context context, int containerWidth, int paddingHeight) {
        this.context = context;
        this.paragraphs = Collections.synchronizedList(new ArrayList<VisibleParagraph>());
        this.containerWidth = containerWidth;
        this.paddingHeight = paddingHeight;
        initWidths();
    }

    /**
     * Each view type from getItemViewType gets its own layout and holder, inflated without
     * attaching so that RecyclerView adds the row itself. Values with no case here, such as 15,
     * 16, 17, 50 and 51, get view_aside and AsideViewHolder, which matches the default branch of
     * onBindViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case -1:
                View paddingRootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_padding_content, parent, false);
                holder = new PaddingViewHolder(paddingRootView);
                break;
            case 0:
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_to, parent, false);
                holder = new ChatToViewHolder(rootView);
                break;
            case 1:
                View chatFromView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_from, parent, false);
                holder = new ChatFromViewHolder(chatFromView);
                break;
            case 2:
                View asideView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_aside, parent, false);
                holder = new AsideViewHolder(asideView);
                break;
            case 3:
                View asideImageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_aside_picture, parent, false);
                holder = new AsideImageViewHolder(asideImageView);
                break;
            case 4:
                View chatToPictureView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_to_picture, parent, false);
                holder = new ChatToPictureViewHolder(chatToPictureView);
                break;
            case 5:
                View chatFromPictureView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_from_picture, parent, false);
                holder = new ChatFromPictureViewHolder(chatFromPictureView);
                break;
            case 12:
                View chatFromGifView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_from_gif, parent, false);
                holder = new ChatFromGifViewHolder(chatFromGifView);
                break;
            case 13:
                View chatToGifView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_to_gif, parent, false);
                holder = new ChatToGifViewHolder(chatToGifView);
                break;
            case 14:
                View asideGifView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_aside_gif, parent, false);
                holder = new AsideGifViewHolder(asideGifView);
                break;
            default:
                View defaultView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_aside, parent, false);
                holder = new AsideViewHolder(defaultView);
                break;
        }

        return holder;
    }

    /**
     * Switches on getItemViewType again, so each cast matches the holder that onCreateViewHolder
     * made for that value. Any exception from a cast or bind step, such as a layout params cast or
     * a null bitmap, is printed and swallowed, leaving that row partly filled.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The lookup sits outside the try, so position must be within the list.
        VisibleParagraph paragraph = paragraphs.get(position);
        try {
            switch (getItemViewType(position)) {
                case 0:
                    bindChatTo((ChatToViewHolder) holder, paragraph);
                    break;
                case 1:
                    bindChatFrom((ChatFromViewHolder) holder, paragraph);
                    break;
                case 2:
                    bindAside((AsideViewHolder) holder, paragraph);
                    break;
                case 3:
                    bindAsideImage((AsideImageViewHolder) holder, paragraph);
                    break;
                case 4:
                    bindChatToPicture((ChatToPictureViewHolder) holder, paragraph);
                    break;
                case 5:
                    bindChatFromPicture((ChatFromPictureViewHolder) holder, paragraph);
                    break;
                case -1:
                    bindPadding((PaddingViewHolder) holder);
                    break;
                case 12:
                    bindChatFromGif((ChatFromGifViewHolder) holder, paragraph);
                    break;
                case 13:
                    bindChatToGif((ChatToGifViewHolder) holder, paragraph);
                    break;
                case 14:
                    bindAsideGif((AsideGifViewHolder) holder, paragraph);
                    break;
                default:
                    bindAside((AsideViewHolder) holder, paragraph);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return paragraphs == null ? 0 : paragraphs.size();
    }

    /**
     * Type 6 gives chat text: 0 for the major role, 1 otherwise. Type 9 gives picture 4 or 5, Type
     * 15 gives gif 13 or 12, 7 gives aside 2, 10 gives aside image 3, 14 gives aside gif 14, and
     * 11 gives padding -1. Types 16, 17, 50 and 51 map to values that onCreateViewHolder handles
     * only through its default. Any other Type falls back to 1.
     */
    @Override
    public int getItemViewType(int position) {
        VisibleParagraph paragraph = paragraphs.get(position);
        switch (paragraph.Type) {
            case 6:
                return paragraph.IsMajorRole ? 0 : 1;
            case 16:
                return 17;
            case 17:
                return paragraph.IsMajorRole ? 15 : 16;
            case 7:
                return 2;
            case 9:
                return paragraph.IsMajorRole ? 4 : 5;
            case 15:
                return paragraph.IsMajorRole ? 13 : 12;
            case 10:
                return 3;
            case 14:
                return 14;
            case 50:
                return 50;
            case 51:
                return 51;
            case 11:
                return -1;
            default:
                return 1;
        }
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Appends at the end and notifies just that one position, so existing rows keep their bound
     * views.
     */
    public void addParagraph(VisibleParagraph item) {
        paragraphs.add(item);
        this.notifyItemInserted(paragraphs.size() - 1);
    }

    /**
     * Role must equal roleName exactly. A null roleName changes nothing.
     */
    public void removeRoleParagraphs(String roleName) {
        if (paragraphs != null && roleName != null) {
            List<VisibleParagraph> waitToDel = new ArrayList<VisibleParagraph>();
            for (VisibleParagraph paragraph : paragraphs) {
                if (paragraph.Role != null && paragraph.Role.equals(roleName)) {
                    // picture and gif paragraphs keep a file path in Content
                    if ((paragraph.Type == 9 || paragraph.Type == 10 || paragraph.Type == 15 || paragraph.Type == 14)
                            && paragraph.Content != null && paragraph.Content.length() > 0) {
                        AppUtils.deleteFile(paragraph.Content);
                    }
                    waitToDel.add(paragraph);
                }
            }
            // Matches are collected first and removed after the loop, because removing inside the
            // for-each would throw ConcurrentModificationException. No notify call follows, so the
            // caller must refresh the view.
            paragraphs.removeAll(waitToDel);
        }
    }

    /**
     * Appends the whole batch, then rebinds every row through notifyDataSetChanged.
     */
    public void addParagraphs(List<VisibleParagraph> items) {
        paragraphs.addAll(items);
        this.notifyDataSetChanged();
    }

    public void setLongClickEnabled(boolean longClickEnabled) {
        this.longClickEnabled = longClickEnabled;
    }

    /**
     * For each paragraph with a matching Index, the old file at Content is deleted and Content is
     * replaced only if a file exists at newContent; otherwise that paragraph stays as it was. The
     * && keeps deleteOldFileIfNewExists from running on other indexes. No notify call is made.
     */
    public void replaceContentByIndex(String newContent, int index) {
        if (paragraphs != null && paragraphs.size() > 0) {
            for (VisibleParagraph paragraph : paragraphs) {
                if (paragraph.Index == index && deleteOldFileIfNewExists(newContent, paragraph.Content)) {
                    paragraph.Content = newContent;
                }
            }
        }
    }

    /**
     * Unlike replaceContentByIndex, this sets Content on every matching Index with no file check
     * and deletes nothing.
     */
    public void updateContentByIndex(String newContent, int index) {
        if (paragraphs != null && paragraphs.size() > 0) {
            for (VisibleParagraph paragraph : paragraphs) {
                if (paragraph.Index == index) {
                    paragraph.Content = newContent;
                }
            }
        }
    }

    /**
     * For each paragraph of roleName, the old file at RoleAvatarUrl is deleted and the URL
     * switched, but only when newAvatarUrl names an existing file. Example: three paragraphs share
     * one old path. The first match deletes that file, and the next two find nothing to delete but
     * still switch to the new path.
     */
    public void replaceRoleAvatar(String newAvatarUrl, String roleName) {
        if (paragraphs != null) {
            for (VisibleParagraph paragraph : paragraphs) {
                if (paragraph.Role != null && paragraph.Role.equals(roleName)){
                    if (deleteOldFileIfNewExists(newAvatarUrl, paragraph.RoleAvatarUrl)) {
                        paragraph.RoleAvatarUrl = newAvatarUrl;
                    }
                }
            }
        }
    }

    /**
     * Exact match on oldRoleName; paragraphs with a null Role are skipped. Only the in-memory
     * paragraphs change, and nothing is notified.
     */
    public void renameRole(String newRoleName, String oldRoleName) {
        if (paragraphs != null) {
            for (VisibleParagraph paragraph : paragraphs) {
                if (paragraph.Role != null && paragraph.Role.equals(oldRoleName)) {
                    paragraph.Role = newRoleName;
                }
            }
        }
    }

    /**
     * A null or empty RoleName returns false and leaves every flag alone. Otherwise IsMajorRole is
     * cleared on every paragraph and set again only on exact Role matches, so at most that one
     * role counts as major. The result is true if any paragraph matched. getItemViewType reads the
     * flag, so rows switch side only after the caller notifies.
     */
    public boolean markMajorRole(StoryRole storyRole) {
        boolean result = false;
        if (storyRole.RoleName != null && storyRole.RoleName.length() > 0 && paragraphs != null) {
            for (VisibleParagraph paragraph : paragraphs) {
                paragraph.IsMajorRole = false;
                if (paragraph.Role != null && paragraph.Role.equals(storyRole.RoleName)){
                    paragraph.IsMajorRole = true;
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Either way, existing Type 11 items are removed first. When hasPadding is true, a new
     * paragraph built with baseIndex is put at position 0. No notify call is made.
     */
    public void setLeadingPadding(boolean hasPadding) {
        if (paragraphs != null) {
            if (hasPadding) {
                removePaddingItems();
                VisibleParagraph visibleParagraph = new VisibleParagraph(0, 11, baseIndex, "", "", "PADDING_DATA");
                paragraphs.add(0, visibleParagraph);
            }
            else {
                removePaddingItems();
            }
        }
    }

    /**
     * Returns a new list holding the same paragraph objects. Adding to or removing from it leaves
     * the adapter's list alone, but edits to a paragraph's fields are shared.
     */
    public List<VisibleParagraph> getParagraphs() {
        List<VisibleParagraph> newList = new ArrayList<VisibleParagraph>();
        if (paragraphs != null) {
            newList.addAll(paragraphs);
        }
        return newList;
    }

    /**
     * Overwrites HoldTime by Type: 6 and 7 get computeHoldTime of Content, 9 and 10 get 2000, 14
     * and 15 get 3000, 16 and 17 get 1000, and 11, 50 and 51 get 0. A paragraph of any other Type
     * keeps whatever HoldTime it already had.
     */
    public void assignHoldTimes() {
        if (paragraphs != null) {
            for (VisibleParagraph paragraph : paragraphs) {
                switch (paragraph.Type) {
                    case 6:
                        paragraph.HoldTime = computeHoldTime(paragraph.Content);
                        break;
                    case 7:
                        paragraph.HoldTime = computeHoldTime(paragraph.Content);
                        break;
                    case 9:
                        paragraph.HoldTime = 2000;
                        break;
                    case 10:
                        paragraph.HoldTime = 2000;
                        break;
                    case 11:
                        paragraph.HoldTime = 0;
                        break;
                    case 14:
                        paragraph.HoldTime = 3000;
                        break;
                    case 15:
                        paragraph.HoldTime = 3000;
                        break;
                    case 16:
                        paragraph.HoldTime = 1000;
                        break;
                    case 17:
                        paragraph.HoldTime = 1000;
                        break;
                    case 50:
                        paragraph.HoldTime = 0;
                        break;
                    case 51:
                        paragraph.HoldTime = 0;
                        break;
                }
            }
        }
    }

    /**
     * Removes only the first paragraph with that Index. Since i counts the paragraphs passed
     * before the match, it equals the match's position for notifyItemRemoved. When nothing
     * matches, no notify is sent.
     */
    public void removeParagraphByIndex(int index) {
        if (paragraphs != null) {
            VisibleParagraph paragraphToDel = null;
            int i = 0;
            for (VisibleParagraph paragraph : paragraphs) {
                if (paragraph.Index == index) {
                    paragraphToDel = paragraph;
                    break;
                }
                i++;
            }

            if (paragraphToDel != null){
                paragraphs.remove(paragraphToDel);
                this.notifyItemRemoved(i);
            }
        }
    }

    /**
     * Empties the list without a notify call.
     */
    public void clear() {
        if (paragraphs != null) {
            paragraphs.clear();
        }
    }

    /**
     * Gives one past the Index of the last paragraph in list order, not the largest Index.
     * Example: a last Index of 7 gives 8. An empty list yields 2.
     */
    public int nextIndex() {
        return paragraphs != null && paragraphs.size() > 0 ? paragraphs.get(paragraphs.size() - 1).Index + 1 : 2;
    }

    // holdTime: 时间轴播放所需时长
    public int totalHoldTime() {
        int totalHoldTime = 0;
        if (paragraphs != null) {
            // assignHoldTimes runs first, so the sum follows the current Content. Example: a
            // 24-character text (3000), a Type 9 picture (2000) and a Type 11 item (0) total 5000.
            assignHoldTimes();
            for (VisibleParagraph paragraph : paragraphs) {
                totalHoldTime += paragraph.HoldTime;
            }
        }
        return totalHoldTime;
    }

    /**
     * Deletes oldPath and returns true only when a file exists at newPath. deleteFile quietly
     * skips a null oldPath or one with no file behind it.
     */
    private boolean deleteOldFileIfNewExists(String newPath, String oldPath) {
        boolean isOldDeleted = false;
        File newFile = new File(newPath);
        if (newFile.exists()) {
            deleteFile(oldPath);
            isOldDeleted = true;
        }
        return isOldDeleted;
    }

    /**
     * Collects every Type 11 item and removes them after the loop, so all padding items go, not
     * just the first one.
     */
    private void removePaddingItems() {
        if (paragraphs != null) {
            List<VisibleParagraph> waitToDel = new ArrayList<VisibleParagraph>();
            for (VisibleParagraph paragraph : paragraphs) {
                if (paragraph.Type == 11) {
                    waitToDel.add(paragraph);
                }
            }
            paragraphs.removeAll(waitToDel);
        }
    }

    private void bindAside(AsideViewHolder holder, VisibleParagraph item) {
        setTextWithLongClick(item.Content, holder.contentView, item.Index);
    }

    private void bindAsideImage(AsideImageViewHolder holder, VisibleParagraph item) {
        loadImage(item.Content, holder.imageView, ContentKind.AsideImage, item.Index);
    }

    private void bindPadding(PaddingViewHolder holder) {
        // The cast needs the text view to sit in a LinearLayout. Any failure is printed and the
        // row keeps its current size.
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.contentView.getLayoutParams();
            // The assignment happens only when the height differs, so a recycled padding row
            // already at paddingHeight does not request a new layout.
            if (params.height != this.paddingHeight) {
                params.height = this.paddingHeight;
                holder.contentView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindChatTo(ChatToViewHolder holder, VisibleParagraph item) {
        loadAvatar(item.RoleAvatarUrl, holder.avatarView);
        setTextOrHide(item.Role, holder.roleNameView);
        setTextWithLongClick(item.Content, holder.contentView, item.Index);
    }

    private void bindChatToGif(ChatToGifViewHolder holder, VisibleParagraph item) {
        setTextOrHide(item.Role, holder.roleNameView);
        loadAvatar(item.RoleAvatarUrl, holder.avatarView);
        loadGif(item.Content, holder.gifView, ContentKind.ContentGif, item);
    }

    private void bindChatFromGif(ChatFromGifViewHolder holder, VisibleParagraph item) {
        setTextOrHide(item.Role, holder.roleNameView);
        loadAvatar(item.RoleAvatarUrl, holder.avatarView);
        loadGif(item.Content, holder.gifView, ContentKind.ContentGif, item);
    }

    private void bindAsideGif(AsideGifViewHolder holder, VisibleParagraph item) {
        loadGif(item.Content, holder.gifView, ContentKind.AsideGif, item);
    }

    private void bindChatToPicture(ChatToPictureViewHolder holder, VisibleParagraph item) {
        setTextOrHide(item.Role, holder.roleNameView);
        loadAvatar(item.RoleAvatarUrl, holder.avatarView);
        // The background is set before the image, so it still shows when loadImage finds no file.
        holder.imageView.setBackgroundResource(R.drawable.chat_fromv3_img);
        loadImage(item.Content, holder.imageView, ContentKind.ContentImage, item.Index);
    }

    private void bindChatFromPicture(ChatFromPictureViewHolder holder, VisibleParagraph item) {
        setTextOrHide(item.Role, holder.roleNameView);
        loadAvatar(item.RoleAvatarUrl, holder.avatarView);
        holder.imageView.setBackgroundResource(R.drawable.chat_tov3_img);
        loadImage(item.Content, holder.imageView, ContentKind.ContentImage, item.Index);
    }

    private void bindChatFrom(ChatFromViewHolder holder, VisibleParagraph item) {
        loadAvatar(item.RoleAvatarUrl, holder.avatarView);
        setTextOrHide(item.Role, holder.roleNameView);
        setTextWithLongClick(item.Content, holder.contentView, item.Index);
    }

    /**
     * A null text hides the view, but an empty string is still shown. When long clicks are
     * enabled, each bind installs a new handler capturing this text and index, replacing the
     * handler from the row's earlier use.
     */
    private void setTextWithLongClick(final String text, TextView textView, final int index) {
        if (text == null) {
            textView.setVisibility(View.GONE);
        }
        else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
            if (longClickEnabled) {
                textView.setLongClickable(true);
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, text, index);
                            return true;
                        }
                        return false;
                    }
                });
            }
            else {
                textView.setLongClickable(false);
            }
        }
    }

    /**
     * Null or empty text hides the view, unlike setTextWithLongClick, which hides only on null.
     */
    private void setTextOrHide(String text, TextView textView) {
        if (text == null || text.length() <= 0) {
            textView.setVisibility(View.GONE);
        }
        else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    /**
     * With a null path or no file there, the view is left as it was. Otherwise the whole file is
     * decoded on the binding thread, set, and the view sized by kind. If decoding fails,
     * decodeFile returns null, the width call throws, and the exception ends in the catch of
     * onBindViewHolder.
     */
    private void loadImage(final String path, ImageView view, ContentKind kind, final int index) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                view.setImageBitmap(bitmap);
                if (kind == ContentKind.AsideImage) {
                    scaleAsideImage(view, bitmap.getWidth(), bitmap.getHeight());
                }
                if (kind == ContentKind.ContentImage) {
                    sizeContentImage(view, bitmap.getWidth(), bitmap.getHeight());
                }
                if (longClickEnabled){
                    view.setLongClickable(true);
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                // Picture rows call the two-argument onItemClick, with no text,
                                // unlike text rows.
                                listener.onItemClick(v, index);
                                return true;
                            }
                            return false;
                        }
                    });
                }
                else {
                    view.setLongClickable(false);
                }
            }
        }
    }

    /**
     * A null path or missing file leaves the view untouched, as in loadImage. The drawable is set
     * as the background, and its loop count is applied before sizing. A file that cannot be read
     * as a gif throws IOException, which is printed here.
     */
    private void loadGif(String path, GifImageView gifView, ContentKind kind, VisibleParagraph paragraph) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    GifDrawable gifDrawable = new GifDrawable(file.getAbsolutePath());
                    gifView.setBackgroundDrawable(gifDrawable);
                    applyLoopCount(gifDrawable, paragraph);
                    if (kind == ContentKind.AsideGif) {
                        sizeAsideGif(gifView, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
                    }
                    if (kind == ContentKind.ContentGif) {
                        sizeContentGif(gifView, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses loopCount from ParagraphAttributes when present. Otherwise it sets 0, which the gif
     * library treats as looping without end.
     */
    private void applyLoopCount(GifDrawable gifDrawable, VisibleParagraph paragraph) {
        if (paragraph != null && paragraph.ParagraphAttributes != null) {
            gifDrawable.setLoopCount(paragraph.ParagraphAttributes.loopCount);
        }
        else {
            gifDrawable.setLoopCount(0);
        }
    }

    /**
     * An empty path shows default_avatar. A path to a missing file is logged and shows
     * default_avatar too.
     */
    private void loadAvatar(String path, final ImageView view) {
        // A null path takes this same default-avatar branch.
        if (path == null || path.length() == 0) {
            Picasso.with(context).load(R.drawable.default_avatar).into(view);
        }
        else {
            File file = new File(path);
            if (file.exists()) {
                // Picasso loads the file off the calling thread and fills the view once it is
                // ready.
                Picasso.with(context).load(file).into(view);
            }
            else {
                Log.d("DEBUG", String.format("image is missing %s", file.getAbsolutePath()));
                Picasso.with(context).load(R.drawable.default_avatar).into(view);
            }
        }
    }

    /**
     * Fits the width into the range contentImageMinWidth to contentImageMaxWidth, keeping the
     * aspect ratio whenever it scales. Example with bounds 720 and 870: a 1000x500 bitmap becomes
     * 870 by 435 (scale 0.87), a 400x300 one becomes 720 by 540 (scale 1.8), and an 800x600 one
     * keeps its size.
     */
    private void sizeContentImage(ImageView view, int w, int h) {
        float maxScale = contentImageMaxWidth / (float) w;
        float minScale = contentImageMinWidth / (float) w;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (w > contentImageMaxWidth) {
            params.width = contentImageMaxWidth;
            params.height = (int) (maxScale * h);
        }
        else if (w < contentImageMinWidth) {
            params.width = contentImageMinWidth;
            params.height = (int) (minScale * h);
        }
        else {
            params.width = w;
            params.height = h;
        }
        view.setLayoutParams(params);
    }

    /**
     * Same rule as sizeContentImage but with the gif bounds. The cast requires the gif view to sit
     * in a FrameLayout.
     */
    private void sizeContentGif(GifImageView gifImageView, int w, int h) {
        float maxScale = contentGifMaxWidth / (float) w;
        float minScale = contentGifMinWidth / (float) w;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gifImageView.getLayoutParams();
        if (w > contentGifMaxWidth) {
            params.width = contentGifMaxWidth;
            params.height = (int) (maxScale * h);
        }
        else if (w < contentGifMinWidth) {
            params.width = contentGifMinWidth;
            params.height = (int) (minScale * h);
        }
        else {
            params.width = w;
            params.height = h;
        }
        gifImageView.setLayoutParams(params);
    }

    /**
     * The upper bound is asideGifMaxWidth, while the lower bound is contentGifMinWidth. Example
     * with bounds 720 and 1032: a 1200x600 gif becomes 1032 by 516 (scale 0.86).
     */
    private void sizeAsideGif(GifImageView gifImageView, int w, int h) {
        float maxScale = asideGifMaxWidth / (float) w;
        float minScale = contentGifMinWidth / (float) w;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gifImageView.getLayoutParams();
        if (w > asideGifMaxWidth) {
            params.width = asideGifMaxWidth;
            params.height = (int) (maxScale * h);
        }
        else if (w < contentGifMinWidth) {
            params.width = contentGifMinWidth;
            params.height = (int) (minScale * h);
        }
        else {
            params.width = w;
            params.height = h;
        }
        gifImageView.setLayoutParams(params);
    }

    /**
     * Always sets the width to asideWidth and scales the height by the same factor. Example:
     * asideWidth 1032 and a 516x300 bitmap give scale 2.0 and height 600.
     */
    private void scaleAsideImage(ImageView view, int w, int h) {
        float scale = asideWidth / (float) w;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = asideWidth;
        params.height = (int) (scale * h);
        view.setLayoutParams(params);
    }

    /**
     * Counts 125 per character of content, and null or empty content counts 0 before the floor.
     * Example: 24 characters give 3000, while 10 characters give 1250 and so fall back to
     * textHoldTime.
     */
    private int computeHoldTime(String content) {
        int computedTime = 0;
        if (content != null && content.length() > 0) {
            computedTime = content.length() * 125;
        }
        // 最短两秒.
        return computedTime >= textHoldTime ? computedTime : textHoldTime;
    }

    /**
     * Does nothing for a null path or a path with no file behind it.
     */
    private void deleteFile(String path) {
        if (path == null) {
            return;
        }
        File oldFile = new File(path);
        if (oldFile.exists()) {
            oldFile.delete();
        }
    }

    /**
     * Content image and gif bounds are the container width minus 120 dp for the minimum and minus
     * 70 dp for the maximum. The aside image width and aside gif maximum are the container width
     * minus 16 dp, each margin converted by AppUtils.dpToPx.
     */
    private void initWidths() {
        this.contentImageMinWidth = this.containerWidth - AppUtils.dpToPx(context, 120.0F);
        this.contentImageMaxWidth = (this.containerWidth - AppUtils.dpToPx(context, 70.0F));
        this.asideWidth = this.containerWidth - AppUtils.dpToPx(context, 16.0F);
        this.contentGifMinWidth = this.containerWidth - AppUtils.dpToPx(context, 120.0F);
        this.contentGifMaxWidth = (this.containerWidth - AppUtils.dpToPx(context, 70.0F));
        this.asideGifMaxWidth = this.containerWidth - AppUtils.dpToPx(context, 16.0F);
    }

    /**
     * Chooses the sizing step: AsideImage selects scaleAsideImage, ContentImage selects
     * sizeContentImage, AsideGif selects sizeAsideGif, and ContentGif selects sizeContentGif.
     */
    private enum ContentKind {
        AsideImage,
        ContentImage,
        AsideGif,
        ContentGif
    }
}
