/*
 * Wraps common FragmentTransaction operations in static calls that do nothing when the manager is
 * null. Each call commits with commitAllowingStateLoss, so a call made after the activity saved
 * its state does not throw, though the change may be lost if the activity is restored. The slide
 * animations for the SIM switch screen depend on the tag and presence of SwitchFragment.
 */
package com.zenlara.shop.wallet.utility;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.fragment.simswitch.SwitchFragment;

public class FragmentUtil {
    // Fragment 追加
    public static void addFragment(FragmentManager manager, @NonNull Fragment fragment, int containerId, @Nullable String tag){
        if(manager == null) return;
        //すでに違うfragmentだけが存在する場合、addFragmentは１度だけ正常動作し２度目以降は無視される
        //addする前に存在確認し、存在している場合は一旦除去する
        Fragment checkFragment = manager.findFragmentByTag(tag);
        // The removal is committed as its own transaction before the add.
        if (checkFragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(checkFragment);
            transaction.commitAllowingStateLoss();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerId, fragment, tag);
        // A null back stack name still records the add, so Back undoes it.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    // Fragment 変更
    public static void replaceFragment(FragmentManager manager, @NonNull Fragment fragment, int containerId, @Nullable String tag) {
        if(manager == null) return;
        FragmentTransaction transaction = manager.beginTransaction();
        // Custom animations apply only to operations added after them, so they are set before
        // replace. Entering SwitchFragment slides in from the left, and replacing while
        // SwitchFragment is present slides it out to the left; all other cases use the default
        // transition.
        if (tag != null && tag.equals(SwitchFragment.TAG)) {
            //sim切替画面のアニメーション
            transaction.setCustomAnimations(R.anim.anim_enter_from_left, 0);
        } else if (manager.findFragmentByTag(SwitchFragment.TAG) != null) {
            //その時はsim設定画面から消えるアニメーションを入れる
            transaction.setCustomAnimations(0, R.anim.anim_exit_to_left);
        }
        // replace is not put on the back stack, so Back does not bring back the previous fragment.
        transaction.replace(containerId, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    // Fragment 削除
    public static void removeFragment(FragmentManager manager, @NonNull Fragment fragment){
        if(manager == null) return;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    public static void showFragment(FragmentManager manager, @NonNull Fragment fragment){
        if(manager == null) return;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    public static void showFragmentSlideIn(FragmentManager manager, @NonNull Fragment fragment){
        if(manager == null) return;
        FragmentTransaction transaction = manager.beginTransaction();
        // Uses the same enter animation as a replace to SwitchFragment; 0 means no exit animation.
        transaction.setCustomAnimations(R.anim.anim_enter_from_left, 0);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    public static void hideFragment(FragmentManager manager, @NonNull Fragment fragment){
        if(manager == null) return;
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

    public static void hideFragmentSlideOut(FragmentManager manager, @NonNull Fragment fragment){
        if(manager == null) return;
        FragmentTransaction transaction = manager.beginTransaction();
        // 0 means no enter animation; the hidden fragment slides out to the left.
        transaction.setCustomAnimations(0, R.anim.anim_exit_to_left);
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
    }

}
