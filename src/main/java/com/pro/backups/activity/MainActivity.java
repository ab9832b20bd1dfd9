/*
 * Bottom-tab host for three fragments. changeTab updates the three tab icons, hides the fragment
 * in currentFragment and shows the chosen one. The first time a fragment is chosen, it is added to
 * rel_main with its class name as tag. onCreate reuses fragments that the manager restored under
 * those tags, hides them all after a recreation, and then opens tab 0.
 */
package com.pro.backups.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pro.backups.R;
import com.pro.backups.fragment.BaseFragment;
import com.pro.backups.fragment.MainFragment;
import com.pro.backups.fragment.ManagerFragment;
import com.pro.backups.fragment.MineFragment;
import com.pro.backups.utils.Configs;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private LinearLayout lin_01, lin_02, lin_03;
    private ImageView lin_01_iv, lin_02_iv, lin_03_iv;

    private MainFragment mainFragment;
    private ManagerFragment managerFragment;
    private MineFragment mineFragment;

    /**
     * The fragment currently shown, hidden at the next tab change. It is null until the first
     * changeTab, including after a recreation.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        lin_01 = (LinearLayout) findViewById(R.id.lin_01);
        lin_02 = (LinearLayout) findViewById(R.id.lin_02);
        lin_03 = (LinearLayout) findViewById(R.id.lin_03);

        lin_01_iv = (ImageView) findViewById(R.id.lin_01_iv);
        lin_02_iv = (ImageView) findViewById(R.id.lin_02_iv);
        lin_03_iv = (ImageView) findViewById(R.id.lin_03_iv);

        lin_01.setOnClickListener(this);
        lin_02.setOnClickListener(this);
        lin_03.setOnClickListener(this);

        // The tag is the class name, the same tag changeTab adds with. After a recreation this
        // picks up the instance the fragment manager restored, instead of building a duplicate
        // that would sit on top of it.
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.class.getName());
        if (mainFragment == null)
            mainFragment = new MainFragment();
        managerFragment = (ManagerFragment) getSupportFragmentManager().findFragmentByTag(ManagerFragment.class.getName());
        if (managerFragment == null)
            managerFragment = new ManagerFragment();
        mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
        if (mineFragment == null)
            mineFragment = new MineFragment();

        // Restored fragments come back in their old visibility while currentFragment is null.
        // Without hiding them all, the tab that was open before would stay visible under the one
        // changeTab(0) shows.
        if (savedInstanceState != null) {
            FragmentTransaction restoreTransaction = getSupportFragmentManager().beginTransaction();
            for (Fragment restored : getSupportFragmentManager().getFragments())
                restoreTransaction.hide(restored);
            restoreTransaction.commit();
        }

        changeTab(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_01:
                changeTab(0);
                break;
            case R.id.lin_02:
                changeTab(1);
                break;
            case R.id.lin_03:
                changeTab(2);
                break;
        }
    }

    /**
     * tabNum must be 0, 1 or 2, and onClick passes only these. Each case gives the selected tab
     * its _d icon and the other two their _u icons.
     */
    private void changeTab(int tabNum) {

        BaseFragment showFragment = null;
        switch (tabNum) {
            case 0:
                lin_01_iv.setImageResource(R.drawable.ic_tab_01_d);
                lin_02_iv.setImageResource(R.drawable.ic_tab_02_u);
                lin_03_iv.setImageResource(R.drawable.ic_tab_03_u);
                showFragment = mainFragment;
                break;
            case 1:
                lin_01_iv.setImageResource(R.drawable.ic_tab_01_u);
                lin_02_iv.setImageResource(R.drawable.ic_tab_02_d);
                lin_03_iv.setImageResource(R.drawable.ic_tab_03_u);
                showFragment = managerFragment;

                // The cloud-file refresh runs before the transaction below. It fires only when the
                // fragment has already done its first load and the global Configs flag asks for an
                // update.
                if (!managerFragment.isFirstLoad && Configs.needUpdateCloudFile)
                    managerFragment.getCloudFile();
                break;
            case 2:
                lin_01_iv.setImageResource(R.drawable.ic_tab_01_u);
                lin_02_iv.setImageResource(R.drawable.ic_tab_02_u);
                lin_03_iv.setImageResource(R.drawable.ic_tab_03_d);
                showFragment = mineFragment;
                break;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Both branches hide the current fragment first. Tapping the tab that is already open
        // hides and shows the same fragment in one transaction, so it stays visible.
        if (!showFragment.isAdded()) {
            if (currentFragment != null)
                fragmentTransaction.hide(currentFragment);

            fragmentTransaction.add(R.id.rel_main, showFragment, showFragment.getClass().getName());
        } else {
            if (currentFragment != null)
                fragmentTransaction.hide(currentFragment);
            fragmentTransaction.show(showFragment);
        }
        // commit is asynchronous, but currentFragment is updated at once, so a quick second tap
        // hides the right fragment.
        fragmentTransaction.commit();
        currentFragment = showFragment;
    }
}
