/*
 * Shows the waiting and result screens of a plan purchase download. While waiting,
 * startArrowAnimation loops an arrow that fades in while sliding down. showSuccess or showFailed
 * then stops that loop, hides the arrow frame and animates a success or failure image. Five
 * seconds later it calls the finish listener if one is still set. The title comes from the
 * arguments in onCreate, the views are bound in onCreateView, and onResume starts the loop only
 * while the arrow frame is visible; the host must implement OnFragmentInteractionListener, and
 * both listeners are cleared on detach.
 */
package com.zenlara.shop.wallet.fragment.purchase;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.utility.ViewUtil;

public class BuyFragment extends Fragment {
    public final static String TAG = BuyFragment.class.getSimpleName();

    /**
     * Durations in milliseconds: one arrow drop, the success fade-in, and the whole failure shake.
     */
    public static final int ARROW_DURATION = 1000;
    public static final int SUCCESS_DURATION = 1000;
    public static final int FAILED_DURATION = 1200;
    private static final String KEY_TITLE = "KEY_TITLE";
    private ViewPropertyAnimator ivArrowAnimator;
    private String mTitle;
    private OnFragmentInteractionListener mListener;
    private OnFinishListener mFinishListener;

    /**
     * Stores the title both in the instance and in the arguments, so an instance the framework
     * recreates through the empty constructor still gets it in onCreate.
     */
    public static BuyFragment newInstance(String title) {
        BuyFragment fragment = new BuyFragment(title);
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);

        return fragment;
    }

    @BindView(R.id.tv_title) AppCompatTextView tvTitle;
    @BindView(R.id.tv_subtitle) AppCompatTextView tvSubtitle;
    @BindView(R.id.fr_arrow) RelativeLayout frArrow;
    @BindView(R.id.arrow) ImageView ivArrow;
    @BindView(R.id.success) ImageView ivSuccess;
    @BindView(R.id.failed) ImageView ivFailed;

    public BuyFragment() {
        // Required empty public constructor: the framework uses it to restore the fragment, and
        // the title then comes from the arguments.
    }

    public BuyFragment(String title) {
        mTitle = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The argument value wins; the constructor's title is only the default when the key is
        // absent.
        mTitle = args.getString(KEY_TITLE, mTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the listener fails at once rather than
        // at first use.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the finish listener here keeps a pending delayed callback from showSuccess or
        // showFailed from reaching a host this fragment has left.
        mListener = null;
        mFinishListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() == null) {
            return;
        }

        // The root view must be focusable and focused for its key listener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the back key's release while the root view has focus, so it goes no
                // further; the press itself returns false and is left unhandled.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        // Once a result is shown (the arrow is gone), returning to the app keeps it.
        if (frArrow.getVisibility() == View.VISIBLE) {
            startArrowAnimation();
        }
    }

    public void setFinishListener(OnFinishListener listener) {
        mFinishListener = listener;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int what);
    }

    public interface OnFinishListener {
        void onFinishDownload();
    }

    public void showSuccess() {
        // A fragment closed with its activity (for example on rotation) has nothing to show.
        if (!isAdded()) {
            return;
        }
        // stopArrowAnimator uses the animator made by startArrowAnimation, so this is only valid
        // after onResume has started the arrow.
        stopArrowAnimator();

        tvTitle.setText(getString(R.string.purchase_plan_success));
        tvTitle.setVisibility(View.VISIBLE);

        tvSubtitle.setVisibility(View.INVISIBLE);

        // Alpha goes to zero before the image is made visible, so it appears through the fade
        // rather than showing at full opacity first.
        ivSuccess.setAlpha(0.0f);
        ivSuccess.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(SUCCESS_DURATION);
        Animator successAnimator = ObjectAnimator.ofFloat(ivSuccess, "alpha", 0.0f, 1.0f);
        animatorSet.playTogether(successAnimator);
        animatorSet.start();

        // The Handler posts to the calling thread's looper; the listener field is read only when
        // the 5000 ms have passed, so one cleared by onDetach in the meantime is not called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFinishListener != null) {
                    mFinishListener.onFinishDownload();
                }
            }
        }, 5000);
    }

    public void showFailed() {
        if (!isAdded()) {
            return;
        }
        stopArrowAnimator();

        tvTitle.setText(getString(R.string.purchase_plan_failed));
        tvTitle.setVisibility(View.VISIBLE);

        tvSubtitle.setText(getString(R.string.purchase_plan_failed_desc));
        tvSubtitle.setVisibility(View.VISIBLE);

        // Resetting position and rotation lets a repeated failure start its shake from rest.
        ivFailed.setTranslationX(0.0f);
        ivFailed.setRotation(0.0f);
        ivFailed.setVisibility(View.VISIBLE);

        // Offsets below are given per 100 and scaled by ratio; if dpToPx(160) returned 320, ratio
        // is 3.2 and the swings run -80, 64, -48, 32, -16, 0 px.
        float ratio = ViewUtil.dpToPx(160) / 100.0f;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(FAILED_DURATION);
        Animator failedAnimatorT = ObjectAnimator.ofFloat(
                ivFailed, "translationX", 0.0f * ratio, -25.0f * ratio, 20.0f * ratio, -15.0f * ratio, 10.0f * ratio, -5.0f * ratio, 0.0f * ratio, 0.0f);
        // Rotation in degrees follows the same shrinking left-right pattern as the translation,
        // and both play together over FAILED_DURATION.
        Animator failedAnimatorR = ObjectAnimator.ofFloat(
                ivFailed, "rotation", 0.0f, -5.0f, 3.0f, -3.0f, 2.0f, -1.0f, 0.0f);
        animatorSet.playTogether(failedAnimatorT, failedAnimatorR);
        animatorSet.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFinishListener != null) {
                    mFinishListener.onFinishDownload();
                }
            }
        }, 5000);
    }

    public void dismiss() {
        // Pops the top entry of the activity's back stack; this closes the fragment when its own
        // transaction is that entry.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void startArrowAnimation() {
        tvTitle.setText(mTitle);
        tvTitle.setVisibility(View.VISIBLE);

        tvSubtitle.setText(getString(R.string.purchase_plan_desc));
        tvSubtitle.setVisibility(View.VISIBLE);

        // Start state for one drop: transparent and shifted up by dpToPx(46); the animation brings
        // it to full alpha at rest over ARROW_DURATION.
        ivArrow.setAlpha(0.0f);
        ivArrow.setTranslationY(ViewUtil.dpToPx(-46));
        ivArrowAnimator = ivArrow.animate().alpha(1.0f).translationY(0.0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(ARROW_DURATION);
        ivArrowAnimator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // ivArrow.animate() returns the view's one shared animator, so the listener
                // removed here is put back by setListener(this) below, and the ivArrowAnimator
                // field still controls every later loop, which stopArrowAnimator relies on.
                ivArrowAnimator.setListener(null);

                // Each end resets the arrow and starts the same drop again, so the loop runs until
                // stopArrowAnimator removes this listener.
                ivArrow.setAlpha(0.0f);
                ivArrow.setTranslationY(ViewUtil.dpToPx(-46));
                ivArrow
                        .animate()
                        .alpha(1.0f)
                        .translationY(0.0f)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .setDuration(ARROW_DURATION)
                        .setListener(this)
                        .start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        ivArrowAnimator.start();
    }

    private void stopArrowAnimator() {
        // Cancelling calls onAnimationEnd, which would start the arrow again.
        ivArrowAnimator.setListener(null);
        ivArrowAnimator.cancel();
        frArrow.setVisibility(View.GONE);
    }
}
