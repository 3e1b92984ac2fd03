/*
 * Shows up to four subscription products as selectable cards and lets the user subscribe to, or
 * unsubscribe from, the selected one. On resume it registers three local broadcast receivers and
 * starts loading products, plus the user's subscription list when authenticated or when auto-login
 * finds no usable MSISDN. dataReceiver fills subsList and the card titles when products arrive,
 * then preselects the tab of a product the user already holds. The select button opens one of
 * several dialogs, depending on authentication, existing subscriptions and whether an MSISDN was
 * obtained. Subscribe and unsubscribe requests are checked ten seconds later by delayed runnables
 * that re-read the subscription list and report the outcome.
 */
package no.rensavo.lib.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.splashmusic.R;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import no.rensavo.lib.BeatApp;
import no.rensavo.lib.activities.BaseActivity;
import no.rensavo.lib.activities.WebViewActivity;
import no.rensavo.lib.api.LoginManager;
import no.rensavo.lib.api.retrofit.AuthManager;
import no.rensavo.lib.api.v2.RequestV2ActivateSubscription;
import no.rensavo.lib.api.v2.RequestV2DeleteSubscription;
import no.rensavo.lib.api.v2.RequestV2MsisdnForCookie;
import no.rensavo.lib.api.v2.result.V2Result;
import no.rensavo.lib.data.DataProvider;
import no.rensavo.lib.events.LoginEvent;
import no.rensavo.lib.interfaces.PagerListener;
import no.rensavo.lib.interfaces.UpdateListener;
import no.rensavo.lib.model.MsisdnResponse;
import no.rensavo.lib.model.Product;
import no.rensavo.lib.model.Subscription;
import no.rensavo.lib.utils.Logger;
import no.rensavo.lib.utils.LoginManagerDialogHelper;
import no.rensavo.lib.utils.RuntimeLogger;
import no.rensavo.lib.utils.ValidationUtils;
import no.rensavo.lib.views.AlertDialogContextMenu;
import no.rensavo.lib.views.RobotoTextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment holding the subscription picker. It implements UpdateListener through onUpdate, which
 * the unsubscribe check also calls directly, and PagerListener through an empty onPageSelected.
 */
public class SubscriptionFragment extends BaseFragment implements UpdateListener, PagerListener {

    /**
     * Argument key for the subscribe mode. subscribe() sends an activation request only when the
     * mode equals PARAM_SUBSCRIBE_API_CALL; any other value, such as PARAM_SUBSCRIBE_SMS, leaves
     * subscribe() doing nothing after dismissing the progress dialog.
     */
    public static final String EXTRA_MODE = "SubscriptionActivity.EXTRA_MODE";
    public static final String PARAM_SUBSCRIBE_API_CALL = "SubscriptionActivity.PARAM_SUBSCRIBE_API_CALL";
    public static final String PARAM_SUBSCRIBE_SMS = "SubscriptionActivity.PARAM_SUBSCRIBE_SMS";

    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;

