/*
 * Drives a RecyclerView of story roles in two modes. In edit mode each role is a full row with an
 * avatar, a name field, a major-role toggle and a delete prompt with confirm and cancel, and the
 * list ends in a footer item that asks the listener to add a role. In read-only mode every item is
 * a small selectable avatar, and the footer is taken out of the list. One StoryRole list backs
 * both modes; the footer is an ordinary entry in it, so the add and read-only methods keep it at
 * the end. The add, remove, read-only and major-role methods do not notify the RecyclerView, while
 * opening or clearing a delete prompt does.
 */
package com.jalnerix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.jalnerix.entity.StoryRole;
import com.jalnerix.listener.StoryRoleListener;
import com.jalnerix.mobok.R;
import com.jalnerix.util.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RoleEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: TYPE_ROLE and TYPE_ADD_ROLE in edit mode, and SMALL_ROLE for every item in
     * read-only mode.
     */
    private static final int TYPE_ROLE = 1;
    private static final int TYPE_ADD_ROLE = 2;
    private static final int SMALL_ROLE = 0;

    private Context context;
    /**
     * The single footer entry. It is located in roles with indexOf, remove and contains, and
     * reassignMajor skips it by identity.
     */
    private StoryRole addRole;
    private List<StoryRole> roles;
    private StoryRoleListener listener;
    /**
     * Starts false, so the constructor's ensureRoles seeds the list with the footer.
     */
    private boolean readOnly = false;
    /**
     * The role whose delete prompt is open. At most one row shows the prompt, since binding
     * compares each role with this field.
     */
    private StoryRole deletingRole;

    /**
     * Toggled by setSelectedRole and drawn as a red border on the small avatar items.
     */
    private StoryRole selectedRole;

    public RoleEditorAdapter(Context context) {
        this.context = context;
        // placeholder item shown as the "add role" footer
        addRole = new StoryRole(UUID.randomUUID().toString(), "", false, false, true);
        ensureRoles();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type leaves holder null; getItemViewType only returns the three handled
        // values.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case SMALL_ROLE:
                View smallRoleItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_editor_role_small, parent, false);
                holder = new SmallRoleHolder(smallRoleItem);
                break;
            case TYPE_ROLE:
                View item = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_editor_role, parent, false);
                holder = new RoleHolder(item);
                break;
            case TYPE_ADD_ROLE:
                View footerItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_editor_role_footer, parent, false);
                holder = new FooterHolder(footerItem);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry binds nothing, so the recycled holder keeps its previous content.
        StoryRole role = roles.get(position);
        if (role != null) {
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_ROLE:
                    RoleHolder roleHolder = (RoleHolder) holder;
                    bindRoleItem(roleHolder, role);
                    break;
                case TYPE_ADD_ROLE:
                    FooterHolder footerHolder = (FooterHolder) holder;
                    bindFooter(footerHolder);
                    break;
                case SMALL_ROLE:
                    SmallRoleHolder itemHolder = (SmallRoleHolder) holder;
                    bindSmallRoleItem(itemHolder, role);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return roles != null ? roles.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        StoryRole role = roles.get(position);
        // Read-only mode is checked first, so every item gets the small layout, even a footer or a
        // null entry.
        if (readOnly) {
            return SMALL_ROLE;
        }
        if (role != null && !role.IsFootRole) {
            return TYPE_ROLE;
        } else {
            return TYPE_ADD_ROLE;
        }
    }

    public void setListener(StoryRoleListener listener) {
        this.listener = listener;
    }

    /**
     * In read-only mode there is no footer, so the role goes to the end. In edit mode it goes just
     * before the footer, or to the end if the footer is absent.
     */
    public void addRole(StoryRole role) {
        ensureRoles();
        if (readOnly) {
            roles.add(role);
            return;
        }
        // keep the footer item last
        int index = roles.indexOf(addRole);
        if (index != -1) {
            roles.add(index, role);
        } else {
            roles.add(role);
        }
    }

    public void addRoles(List<StoryRole> roleList) {
        ensureRoles();
        if (readOnly) {
            roles.addAll(roleList);
            return;
        }
        // The footer is taken out and appended again so the new roles land before it: [A, footer]
        // plus [B, C] becomes [A, B, C, footer].
        roles.remove(addRole);
        roles.addAll(roleList);
        roles.add(addRole);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        // Entering read-only mode removes the footer. Leaving it appends the footer at the end
        // unless it is already there. The adapter is not notified.
        if (this.readOnly) {
            roles.remove(addRole);
        } else if (!roles.contains(addRole)) {
            roles.add(addRole);
        }
    }

    public boolean hasRoleNamed(String roleName) {
        if (roles != null) {
            // Compares names exactly, including case. The footer entry is in the list during edit
            // mode and is checked as well.
            for (StoryRole role : roles) {
                if (role.RoleName.equals(roleName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeRole(StoryRole role) {
        if (roles != null) {
            roles.remove(role);
        }
    }

    public void setMajorRole(StoryRole role) {
        if (roles != null) {
            for (StoryRole r : roles) {
                // Matches by identity, so only the given instance becomes major and every other
                // entry, the footer included, is cleared. A role not in the list leaves all of
                // them cleared.
                if (r == role) {
                    r.IsMajor = true;
                } else {
                    r.IsMajor = false;
                }
            }
        }
    }

    /**
     * Notifies only when a prompt was open, so a call with none open causes no redraw.
     */
    public void clearDeletingRole() {
        if (deletingRole != null) {
            deletingRole = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Selecting the selected role again clears the selection; any other role replaces it. This
     * method does not notify the adapter.
     */
    public void setSelectedRole(StoryRole role) {
        if (selectedRole == null) {
            selectedRole = role;
        } else {
            if (selectedRole == role) {
                selectedRole = null;
            } else {
                selectedRole = role;
            }
        }
    }

    public StoryRole getSelectedRole() {
        return selectedRole;
    }

    // Makes a neighbour of the given role the major one: the role before it,
    // or the role after it when it comes first.
    public StoryRole reassignMajor(StoryRole oldMajor) {
        // Finds the neighbour by name, not identity. result trails the last role seen before the
        // one named like oldMajor, and count flags that the match came first, so the next role is
        // taken instead. With [A, B, C, footer], oldMajor B gives A and oldMajor A gives B. A lone
        // role gives null and keeps its flag, and a name found nowhere gives the last role.
        StoryRole result = null;
        if (roles != null) {
            int count = 0;
            for (StoryRole role : roles) {
                if (role == addRole) {
                    continue;
                }
                if (count != 0) {
                    oldMajor.IsMajor = false;
                    result = role;
                    break;
                }
                if (role.RoleName.equals(oldMajor.RoleName)) {
                    if (result == null) {
                        count++;
                        continue;
                    }
                    break;
                }
                oldMajor.IsMajor = false;
                result = role;
            }
            if (result != null) {
                result.IsMajor = true;
            }
        }
        return result;
    }

    /**
     * Hands out the backing list itself, so changes made through it bypass the footer handling
     * above.
     */
    public List<StoryRole> getRoles() {
        if (roles == null) {
            roles = new ArrayList<>();
        }
        return roles;
    }

    /**
     * Seeds the footer only when the list is empty and editable; a non-empty list is left as it
     * is, even when the footer is missing.
     */
    private void ensureRoles() {
        if (roles == null) {
            roles = new ArrayList<>();
        }
        if (roles.size() == 0) {
            if (!readOnly) {
                if (!roles.contains(addRole)) {
                    roles.add(addRole);
                }
            }
        }
    }

    private void bindFooter(FooterHolder holder) {
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAddRole();
                }
            }
        });
    }

    /**
     * Binds one editable role row. The listeners close over role, so a rebind replaces them with
     * handlers for the new role.
     */
    private void bindRoleItem(RoleHolder holder, final StoryRole role) {
        loadAvatar(holder.avatar, role);
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRoleAvatarClick(role);
                }
            }
        });

        // For the major role, the tag and the selected icon show and the toggle has no handler.
        // Other roles show the unselected toggle, which asks the listener to make them major,
        // passing false where small items pass true.
        if (role.IsMajor) {
            holder.majorTag.setVisibility(View.VISIBLE);
            holder.majorUnselected.setVisibility(View.INVISIBLE);
            holder.majorSelected.setVisibility(View.VISIBLE);
            holder.majorTag.setOnClickListener(null);
            holder.majorUnselected.setOnClickListener(null);
        } else {
            holder.majorSelected.setVisibility(View.GONE);
            holder.majorTag.setVisibility(View.INVISIBLE);
            holder.majorUnselected.setVisibility(View.VISIBLE);
            holder.majorUnselected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRoleSelected(role, false);
                    }
                }
            });
        }

        if (role == deletingRole) {
            holder.deleteLayout.setVisibility(View.VISIBLE);
        } else {
            holder.deleteLayout.setVisibility(View.GONE);
        }
        // In edit mode the count includes the footer row: one role plus the footer gives 2, and
        // the last role cannot be deleted.
        if (getItemCount() <= 2) {
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Setting deletingRole and then redrawing every row closes any prompt on
                        // another row. Nothing happens when there is no listener.
                        deletingRole = role;
                        holder.deleteLayout.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    }
                }
            });
        }
        // Tapping the prompt's background or cancel closes it on this row only, without notifying.
        // deletingRole is cleared and other rows are unchanged.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletingRole = null;
                holder.deleteLayout.setVisibility(View.GONE);
            }
        });
        holder.confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm only reports the role; the role is not removed from roles here.
                if (listener != null) {
                    deletingRole = null;
                    holder.deleteLayout.setVisibility(View.GONE);
                    listener.onRoleDeleted(role);
                }
            }
        });
        holder.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletingRole = null;
                holder.deleteLayout.setVisibility(View.GONE);
            }
    });
        // Name captured at bind time; the focus handler compares against it to decide whether the
        // name changed and whether a clash matters.
        final String originalName = role.RoleName;
        final TextView errorView = holder.errorMsg;
        holder.nameEdit.setText(role.RoleName);
        holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (!focused && view instanceof EditText) {
                    EditText editText = (EditText) view;
                    String newName = editText.getText().toString();
                    // On losing focus the name is checked: an empty name shows an error and keeps
                    // the old name, and a changed name already held by any role shows a different
                    // error. Checking only changed names keeps a role from clashing with itself.
                    if (newName.equals("")) {
                        errorView.setText("角色名不能为空!");
                        errorView.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        errorView.setVisibility(View.GONE);
                        if (!originalName.equals(newName) && isRoleNameTaken(newName)) {
                            errorView.setText("角色名已存在!");
                            errorView.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    errorView.setVisibility(View.GONE);
                    // A valid name is written to the role even without a listener. The listener
                    // hears of it only when the text differs from originalName, and receives the
                    // new name, the old name and the role.
                    role.RoleName = newName;
                    if (listener != null) {
                        if (!newName.equals(originalName)) {
                            role.RoleName = newName;
                            listener.onRoleRenamed(newName, originalName, role);
                        }
                    }
                }
            }
        });
        holder.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key. Clearing focus first runs the focus handler
                // above, so the name is validated and saved before onNameEditDone. Returning true
                // consumes every action, including ones not handled here.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                    holder.nameEdit.clearFocus();
                    if (listener != null) {
                        listener.onNameEditDone();
                    }
                }
                return true;
            }
        });
    }
    
    /**
     * Small items appear only in read-only mode. loadAvatar runs first and may set a border; a
     * selected role then gets the red border on top. An unselected role loses any border unless
     * IsAutoAvatar is set, in which case it keeps what loadAvatar set.
     */
    private void bindSmallRoleItem(SmallRoleHolder holder, final StoryRole role) {
        loadAvatar(holder.avatar, role);
        if (selectedRole == role) {
            holder.avatar.setBorderColor(context.getResources().getColor(R.color.default_app_red));
            holder.avatar.setBorderWidth(AppUtils.dpToPx(context, 1.0f));
        } else {
            if (!role.IsAutoAvatar) {
                holder.avatar.setBorderColor(context.getResources().getColor(R.color.none_color));
                holder.avatar.setBorderWidth(AppUtils.dpToPx(context, 0.0f));
            }
        }
        if (role.IsMajor) {
            holder.majorTag.setVisibility(View.VISIBLE);
        } else {
            holder.majorTag.setVisibility(View.GONE);
        }
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRoleSelected(role, true);
                }
            }
        });
    }

    /**
     * RoleAvatar is treated as a local file path. A path to an existing file loads that file, with
     * the default avatar on error; an empty, null or missing path loads the default. The border is
     * set only when the file exists: none in read-only mode, a 1.0 border in text_97 colour for
     * auto avatars in edit mode, and none otherwise.
     */
    private void loadAvatar(CircleImageView avatar, StoryRole role) {
        if (role.RoleAvatar != null && role.RoleAvatar.length() != 0) {
            File file = new File(role.RoleAvatar);
            if (file.exists()) {
                if (readOnly) {
                    avatar.setBorderWidth(AppUtils.dpToPx(context, 0.0f));
                    avatar.setBorderColor(context.getResources().getColor(R.color.none_color));
                } else {
                    if (role.IsAutoAvatar) {
                        avatar.setBorderWidth(AppUtils.dpToPx(context, 1.0f));
                        avatar.setBorderColor(context.getResources().getColor(R.color.text_97));
                    } else {
                        avatar.setBorderWidth(AppUtils.dpToPx(context, 0.0f));
                        avatar.setBorderColor(context.getResources().getColor(R.color.none_color));
                    }
                }
                Picasso.with(context).load(file).error(
                        R.drawable.default_user_avatar).into(avatar);
            } else {
                Picasso.with(context).load(R.drawable.default_user_avatar).into(avatar);
            }
        } else {
            Picasso.with(context).load(R.drawable.default_user_avatar).into(avatar);
        }
    }

    /**
     * Counts every role whose name equals name, footer included, and reports whether there was at
     * least one.
     */
    private boolean isRoleNameTaken(String name) {
        int count = 0;
        if (roles != null) {
            for (StoryRole role : roles) {
                if (role.RoleName.equals(name)) {
                    count++;
                }
            }
        }
        return count > 0 ? true : false;
    }

    /**
     * Views of an editable role row, looked up once when the holder is created.
     */
    public static class RoleHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatar;
        public ImageView majorTag;
        public RelativeLayout majorUnselected;
        public ImageView deleteButton;
        public EditText nameEdit;
        public TextView errorMsg;
        public ImageView majorSelected;
        public RelativeLayout deleteLayout;
        public TextView confirmText;
        public TextView cancelText;

        public RoleHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.img_role_avatar);
            majorTag = (ImageView) itemView.findViewById(R.id.img_major_role_selected);
            majorUnselected = (RelativeLayout) itemView.findViewById(R.id.img_major_role_unselected);
            deleteButton = (ImageView) itemView.findViewById(R.id.img_delete_role);
            nameEdit = (EditText) itemView.findViewById(R.id.edt_role_name);
            errorMsg = (TextView) itemView.findViewById(R.id.tv_error_msg);
            majorSelected = (ImageView) itemView.findViewById(R.id.img_major_role_tag);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.layout_delete_role);
            confirmText = (TextView) itemView.findViewById(R.id.tv_confirm);
            cancelText = (TextView) itemView.findViewById(R.id.tv_cancel);
        }
    }

    /**
     * Views of a read-only avatar item.
     */
    public static class SmallRoleHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatar;
        public ImageView majorTag;

        public SmallRoleHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.img_role_avatar);
            majorTag = (ImageView) itemView.findViewById(R.id.img_major_role_tag);
        }
    }

    /**
     * Holds the footer's add button.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {

        public TextView addButton;

        public FooterHolder(View itemView) {
            super(itemView);
            addButton = (TextView) itemView.findViewById(R.id.tv_add_role);
        }
    }
}
