/*
 * Task area with three tabs, each backed by a child fragment in newtask_contain: NewTask,
 * NoFinishedTask and FinishedTask, given taskState 0, 1 and 2. onActivityCreated adds NewTask as
 * the starting tab and wires the three tab views to onClick. onClick sets the indicator under the
 * tapped tab and calls setChioceItem, which creates that tab's fragment on first use.
 * setChioceItem then hands the fragment to addFragment, which puts it into the container.
 */
package com.zennora.wifidemo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zennora.wifidemo.R;

/**
 * 功能简述：任务Fragment
 */

public class NewTaskFragment extends Fragment implements View.OnClickListener {
    /**
     * Cached tab fragments, created the first time their tab is chosen and reused afterwards.
     */
    private NewTask fragment1;
    private NoFinishedTask fragment2;
    private FinishedTask fragment3;
    private FragmentTransaction transaction;
    private RelativeLayout re_Score, re_Nofinish, re_finish;
    /**
     * Indicators under the three tabs: v1 for newtask_score, v2 for newtask_nofinish, v3 for
     * newtask_finish.
     */
    private View v1, v2, v3;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        re_Score = (RelativeLayout) getView().findViewById(R.id.newtask_score);
        re_Nofinish = (RelativeLayout) getView().findViewById(R.id.newtask_nofinish);
        re_finish = (RelativeLayout) getView().findViewById(R.id.newtask_finish);
        v1 = getView().findViewById(R.id.v1);
        v2 = getView().findViewById(R.id.v2);
        v3 = getView().findViewById(R.id.v3);
        transaction = getChildFragmentManager().beginTransaction();
        if (fragment1 == null) {
            fragment1 = new NewTask();
            transaction.add(R.id.newtask_contain, fragment1);
        } else {
            transaction.show(fragment1);
        }
        // Arguments are attached before commit, while the fragment is not yet active.
        Bundle bundle = new Bundle();
        bundle.putString("taskState", "0");
        fragment1.setArguments(bundle);
        transaction.commit();
        re_Score.setOnClickListener(this);
        re_Nofinish.setOnClickListener(this);
        re_finish.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_newtask, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case shows only its own indicator, hides the other two with GONE and then
            // switches tabs; for example, newtask_finish shows v3 and selects tab 2.
            case R.id.newtask_score:
                v1.setVisibility(View.VISIBLE);
                v2.setVisibility(View.GONE);
                v3.setVisibility(View.GONE);
                setChioceItem(0);
                break;
            case R.id.newtask_nofinish:
                v1.setVisibility(View.GONE);
                v2.setVisibility(View.VISIBLE);
                v3.setVisibility(View.GONE);
                setChioceItem(1);
                break;
            case R.id.newtask_finish:
                v1.setVisibility(View.GONE);
                v2.setVisibility(View.GONE);
                v3.setVisibility(View.VISIBLE);
                setChioceItem(2);
                break;
            default:
                break;
        }
    }
    /**
     * Maps index 0, 1 and 2 to the three tab fragments, giving each its taskState argument only
     * when it is first created; any other index selects nothing.
     */
    public void setChioceItem(int index) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        clearChioce();
        hideFragments(fragmentTransaction);
        Bundle bundle = new Bundle();

        switch (index) {
            case 0:
                if (fragment1 == null) {
                    fragment1 = new NewTask();
                    bundle.putString("taskState", "0");
                    fragment1.setArguments(bundle);
                    addFragment(fragment1);
                } else
                    addFragment(fragment1);
                break;
            case 1:

                if (fragment2 == null) {
                    fragment2 = new NoFinishedTask();
                    bundle.putString("taskState", "1");
                    fragment2.setArguments(bundle);
                    addFragment(fragment2);
                } else
                    addFragment(fragment2);
                break;
            case 2:

                if (fragment3 == null) {
                    fragment3 = new FinishedTask();
                    bundle.putString("taskState", "2");
                    fragment3.setArguments(bundle);
                    addFragment(fragment3);
                } else
                    addFragment(fragment3);
                break;

            default:
                break;

        }
    }

    /**
     * A fragment not yet in the manager goes into newtask_contain through replace, which also
     * removes the fragment occupying the container. The tab switched away from is therefore no
     * longer added and goes through replace again when it is chosen later.
     */
    private void addFragment(Fragment newFragment) {
        FragmentManager fm = this.getChildFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();

        if (fm != null && trans != null) {
            if (!newFragment.isAdded()) {
                try {
                    fm.beginTransaction().replace(R.id.newtask_contain, newFragment)
                            .commit();
                } catch (Exception ex) {

                }
            } else {
                trans.show(newFragment);
            }
        }
    }

    public void clearChioce() {
    }

    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (fragment1 != null) {
            fragmentTransaction.hide(fragment1);
        }
        if (fragment2 != null) {
            fragmentTransaction.hide(fragment2);
        }
        if (fragment3 != null) {
            fragmentTransaction.hide(fragment3);
        }
    }
}
