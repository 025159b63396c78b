/*
 * Base activity for the SDK's native screens. onCreate inflates one layout holding the toolbar,
 * the back, close and title views, the footer and the container, then hands those views to
 * subclasses through public fields. Screens are fragments swapped into R.id.container by one
 * private showScreen. Root screens replace the content without a back stack entry and call
 * onMainScreenChangeListener, detail screens are pushed, and the back key pops one entry or
 * finishes. showToastError chooses an alert or a toast by the error code. Subclasses supply the
 * splash intent used after a process restore and the root-screen callback.
 */
package vn.com.mimenix.clipvn.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.gcm.Gcm;
import vn.com.mimenix.projectbase.network.AutoValidateListener;
import vn.com.mimenix.projectbase.util.ConstantBase;

/**
 * Base of the SDK activities: the navigation bar (back, logo, close), the content container, the
 * footer, error toasts and alerts, keyboard helpers and the fragment navigation of the screens.
 */
public abstract class NativeActivityBase extends ActivitiBase {
    /**
     * Last token error seen by a screen (-102); the close button reports it to the host.
     */
    public int isError = 0;
    public Toolbar toolbar;
    public ImageView mBtnBackNavigationBar;
    public ImageView mBtnCloseNativegationBar;
    /**
     * Bound to the image view R.id.img_title.
     */
    public ImageView mTvTitle;
    public RelativeLayout mRlFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_activity_base);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title text is hidden; the bar shows the img_title image instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mBtnBackNavigationBar = (ImageView) findViewById(R.id.btn_back_navigation_bar);
        mBtnCloseNativegationBar = (ImageView) findViewById(R.id.btn_close_navigation_bar);
        mTvTitle = (ImageView) findViewById(R.id.img_title);
        mRlFooter = (RelativeLayout) findViewById(R.id.footer);
        // A process killed by the system restores this activity without the SDK state it needs,
        // so it is started again through getIntentStartSplash and this instance ends.
        if (savedInstanceState != null && savedInstanceState.getBoolean(ConstantBase.APP_IS_KILLED)) {
            // A null intent, as VegaIDRechargeGoogleActivity returns, skips the restart; the
            // activity still finishes.
            Intent startSplash = getIntentStartSplash();
            if (startSplash != null) {
                // SINGLE_TOP reuses a splash instance already on top instead of stacking another
                // one.
                startSplash.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(startSplash);
            }
            isDestroyed = true;
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so no restored detail
            // screen stays on the stack while the activity finishes.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            finish();
        }
    }

    @Override
    protected boolean handlAppForceKilled() {
        return true;
    }

    @Override
    public int getMainContentViewId() {
        // showScreen replaces the fragment in this container for every screen change.
        return R.id.container;
    }

    @Override
    protected Gcm getGcmUtil() {
        // Null: these activities supply no Gcm helper.
        return null;
    }

    @Override
    public void autoLoginWhenSesstionTimeout(AutoValidateListener validateListener) {
        // The SDK screens handle an expired token themselves (error -103), so there is nothing to
        // validate here.
        validateListener.onValidateFinish();
    }

    /**
     * One press pops one screen, or closes the activity on its root screen.
     */
    @Override
    public void onBackPressed() {
        // Only showDetailScreen adds entries, so a count of 0 means a root screen is showing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Used only when the activity is restored after its process was killed; null means no restart.
     */
    protected abstract Intent getIntentStartSplash();

    /**
     * Called after every root-screen change from showHomeScreenContent and backHomeScreenContent.
     * The commit is asynchronous, so the fragment passed in may not be attached yet.
     */
    protected abstract void onMainScreenChangeListener(Fragment currentFragment);

    /**
     * Token errors (-102 another device, -103 session expired) are shown as an alert the user has
     * to close; every other error is a toast.
     */
    public void showToastError(int code, String message) {
        // Nothing is shown for a null or empty message, or once the activity is finishing.
        if (TextUtils.isEmpty(message) || isFinishing()) {
            return;
        }
        // Example: -404 from a failed request gives a toast, while -103 gives an alert.
        if (code == -102 || code == -103) {
            showAlert(message);
        } else {
            showToast(message);
        }
    }

    public void showAlertWithEvent(String message, String firstButton, DialogInterface.OnClickListener firstListener,
                                   String secondButton, DialogInterface.OnClickListener secondListener) {
        // Either button dismisses the dialog; a null listener only means nothing else happens.
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(firstButton, firstListener)
                .setNegativeButton(secondButton, secondListener)
                .create().show();
    }

    public void showKeyBoard(View view) {
        // The view takes focus first, because showSoftInput applies to the view that receives the
        // input. SHOW_IMPLICIT marks the request as not made explicitly by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyBoard() {
        // Uses the focused view's window token; with nothing focused the call is skipped and the
        // keyboard stays as it is.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The clear button shows while the field holds text and empties it when tapped.
     */
    public void setVisibility(final EditText editText, final ImageView btnClear) {
        // Sets the button's visibility for the current text at once, then keeps it in step with
        // later edits.
        showWhileNotEmpty(editText, btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged with length 0, which hides the button; focus
                // stays in the field for new input.
                editText.setText("");
                editText.requestFocus();
            }
        });
    }

    /**
     * The eye button shows while the password field holds text and switches the password between
     * hidden and shown.
     */
    public void setStatusPassword(final EditText editText, final ImageView btnEye) {
        showWhileNotEmpty(editText, btnEye);
        btnEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field's present state, so each tap flips it: masked now means show the
                // text.
                boolean show = editText.getTransformationMethod() instanceof PasswordTransformationMethod;
                editText.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                        : new PasswordTransformationMethod());
                // Selected while the password is visible.
                btnEye.setSelected(show);
                // Keeps the cursor at the end of the text after the switch.
                editText.setSelection(editText.length());
            }
        });
    }

    private void showWhileNotEmpty(EditText editText, final View button) {
        button.setVisibility(editText.length() > 0 ? View.VISIBLE : View.GONE);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including setText from code such as the clear button.
                button.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public boolean isLanscapeScreen() {
        // Reads the current configuration on each call, so it follows rotation; any orientation
        // other than landscape gives false.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Root screen: replaces the content without a back stack entry.
     */
    public void showHomeScreenContent(Fragment fragment, Bundle bundle) {
        // OPEN transition with no back stack entry, so back cannot return to the previous root.
        showScreen(fragment, bundle, false, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        onMainScreenChangeListener(fragment);
    }

    /**
     * Detail screen: back returns to the screen shown before it.
     */
    public void showDetailScreen(Fragment fragment, Bundle bundle) {
        showScreen(fragment, bundle, true, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }

    public void showHomeScreenClearBackStack(Fragment fragment, Bundle bundle) {
        // The pop is queued before the replace, so the detail screens are gone when the new root
        // shows, and the back key then closes the activity.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showHomeScreenContent(fragment, bundle);
    }

    /**
     * Goes back to a root screen after a finished step: drops the detail screens and the progress
     * dialog the step left open.
     */
    public void backHomeScreenContent(Fragment fragment, Bundle bundle) {
        hideProgressDialog();
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The CLOSE transition animates this as a return rather than as a new screen.
        showScreen(fragment, bundle, false, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        onMainScreenChangeListener(fragment);
    }

    private void showScreen(Fragment fragment, Bundle bundle, boolean addToBackStack, int transition) {
        if (bundle != null) {
            // Arguments are set before the commit; a null bundle leaves the fragment's existing
            // arguments in place.
            fragment.setArguments(bundle);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setTransition(transition)
                .replace(getMainContentViewId(), fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // Server answers may arrive after the activity saved its state; the screen change is kept
        // anyway.
        transaction.commitAllowingStateLoss();
    }
}
