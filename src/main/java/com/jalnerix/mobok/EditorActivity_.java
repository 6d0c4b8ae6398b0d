/*
 * Subclass of EditorActivity that binds the story editor's many views and handlers and routes base
 * methods to the threads they need. onCreate creates the preferences and registers this activity
 * with its own OnViewChangedNotifier while the base onCreate runs, then sets the layout. Each
 * setContentView overload notifies onViewChanged, which looks up the view fields, attaches click,
 * editor-action, touch and text listeners, and finally calls initViews. loadPreview is the only
 * method sent to BackgroundExecutor. The paragraph, role, preview, content and text display
 * methods are posted to the main looper, scrollToLast is posted with a 300 ms delay, and
 * onActivityResult dispatches five request codes to matching handle methods.
 */
package com.jalnerix.mobok;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnerix.api.AppPreferences;
import com.jalnerix.entity.VisibleParagraph;
import com.jalnerix.widget.MobokRecyclerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditorActivity_
    extends EditorActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The activity's own notifier. It has to be current while onCreate registers the activity, so
     * that the setContentView notification reaches onViewChanged.
     */
    private final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();
    /**
     * Handler on the main looper that every UI-bound override below posts through. Plain posts
     * therefore run on the UI thread in the order they were made.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns a builder whose intent targets EditorActivity_, so the subclass with its bindings is
     * what gets launched.
     */
    public static EditorIntentBuilder intent(Context context) {
        return new EditorIntentBuilder(context);
    }

    @Override
    public void deleteParagraph(final int position) {
        // The position is used as passed, but only when the runnable runs later on the UI thread,
        // so it indexes the list as it stands at that moment.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                EditorActivity_ .super.deleteParagraph(position);
            }

        });
    }

    @Override
    public void updateParagraph(final VisibleParagraph paragraph) {
        // The paragraph reference is captured, not its contents, so changes made to the object
        // before the post runs are seen by the base method.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                EditorActivity_ .super.updateParagraph(paragraph);
            }

        });
    }

    @Override
    public void scrollToLast() {
        // The base scroll runs 300 ms after the call, after any plain posts made just before it,
        // such as showParagraph. The call itself returns at once.
        mainHandler.postDelayed(new Runnable() {


            @Override
            public void run() {
                EditorActivity_ .super.scrollToLast();
            }

        }, 300);
    }

    @Override
    public void refreshRoles() {
        // Posted like the other display methods, so the role lists can be refreshed from any
        // thread while the base method touches views only on the UI thread.
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                EditorActivity_ .super.refreshRoles();
            }

        });
    }

    @Override
    public void refreshPreview() {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                EditorActivity_ .super.refreshPreview();
            }

        });
    }

    @Override
    public void refreshContent() {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                EditorActivity_ .super.refreshContent();
            }

        });
    }

    @Override
    public void showText(final String text) {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                EditorActivity_ .super.showText(text);
            }

        });
    }

    @Override
    public void refreshSmallRoles() {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                EditorActivity_ .super.refreshSmallRoles();
            }

        });
    }

    private void bindActivityHelper(Bundle savedInstanceState) {
        // preferences is created before super.onCreate runs, so the base onCreate can already read
        // it. Unlike the view fields, it does not wait for setContentView.
        preferences = new AppPreferences(this);
        // Registers with the current notifier, which onCreate has just set to activityHelper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void loadPreview() {
        // Runs the base loadPreview on a background thread and returns at once. The id
        // "PreviewTaskId" lets BackgroundExecutor's cancel-by-id call reach this task while it is
        // pending or running.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("PreviewTaskId", 0, "") {


            @Override
            public void execute() {
                try {
                    EditorActivity_ .super.loadPreview();
                } catch (Throwable localThrowable) {
                    // A failure in the preview task goes to the default uncaught-exception handler
                    // instead of ending silently in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
                }
            }

        });
    }

    @Override
    public void showParagraph(final VisibleParagraph paragraph) {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                EditorActivity_ .super.showParagraph(paragraph);
            }

        });
    }

    public static class EditorIntentBuilder
        extends ActivityIntentBuilder<EditorIntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public EditorIntentBuilder(Context context) {
            super(context, EditorActivity_.class);
        }

        /**
         * Launches through a held support fragment first, then through a framework fragment, and
         * otherwise from the constructor's context. Whichever launches it receives the result.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    super.startForResult(requestCode);
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routing happens after the base handler has run: 3 goes to the album handler, 4 to
        // camera, 9 to crop, 10 to role and 11 to edit. The camera handler gets only the result
        // code, not the data intent, and any other code is ignored here.
        switch (requestCode) {
            case 3:
                handleAlbumResult(resultCode, data);
                break;
            case 4:
                handleCameraResult(resultCode);
                break;
            case 9:
                handleCropResult(resultCode, data);
                break;
            case 10:
                handleRoleResult(resultCode, data);
                break;
            case 11:
                handleEditResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swap in activityHelper, register and create preferences, run the base onCreate, then
        // restore the previous notifier. setContentView comes last, so the view fields are null
        // during the base onCreate.
        OnViewChangedNotifier previousActivityHelper = OnViewChangedNotifier.replaceNotifier(activityHelper);
        bindActivityHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActivityHelper);
        setContentView(R.layout.activity_editor);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, a first back press (repeat count 0) calls onBackPressed. The key event
        // always reaches the superclass as well.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutId) {
        super.setContentView(layoutId);
        // Every setContentView variant triggers onViewChanged, so the fields and listeners follow
        // the current layout.
        activityHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        activityHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        activityHelper.notifyViewChanged(this);
    }

    /**
     * HasViews wants a plain View findViewById; since API 26 the Activity one is generic, so it
     * is restated here.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // All lookups run in one pass, and any id missing from the layout yields null. Each later
        // step null-checks before attaching a listener.
        selectImageLayout = ((RelativeLayout) finder.findViewById(R.id.layout_select_image));
        typeTipText = ((TextView) finder.findViewById(R.id.tv_type_tip));
        contentEdit = ((EditText) finder.findViewById(R.id.edt_write_content));
        contentList = ((MobokRecyclerView) finder.findViewById(R.id.lvContent));
        previewLayout = ((LinearLayout) finder.findViewById(R.id.layout_preview));
        editMenuText = ((TextView) finder.findViewById(R.id.tv_menu_edit));
        pauseCoverLayout = ((FrameLayout) finder.findViewById(R.id.layout_pause_cover));
        playTipLayout = ((RelativeLayout) finder.findViewById(R.id.layout_tip_play));
        addContentLayout = ((RelativeLayout) finder.findViewById(R.id.layout_add_content));
        smallRolesList = ((RecyclerView) finder.findViewById(R.id.lvSmallRoles));
        sendContentText = ((TextView) finder.findViewById(R.id.tv_send_content));
        editMenuLayout = ((RelativeLayout) finder.findViewById(R.id.layout_edit_menu));
        tempAvatarSourceText = ((TextView) finder.findViewById(R.id.tv_temp_avatar_source));
        storyConsumeTimeText = ((TextView) finder.findViewById(R.id.tv_story_consume_time));
        rolesLayout = ((RelativeLayout) finder.findViewById(R.id.layout_roles));
        editRoleAvatarCover = ((FrameLayout) finder.findViewById(R.id.layout_edit_role_avatar_cover));
        titleText = ((TextView) finder.findViewById(R.id.tvTitle));
        smallRolesLayout = ((RelativeLayout) finder.findViewById(R.id.layout_small_roles));
        readProgressBar = ((ProgressBar) finder.findViewById(R.id.pb_readProgress));
        deleteMenuText = ((TextView) finder.findViewById(R.id.tv_menu_delete));
        rolesList = ((RecyclerView) finder.findViewById(R.id.lvRoles));
        // Views that only trigger an action and have no field, like this confirm button, are
        // looked up into a local and used once.
        View view_confirm_edit = finder.findViewById(R.id.layout_confirm_edit);
        if (view_confirm_edit!= null) {
            view_confirm_edit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    confirmEdit();
                }

            });
        }
        if (deleteMenuText!= null) {
            deleteMenuText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    deleteMenu();
                }

            });
        }
        if (pauseCoverLayout!= null) {
            pauseCoverLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    hidePauseCover();
                }

            });
        }
        if (editMenuText!= null) {
            editMenuText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openEditMenu();
                }

            });
        }
        View view_preview = finder.findViewById(R.id.img_preview);
        if (view_preview!= null) {
            view_preview.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    previewStory();
                }

            });
        }
        View view_choose_album = finder.findViewById(R.id.layout_choose_album);
        if (view_choose_album!= null) {
            view_choose_album.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    chooseAlbum();
                }

            });
        }
        // contentEdit gets both a click handler and an editor-action handler. The action handler
        // always returns true, so the IME action counts as handled and the editor's default
        // behaviour for it does not run.
        if (contentEdit!= null) {
            contentEdit.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onContentEdit();
                }

            });
            contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    handleEditorAction(textView, actionId);
                    return true;
                }

            });
        }
        View view_edit_role = finder.findViewById(R.id.img_edit_role);
        if (view_edit_role!= null) {
            view_edit_role.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    editRole();
                }

            });
        }
        View view_back = finder.findViewById(R.id.img_back);
        if (view_back!= null) {
            view_back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    goBack();
                }

            });
        }
        View view_publish = finder.findViewById(R.id.img_publish);
        if (view_publish!= null) {
            view_publish.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    publish();
                }

            });
        }
        View view_choose_camera = finder.findViewById(R.id.layout_choose_camera);
        if (view_choose_camera!= null) {
            view_choose_camera.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    chooseCamera();
                }

            });
        }
        if (rolesLayout!= null) {
            rolesLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openRoles();
                }

            });
        }
        if (sendContentText!= null) {
            sendContentText.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    sendContent();
                }

            });
        }
        View view_quit_preview = finder.findViewById(R.id.tv_quit_preview);
        if (view_quit_preview!= null) {
            view_quit_preview.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    quitPreview();
                }

            });
        }
        View view_add_image = finder.findViewById(R.id.img_add_image);
        if (view_add_image!= null) {
            view_add_image.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    addImage();
                }

            });
        }
        if (contentList!= null) {
            // handleTouch's result is returned unchanged: true consumes the event and skips the
            // list's own touch handling, while false lets the list scroll as usual.
            contentList.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return handleTouch(view, event);
                }

            });
        }
        // Same id as contentEdit, looked up again as a TextView to add the watcher.
        // onContentChanged runs on every text change, including changes made in code, while the
        // before and after callbacks do nothing.
        TextView edt_write_content = ((TextView) finder.findViewById(R.id.edt_write_content));
        if (edt_write_content!= null) {
            edt_write_content.addTextChangedListener(new TextWatcher() {


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onContentChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
        }
        // Runs last, once every field and listener is in place, so initViews can use any of them.
        initViews();
    }

}