    @BindView(R.id.btnSelect)
    AppCompatButton btnSelect;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.rlSubscriptions)
    RelativeLayout rlSubscriptions;
    @BindView(R.id.flPlay1)
    FrameLayout flPlay1;
    @BindView(R.id.flPlay2)
    FrameLayout flPlay2;
    @BindView(R.id.flPlay3)
    FrameLayout flPlay3;
    @BindView(R.id.flPlay4)
    FrameLayout flPlay4;
    @BindView(R.id.flLoading)
    FrameLayout flLoading;
    @BindView(R.id.tvFooterTitle)
    TextView tvFooterTitle;
    /**
     * The titles, images and cardViews lists are indexed 0 to 3, matching flPlay1 to flPlay4, the
     * selectTab position and the index into subsList.
     */
    @BindViews({R.id.tvTitle1, R.id.tvTitle2, R.id.tvTitle3, R.id.tvTitle4})
    List<RobotoTextView> titles;
    @BindViews({R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4})
    List<ImageView> images;
    @BindViews({R.id.cv1, R.id.cv2, R.id.cv3, R.id.cv4})
    List<CardView> cardViews;

    /**
     * Length in milliseconds of each card's alpha fade in selectTab.
     */
    private final int DURATION = 300;
    /**
     * Index of the highlighted tab, or -1 when none is selected. dataReceiver resets it to -1
     * before choosing a tab, so that selectTab's same-position early return does not skip the
     * refresh.
     */
    private int selectedTab = -1;
    /**
     * Product id of the user's first held subscription, or of the product matched in dataReceiver.
     * myRunnableSubscribe compares it with the first subscription's id after a request; if they
     * are still equal, the result is reported as failed.
     */
    private String currentSubId = "-1";
    private String currentMode;
    /**
     * Products from the latest successful products broadcast, replaced as a whole by dataReceiver;
     * list position equals tab position.
     */
    final List<Product> subsList = Collections.synchronizedList(new ArrayList<Product>());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription, container, false);

        // Defaults to API-call mode when there are no arguments or when the EXTRA_MODE key is
        // absent.
        currentMode = PARAM_SUBSCRIBE_API_CALL;
        if (getArguments() != null) {
            currentMode = getArguments().getString(EXTRA_MODE, PARAM_SUBSCRIBE_API_CALL);
        }

        // Binding must run before the listeners below are attached, because the view fields are
        // null until then.
        unbinder = ButterKnife.bind(this, view);
        ivBack.setOnClickListener(v -> {
            getActivity().finish();
        });
        // Each card area passes its zero-based tab index, which selectTab also uses as the
        // subsList index.
        flPlay1.setOnClickListener(v -> selectTab(0));
        flPlay2.setOnClickListener(v -> selectTab(1));
        flPlay3.setOnClickListener(v -> selectTab(2));
        flPlay4.setOnClickListener(v -> selectTab(3));
        btnSelect.setOnClickListener(v -> {
            // An empty list means products have not loaded yet, so the button triggers a reload
            // instead of choosing a product.
            if (subsList.size() == 0) {
                setLoading(true);
                DataProvider.get().requestProducts("network");
            } else {
                // Only the first held subscription is consulted. For example, if
                // subs.get(0).productId is "p2" and the selected product's id is "p2", the
                // unsubscribe dialog opens instead of a subscribe flow.
                Product product = subsList.get(selectedTab);
                boolean isCurrentTabIsSubscribed = false;
                ArrayList<Subscription> subs = LoginManager.getSubs();
                if (subs.size() != 0) {
                    currentSubId = subs.get(0).productId;
                    isCurrentTabIsSubscribed = product.id.equals(subs.get(0).productId);
                }
                if (!isCurrentTabIsSubscribed) {
                    // An authenticated user who already holds any subscription gets the migration
                    // message and not a second subscription. Without one, the confirmation dialog
                    // opens.
                    if (LoginManager.get().isAuthenticated()) {
                        if (subs.size() > 0) {
                            showSimpleAlertDialog(getResources().getString(R.string.subscription), getResources().getString(R.string.migration_while_subs_exists));
                        } else {
                            createSubsDialog(getActivity(), product);
                        }
                    } else {
                        // Unauthenticated path. If onResume's auto-login did not store an MSISDN,
                        // an account-creation dialog runs first; otherwise the signed-MSISDN
                        // confirmation dialog is used.
                        showProgressDialog(getActivity().getResources().getString(com.facebook.R.string
                                .com_facebook_loading));
                        if(!ValidationUtils.present(msisdn)) {
                            LoginManagerDialogHelper.get().createNewAccoutDialog(getActivity(), String
                                            .valueOf(product.recurring_price), product.name.toLowerCase(),
                                    (result, response) -> {
                                        dismissProgressDialog();
                                        // Result 0 requests the security code and then opens the
                                        // subscribe confirmation. -409 opens the login dialog. Any
                                        // other result only dismisses the progress dialog.
                                        if (result == 0) {
                                            Logger.e("requestSecurityCode: " + response);
                                            DataProvider.get().requestUserSecurityCode();
                                            createSubsDialog(getActivity(), product);
                                        } else if(result == -409) {
                                            LoginManagerDialogHelper.get().createToLoginDialog(getActivity());
                                        } else {
                                            dismissProgressDialog();
                                        }
                                    });
                        } else{
                            createSubsDialogNoAuth(getActivity(), product);
                        }
                    }
                } else {
                    createUnsubsDialog(getActivity(), product);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The three receivers are registered here and unregistered in onPause, so broadcasts are
        // handled only between resume and pause.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                registerReceiver(appTokenReceiver, new IntentFilter("no.rensavo.LOGIN"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).
                registerReceiver(dataReceiver, new IntentFilter("no.rensavo.DATA_ARRIVED"));
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).registerReceiver(redirectReceiver,
                new IntentFilter("no.rensavo.REDIRECTED_FROM_MIGRATION"));
        // The loading view stays up until dataReceiver handles a successful products result.
        setLoading(true);
        if (LoginManager.get().isAuthenticated()) {
            // Both lists are requested so that dataReceiver can read LoginManager.getSubs() when
            // the products arrive and preselect a held product.
            LoginManager.get().requestForListOfSubscriptions(null);
            DataProvider.get().requestProducts("network");
        } else{
            if (BeatApp.solver().autoLoginEnabled()) {
                showProgressDialog(getResources().getString(com.facebook.R.string.com_facebook_loading));
                // Asks for the MSISDN tied to the cookie. When both the number and its signature
                // are present, they are kept in fields for createSubsDialogNoAuth and a token is
                // requested; the progress dialog stays open in that branch, and appTokenReceiver
                // dismisses it on a matching login broadcast.
                new RequestV2MsisdnForCookie(false).exec((res, err) -> {
                    if (res.data != null && ValidationUtils.present(((MsisdnResponse) res.data).msisdn) && ValidationUtils.present(((MsisdnResponse) res.data).msisdn_signature)) {
                        msisdn = ((MsisdnResponse) res.data).msisdn;
                        msisdnSignature = ((MsisdnResponse) res.data).msisdn_signature;
                        AuthManager.requestTokenV2FromSignedMsisdn(((MsisdnResponse) res.data).msisdn,
                                ((MsisdnResponse) res.data).msisdn_signature, null);
                    } else{
                        // Without a usable MSISDN and signature, both lists are loaded anyway and
                        // the progress dialog is closed.
                        LoginManager.get().requestForListOfSubscriptions(null);
                        DataProvider.get().requestProducts("network");
                        dismissProgressDialog();
                    }
                });
            } else{
                // Auto-login disabled: only products are requested, so no tab is preselected from
                // held subscriptions.
                DataProvider.get().requestProducts("network");
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistration mirrors the three registrations in onResume.
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(appTokenReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(dataReceiver);
        LocalBroadcastManager.getInstance(BeatApp.getAppContext()).unregisterReceiver(redirectReceiver);
        super.onPause();
    }

    /**
     * Highlights the title of the chosen tab, fades its card in while fading the others out, and
     * sets the select button's visibility and label. Tapping the current tab again does nothing.
     */
    private void selectTab(int position) {
        if (selectedTab == position) {
            return;
        }

        selectedTab = position;

        // Tabs past the loaded products hide the button. For example, with 3 products, tab 3 gives
        // 3 < 3 == false, so the button becomes invisible.
        boolean isButtonVisible = selectedTab < subsList.size();
        boolean isSelectedTabIsSubscribed = false;

        if (isButtonVisible) {
            Product product = subsList.get(selectedTab);
            ArrayList<Subscription> subs = LoginManager.getSubs();
            if (subs.size() != 0) {
                currentSubId = subs.get(0).productId;
                isSelectedTabIsSubscribed = product.id.equals(subs.get(0).productId);
            }
        }

        for (int i  = 0; i < titles.size(); i++) {
            titles.get(i).setTextColor(getResources().getColor(i == position ? R.color.primary_font_light : R.color.primary_font));
            ValueAnimator cardViewAnimation = null;
            // The chosen card animates from its current alpha to 1. Other cards still visible
            // (alpha above 0) fade to 0, and cards already at 0 get no animator.
            if (i == position) {
                cardViewAnimation = ValueAnimator.ofFloat(cardViews.get(i).getAlpha(), 1f);
            } else if (cardViews.get(i).getAlpha() > 0f && i != position) {
                cardViewAnimation = ValueAnimator.ofFloat(cardViews.get(i).getAlpha(), 0f);
            }

            if (cardViewAnimation != null) {
                // The loop index is copied into a final local so the update listener lambda can
                // capture it.
                final int index =  i;
                cardViewAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                cardViewAnimation.addUpdateListener(animation -> {
                    // Each animation frame writes the current interpolated alpha onto the card.
                    float value = ((Float) (animation.getAnimatedValue())).floatValue();
                    cardViews.get(index).setAlpha(value);
                });
                cardViewAnimation.setDuration(DURATION);
                cardViewAnimation.start();
            }
        }

        if (isButtonVisible) {
            btnSelect.setVisibility(View.VISIBLE);
            // The label reads "unsubscribe" when the selected product is the user's first held
            // subscription, and "select" otherwise.
            if (isSelectedTabIsSubscribed) {
                btnSelect.setText(getResources().getString(R.string.unsubscribe));
            } else {
                btnSelect.setText(getResources().getString(R.string.select));
            }
        } else {
            btnSelect.setVisibility(View.INVISIBLE);
        }
    }

    public void showSimpleAlertDialog(String title, String message) {
        // No dialog is shown while the host activity is finishing.
        if (!getActivity().isFinishing()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.ok), null)
                    .show();
        }
    }

    @Override
    public void onUpdate(int status, String message) {
        // Only status -100 with an empty message reloads products. myRunnableUnsubscribe passes
        // exactly those values after a successful list refresh, so the tabs are rebuilt by
        // dataReceiver.
        if (isAdded() && !getActivity().isFinishing()) {
            if (status == -100) {
                if (!ValidationUtils.present(message)) {
                    DataProvider.get().requestProducts("network");
                }
            }
        }
    }

    /**
     * Shows the subscribe confirmation for a product; confirming dismisses the dialog and calls
     * subscribe.
     */
    public void createSubsDialog(FragmentActivity mActivity, Product product) {
        final LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(
                R.layout.dialog_text_and_edit_text, null);

        TextView textView = (TextView) dialogView.findViewById(R.id.tvText);
        View llPhone = dialogView.findViewById(R.id.llPhone);
        llPhone.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setTextSize(20.0f);
        // For a product named "trial" (any case), the price shown is taken from the product named
        // "daily"; the last match wins, and with no match the trial's own price is used. For
        // example, [trial, daily at 5] shows the trial text with 5.
        if ("trial".equalsIgnoreCase(product.name)) {
            Product dailyProduct = product;
            for (int i = 0; i < subsList.size(); i++) {
                if ("daily".equalsIgnoreCase(subsList.get(i).name)) {
                    dailyProduct = subsList.get(i);
                }
            }
            textView.setText(
                    String.format(mActivity.getResources().getString(
                            R.string.dialogtext_subs_splash_trial),
                            String.valueOf(product.name), String
                                    .valueOf(dailyProduct.recurring_price)));
        } else {
            textView.setText(
                    String.format(mActivity.getResources().getString(
                            R.string.dialogtext_subs_splash),
                            String.valueOf(product.name), String
                                    .valueOf(product.recurring_price),
                            String.valueOf(product.name).toLowerCase()));
        }
        // The dialog is built and shown only if the activity is not finishing.
        if (!mActivity.isFinishing()) {
            // The buttons get null listeners here and real ones in the show listener, because
            // getButton returns the buttons only after the dialog is shown. Cancel-on-outside is
            // off, so only the buttons close it.
            final AlertDialog alertDialog = new AlertDialog.Builder(
                    mActivity, BeatApp.config().getDialogThemeId())
                    .setTitle(R.string.confirmation)
                    .setPositiveButton(R.string.confirm, null)
                    .setNegativeButton(R.string.cancel, null)
                    .setView(dialogView).setCancelable(false).create();

            alertDialog.setOnShowListener(dialog -> {

                Button confirmButton = alertDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                confirmButton.setOnClickListener(v -> {
                    alertDialog.dismiss();
                    subscribe(product);
                });
                Button declineButton = alertDialog
                        .getButton(AlertDialog.BUTTON_NEGATIVE);
                declineButton.setOnClickListener(v -> alertDialog.dismiss());
            });

            alertDialog.setOnDismissListener(dialog -> dialog.dismiss());
            alertDialog.show();
            // Colours are applied after show(), once the dialog's buttons exist.
            AlertDialogContextMenu.updateColors(alertDialog);
        }
    }

    /**
     * Shows the unsubscribe confirmation for a product. Confirming sends the delete request and
     * schedules a check instead of waiting on the request's own callback.
     */
    public void createUnsubsDialog(FragmentActivity mActivity, Product product) {
        final LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(
                R.layout.dialog_text_and_edit_text, null);

        TextView textView = (TextView) dialogView.findViewById(R.id.tvText);
        View llPhone = dialogView.findViewById(R.id.llPhone);
        llPhone.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setTextSize(20.0f);
        textView.setText(
                String.format(mActivity.getResources().getString(
                        R.string.subscription_message_to_confirm_unsub),
                        product.name));
        if (!mActivity.isFinishing()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(
                    mActivity, BeatApp.config().getDialogThemeId())
                    .setTitle(R.string.confirmation)
                    .setPositiveButton(R.string.confirm, null)
                    .setNegativeButton(R.string.cancel, null)
                    .setView(dialogView).setCancelable(false).create();

            alertDialog.setOnShowListener(dialog -> {

                Button confirmButton = alertDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                confirmButton.setOnClickListener(v -> {
                    alertDialog.dismiss();
                    Intent intent = new Intent("no.rensavo.INIT_SLIDE_MENU");
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
                    showProgressDialog(mActivity.getResources().getString(com.facebook.R.string.com_facebook_loading));
                    // The subscription id is looked up from the product id. The request callback
                    // is empty; the outcome is judged only by myRunnableUnsubscribe.
                    final RequestV2DeleteSubscription request = new RequestV2DeleteSubscription(LoginManager.get().subscriptionId(product.id));
                    request.setRequestType("network");
                    request.exec((data, error) ->{});

                    // Any pending check is removed before posting, so repeated confirmations leave
                    // a single check that runs 10000 ms after the last one.
                    mHandler.removeCallbacks(myRunnableUnsubscribe);
                    mHandler.postDelayed(myRunnableUnsubscribe, 10000);
                });
                Button declineButton = alertDialog
                        .getButton(AlertDialog.BUTTON_NEGATIVE);
                declineButton.setOnClickListener(v -> alertDialog.dismiss());
            });

            alertDialog.setOnDismissListener(dialog -> dialog.dismiss());
            alertDialog.show();
            AlertDialogContextMenu.updateColors(alertDialog);
        }
    }

    /**
     * Subscribe confirmation for an unauthenticated user whose MSISDN and signature were stored by
     * onResume's auto-login.
     */
    public void createSubsDialogNoAuth(FragmentActivity mActivity, Product product) {
        final LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(
                R.layout.dialog_text_and_edit_text, null);

        TextView textView = (TextView) dialogView.findViewById(R.id.tvText);
        View llPhone = dialogView.findViewById(R.id.llPhone);
        llPhone.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setTextSize(20.0f);
        textView.setText(
                String.format(mActivity.getResources().getString(
                        R.string.dialogtext_subs_splash),
                        String.valueOf(product.name), String.valueOf(product.recurring_price),
                        String.valueOf(product.name).toLowerCase()));
        if (!mActivity.isFinishing()) {
            final AlertDialog alertDialog = new AlertDialog.Builder(
                    mActivity, BeatApp.config().getDialogThemeId())
                    .setTitle(R.string.confirmation)
                    .setPositiveButton(R.string.confirm, null)
                    .setNegativeButton(R.string.cancel, null)
                    .setView(dialogView).setCancelable(false).create();

            alertDialog.setOnShowListener(dialog -> {

                Button confirmButton = alertDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                confirmButton.setOnClickListener(v -> {
                    alertDialog.dismiss();
                    // Creates an account from the signed MSISDN. Result 0 requests the security
                    // code and then subscribes, -409 opens the login dialog, and other codes only
                    // dismiss the progress dialog.
                    LoginManagerDialogHelper.get().createAccoutMsisdnSignature(mActivity, msisdn,
                            msisdnSignature, (resultCode, responseData) -> {
                                dismissProgressDialog();
                                if (resultCode == 0) {
                                    DataProvider.get().requestUserSecurityCode();
                                    subscribe(product);
                                } else if (resultCode == -409) {
                                    LoginManagerDialogHelper.get().createToLoginDialog(mActivity);
                                }
                    });
                });
                Button declineButton = alertDialog
                        .getButton(AlertDialog.BUTTON_NEGATIVE);
                declineButton.setOnClickListener(v -> alertDialog.dismiss());
            });

            alertDialog.setOnDismissListener(dialog -> dialog.dismiss());
            alertDialog.show();
            AlertDialogContextMenu.updateColors(alertDialog);
        }
    }

    private void subscribe(Product product) {
        // Clears any progress dialog left by the caller before a new one may be shown below.
        dismissProgressDialog();
        // Only API-call mode sends an activation request; in any other mode the method ends here.
        if(currentMode.equals(PARAM_SUBSCRIBE_API_CALL)) {
            showProgressDialog(getActivity().getResources().getString(com.facebook.R.string
                    .com_facebook_loading));

            final RequestV2ActivateSubscription request = new RequestV2ActivateSubscription(product.id, true);
            request.setRequestType("network");
            request.exec((data, error) -> {
                // An error body is parsed as JSON, and its error_description is shown as a toast.
                // A parse failure only prints the stack trace. The error and data checks are
                // independent, so either one, both or neither can run.
                if (data.errorRetrofit != null) {
                    String errorBody= data.errorRetrofit;
                    JSONObject jObjError;
                    try {
                        jObjError = new JSONObject(errorBody);
                        String errMsg = jObjError.getString("error_description");
                        Toast.makeText(getActivity(),errMsg,Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (data.data != null) {
                    // On returned data, the product is remembered as sent and the slide menu is
                    // asked to reinitialise through a local broadcast.
                    LoginManager.get().rememberSubscriptionWasSent(product.id);
                    Intent intent = new Intent("no.rensavo.INIT_SLIDE_MENU");
                    LocalBroadcastManager.getInstance(BeatApp.getAppContext()).sendBroadcast(intent);
                }
            });

            // The result check is scheduled 10000 ms after sending, whatever the request callback
            // does; a previous pending check is removed first.
            mHandler.removeCallbacks(myRunnableSubscribe);
            mHandler.postDelayed(myRunnableSubscribe, 10000);
        }
    }

    /**
     * Posts the delayed subscription checks; onDestroyView removes both runnables from it.
     */
    private Handler mHandler = new Handler();
    /**
     * Refreshes the subscription list and reports success only when the status is 0, the list is
     * non-empty and the first subscription's id differs from currentSubId. Every other case shows
     * the failure message. The progress dialog is dismissed at the end.
     */
    private Runnable myRunnableSubscribe = () -> {
        LoginManager.get().requestForListOfSubscriptions((status, message) -> {
                    final ArrayList<Subscription> subs = LoginManager.getSubs();
                    if (status == 0) {
                        if (subs.size() > 0) {
                            boolean notUpdated = subs.get(0).id.equals(currentSubId);
                            if (!notUpdated) {
                                ((BaseActivity) getActivity()).showSimpleAlertDialog(getString(R.string.subscription), getString
                                        (R.string.subscription_is_success));
                            } else {
                                ((BaseActivity) getActivity()).showSimpleAlertDialog(getString(R.string.subscription), getString(R.string
                                        .subscription_is_failed));
                            }
                        } else {
                            ((BaseActivity) getActivity()).showSimpleAlertDialog(getString(R.string.subscription), getString(R.string
                                    .subscription_is_failed));
                        }
                    } else {
                        ((BaseActivity) getActivity()).showSimpleAlertDialog(getString(R.string.subscription), getString(R.string
                                .subscription_is_failed));
                    }
                    dismissProgressDialog();
        });
    };

    /**
     * Refreshes the subscription list. On status 0 it reloads products through onUpdate(-100, "");
     * otherwise it shows the deactivation message. The progress dialog is dismissed in both cases.
     */
    private Runnable myRunnableUnsubscribe = () -> LoginManager.get().requestForListOfSubscriptions((status, message) -> {
        if (status == 0) {
            onUpdate(-100, "");
        } else {
            ((BaseActivity) getActivity()).showSimpleAlertDialog(getString(R.string.subscription), getString(R.string.subscription_is_deactivate));
        }
        dismissProgressDialog();
    });

    public BroadcastReceiver appTokenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Broadcasts that arrive while the fragment is detached are ignored.
            if (!isAdded()) { return; }

            LoginEvent loginEvent = intent.getParcelableExtra(
                    "LoginEvent");

            // Only login events of type 6 are handled. Extra 0 reloads both lists behind the
            // loading view, 8 opens the login dialog, and any other value is logged; each branch
            // dismisses the progress dialog.
            if (loginEvent.getType() == 6) {
                final int status = loginEvent.getExtra();
                if (status == 0) {
                    dismissProgressDialog();
                    setLoading(true);
                    LoginManager.get().requestForListOfSubscriptions(null);
                    DataProvider.get().requestProducts("network");
                } else if(status == 8) {
                    dismissProgressDialog();
                    LoginManagerDialogHelper.get().createToLoginDialog(getActivity());
                } else {
                    Logger.e(".v2api         ", "Fail retrieving auth token basing on MSISDN info");
                    dismissProgressDialog();
                }
            }
        }
    };

    BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only products results are handled. A failed result leaves subsList and the loading
            // view as they are.
            String type = intent.getStringExtra("DataType");
            if (type.equals("RequestV2Products")) {
                if (getActivity() == null) {
                    RuntimeLogger.add("Unexpected: EditPlaylistFragment.dataReceiver, getActivity()==null", true);
                    Logger.e(".unexpected    ", "EditPlaylistFragment.dataReceiver, getActivity()==null");
                    return;
                }
                V2Result result = intent.getParcelableExtra("V2ApiResult");
                if(result.errorRetrofit == null && result.data != null) {
                    // The whole list is replaced, so tab positions always refer to the latest
                    // products.
                    subsList.clear();
                    subsList.addAll((Collection<Product>) result.data);
                    ArrayList<Subscription> subs = LoginManager.getSubs();
                    // Only four title views exist, so products past the fourth stay in subsList
                    // without a visible tab.
                    int count = Math.min(4, subsList.size());
                    for (int i = 0; i < count; i++) {
                        titles.get(i).setText(subsList.get(i).name);
                    }
                    setLoading(false);
                    // The reset to -1 lets the selectTab call below refresh the UI even if the
                    // same index was selected before.
                    selectedTab = -1;
                    // Preselects the first product whose id matches any held subscription's
                    // productId, and otherwise falls back to tab 0. For example, products [a, b,
                    // c] with a held productId "b" select tab 1 and set currentSubId to "b".
                    for (int i = 0; i < subsList.size(); i++) {
                        for (int j = 0; j < subs.size(); j++) {
                            if (subsList.get(i).id.equals(subs.get(j).productId)) {
                                currentSubId = subsList.get(i).id;
                                selectTab(i);
                                return;
                            }
                        }
                    }
                    selectTab(0);
                }
            }
        }
    };

    /**
     * Switches between the loading spinner and the content: the select button, the card area and
     * the footer.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            btnSelect.setVisibility(View.INVISIBLE);
            rlSubscriptions.setVisibility(View.GONE);
            tvFooterTitle.setVisibility(View.GONE);
            flLoading.setVisibility(View.VISIBLE);
        } else {
            btnSelect.setVisibility(View.VISIBLE);
            rlSubscriptions.setVisibility(View.VISIBLE);
            tvFooterTitle.setVisibility(View.VISIBLE);
            flLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Filled by onResume's auto-login only when both values are present. A missing msisdn sends
     * unauthenticated users to the account-creation dialog.
     */
    String msisdn = null;
    String msisdnSignature = null;
    /**
     * Opens the redirect URL in WebViewActivity, or shows an unknown-error toast when the URL is
     * missing or empty.
     */
    private BroadcastReceiver redirectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String url = intent.getStringExtra("RedirectUrl");
            if (ValidationUtils.present(url)) {
                Intent i = WebViewActivity.getLaunchIntent(getActivity(), url);
                getActivity().startActivity(i);
            } else{
                Toast.makeText(getActivity(), R.string.messageUnknownError, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
        // Pending subscription checks are cancelled so they do not run after the view is gone.
        mHandler.removeCallbacks(myRunnableSubscribe);
        mHandler.removeCallbacks(myRunnableUnsubscribe);
    }

    /**
     * Page selection needs no action here.
     */
    @Override
    public void onPageSelected() {

    }
}
