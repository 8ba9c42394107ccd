/*
 * Hosts one root FrameLayout in which a home fragment and a stack of further page fragments are
 * shown, hidden and removed, optionally behind a sliding left menu. currentFragment tracks the
 * visible page and receives clicks, back presses, activity results and refresh calls. stackFrag
 * holds the pages opened above home, bottom to top: showFragPage pushes or rewinds it, and
 * back2MainFrag pops its top page. onSaveInstanceState and onCreate carry home and the current
 * page across recreation by key. On home, leaving needs two back presses within three seconds.
 */
package com.ixrelix.core.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.ixrelix.core.CoreConfig;
import com.ixrelix.core.R;
import com.ixrelix.core.app.CoreAppManager;
import com.ixrelix.core.fragment.BaseFragment;
import com.ixrelix.core.fragment.FragMain;
import com.ixrelix.core.frame.AppExitListener;
import com.ixrelix.core.frame.AppFrame;
import com.ixrelix.core.frame.MenusPosition;
import com.ixrelix.core.utils.LsToast;
import com.ixrelix.core.widget.slidingmenu.SlidingMenu;
import com.ixrelix.core.widget.slidingmenu.app.SlidingFragmentActivity;

import java.util.Stack;

/**
 * 主activity
 */
public class MainActivitySliding extends SlidingFragmentActivity implements
        View.OnClickListener {

    /**
     * Serves both as the tag of every non-home page that showFragPage adds and as the bundle key
     * for the saved current page, so several added fragments can share this tag.
     */
    public static final String FRAG_OTHER_TAG="other_frag";
    public static final String FRAG_MAIN_TAG="Home";
    public AppExitListener appExitListener;
    // 退出标识
    public volatile boolean isBack2Finlish = false;
    public FragMain fragMain;
    // frag管理
    public FragmentManager fragmentManager;
    /**
     * 当前frag
     **/
    public BaseFragment currentFragment;
    public BaseFragment mLeftMenu;

    private Fragment saveFragment;
    private BaseFragment tmpFragment;
    private FrameLayout appRootView;

    private SlidingMenu sm;
    /**
     * Pages opened above home, bottom to top; showFragPage never pushes fragMain, and the stack is
     * not saved, so it starts empty after recreation.
     */
    private Stack<BaseFragment> stackFrag = new Stack<BaseFragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appRootView = new FrameLayout(this);
        appRootView.setId(R.id.app_root_view);
        setContentView(appRootView);
        fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the fragments, so references
        // are fetched under the keys written by onSaveInstanceState instead of being added again.
        if (savedInstanceState == null) {
            init();
        } else {
            Fragment frag=fragmentManager.getFragment(savedInstanceState, FRAG_MAIN_TAG);
            Fragment ortherfrag= fragmentManager.getFragment(savedInstanceState, FRAG_OTHER_TAG);
            if (frag!=null) {
                fragMain= (FragMain) frag;
            }
            if (ortherfrag!= null) {
                currentFragment= (BaseFragment) ortherfrag;
            }else {
                // With no saved non-home page, home is current; fragMain is still null here if it
                // was not saved.
                currentFragment=fragMain;
            }
        }

        // The menu is set up only for LEFTFRAG; otherwise sm stays null, which every later use of
        // sm checks.
        if (CoreConfig.menuPos == MenusPosition.LEFTFRAG) {
            initAnimation();
            sm = getSlidingMenu();
            setBehindContentView(R.layout.menu_left_frag);

            // The left menu fragment is added only on a fresh start, because after recreation the
            // FragmentManager restores it itself. After recreation mLeftMenu is looked up by its tag
            // and may still be null, which the listeners below allow for.
            if (savedInstanceState==null) {
                mLeftMenu = AppFrame.getAppFrame().getLeftFrag();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.menu_left_frag, mLeftMenu, "Left").commit();
            } else {
                mLeftMenu = (BaseFragment) getSupportFragmentManager().findFragmentByTag("Left");
            }

            sm.setSecondaryShadowDrawable(R.drawable.rightshadow);
            sm.setShadowDrawable(R.drawable.shadow);
            sm.setShadowWidthRes(R.dimen.shadow_width);
            sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
            sm.setTouchModeAbove(1);
            sm.setMode(0);
            sm.setBehindCanvasTransformer(mTransformer);
            sm.setAboveCanvasTransformer(mTransformerAbove);
            sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
                @Override
                public void onOpened() {
                    if (mLeftMenu != null) {
                        mLeftMenu.refreshView();
                    }
                }
            });
            sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
                @Override
                public void onClosed() {
                    if (currentFragment != null) {
                        currentFragment.refreshView();
                    }
                }
            });
        }
    }

    @Override
    public void showProgressDialog() {
        super.showProgressDialog();
    }

    /**
     * Adds home only when no home reference exists yet.
     */
    private void init() {
        if (fragMain==null) {
            fragMain= FragMain.getFragMain();
            addFrag(fragMain, FRAG_MAIN_TAG);
		}
    }

    /**
     * 添加fragment
     *
     * @param tag
     *            fragment的tag
     */
    public void addFrag(BaseFragment frag, String tag) {
        if (frag == null)
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (frag.isAdded()) {
            transaction.show(frag);
        } else {
            transaction.add(appRootView.getId(), frag, tag);
        }
        transaction.commit();

        currentFragment = frag;
    }

    @Override
    public void showFragPage(BaseFragment frag) {
        if (frag == null)
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Hides the outgoing page. Leaving home also closes the menu with animation, and sliding
        // is disabled while any non-home page is up.
        if (currentFragment == fragMain && fragMain!=null) {
            transaction.hide(fragMain);
            if (sm != null) {
                sm.setSlidingEnabled(false);
                sm.showContent(true);
            }
        } else if (currentFragment != null) {
            transaction.hide(currentFragment);
            if (sm != null) {
                sm.setSlidingEnabled(false);
            }
        }
        // 切换frag
        if (frag == fragMain) {
            for (BaseFragment f : stackFrag) {
                transaction.remove(f);
            }
            transaction.show(frag);
            stackFrag.clear();
            if (sm != null) {
                sm.setSlidingEnabled(true);
            }
        } else if (stackFrag.contains(frag)) {
            transaction.show(frag);
            BaseFragment c = stackFrag.lastElement();
            while (!c.equals(frag)) {
                stackFrag.pop();
                c = stackFrag.lastElement();
            }
        } else if (frag != null) {
            // A new page is shown if already added, otherwise added under FRAG_OTHER_TAG, then
            // pushed.
            if (frag.isAdded()) {
                transaction.show(frag);
            } else {
                transaction.add(appRootView.getId(), frag, FRAG_OTHER_TAG);
            }
            stackFrag.add(frag);
        }
        transaction.commit();
        // commit only schedules the transaction, so stopView on the outgoing page runs before the
        // switch is applied.
        if (currentFragment != null) {
            currentFragment.stopView();
        }
        currentFragment = frag;
    }

    @Override
    public void onBackPressed() {
        // The page gets the first chance to consume back; if there is none, it is not added, or
        // its onBack returns false, the double-press exit runs.
        if (currentFragment == null || !currentFragment.isAdded()
                || !currentFragment.onBack()) {
            onBack();
        }
    }

    /**
     * The first press sets the flag and shows a toast, and a thread clears it after 3000 ms. A
     * second press at 2 s exits; at 4 s the flag is already clear, so it only toasts again.
     */
    private void onBack() {
        // 是否已按过一次返回
        if (isBack2Finlish) {
            exitApplication();
            return;
        }
        isBack2Finlish = true;
        // 按两次退出计数
        CoreConfig.isActiveBreak = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    isBack2Finlish = false;
                    CoreConfig.isActiveBreak = false;
                } catch (Exception e) {
                }
            }
        }.start();
        LsToast.show(getApplicationContext(), R.string.notice_exit_app);
    }

    /**
     * The process is shut down only when AppFrame's appExit agrees.
     */
    public void exitApplication() {
        if (AppFrame.getAppFrame().appExit()) {
            CoreAppManager.AppExit(getApplicationContext(), true);
        }
    }

    /**
     * 回到上一页
     * @param bundle
     *          返回的bundle
     */
    @Override
    public void back2LastFrag(Bundle bundle) {
        // Delegates to back2MainFrag, which pops only the top page rather than going straight
        // home.
        back2MainFrag(bundle);
    }

    /**
     * 回到首页
     * @param info
     *          加载完成返回的bundle
     */
    public void back2MainFrag(final Bundle info) {
        // On home, going back means the double-press exit.
        if (currentFragment == fragMain) {
            onBack();
            return;
        }
        // With no home reference, home is fetched and shown in place of the current page, and
        // stackFrag is left as it was.
        if (fragMain == null) { //fragMain为空
            fragMain = FragMain.getFragMain();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (currentFragment != null) {
                transaction.remove(currentFragment);
            }
            if (fragMain.isAdded()) {
                transaction.show(fragMain);
            } else {
                transaction.add(appRootView.getId(), fragMain, FRAG_MAIN_TAG);
            }
            transaction.commit();
            currentFragment = fragMain;
            if (sm != null) {
                sm.setSlidingEnabled(true);
            }
        } else {
            final BaseFragment laseFrag = currentFragment;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);

            // The current page leaves both the FragmentManager and the stack.
            if (laseFrag != null) {
                transaction.remove(laseFrag);
                stackFrag.remove(laseFrag);
            }

            // With [A, B] and B current, B is removed and A is shown with sliding kept off. Only
            // when the stack becomes empty does home return with sliding on.
            if (stackFrag.size() < 1) {
                if (fragMain != null) {
                    transaction.show(fragMain);
                    transaction.commit();
                    currentFragment = fragMain;
                    fragMain.refreshView();
                    if (sm != null) {
                        sm.setSlidingEnabled(true);
                    }
                }
            } else {
                BaseFragment frag = stackFrag.lastElement();
                transaction.show(frag);
                // Unlike commit, which throws once state has been saved, commitAllowingStateLoss
                // lets this switch go through after onSaveInstanceState.
                transaction.commitAllowingStateLoss();
                currentFragment = frag;
                frag.refreshView();
                if (sm != null) {
                    sm.setSlidingEnabled(false);
                }
            }
            // The result bundle goes to whichever page is now showing.
            currentFragment.onResult(info);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks go to the menu while it is open, otherwise to the current page.
        if (sm != null && sm.isMenuShowing()) {
            if (mLeftMenu != null) {
                mLeftMenu.onClick(v);
            }
        } else {
            if (currentFragment != null) {
                currentFragment.onClick(v);
            }
        }
    }

    /*
     * 恢复数据刷新界面
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentFragment != null) {
            currentFragment.refreshView();
        }
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment only accepts fragments currently added, hence the isAdded checks; the
        // current page is saved only when it is not home.
        if (fragMain != null && fragMain.isAdded()) {
            fragmentManager.putFragment(outState, FRAG_MAIN_TAG, fragMain);
        }
        if (currentFragment != null && currentFragment != fragMain && currentFragment.isAdded()) {
            fragmentManager.putFragment(outState, FRAG_OTHER_TAG, currentFragment);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private SlidingMenu.CanvasTransformer mTransformer;
    private SlidingMenu.CanvasTransformer mTransformerAbove;
    /**
     * Cubic ease-out, (t-1)^3+1: t=0 gives 0, t=0.5 gives 0.875, t=1 gives 1.
     */
    private static Interpolator interp = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t + 1.0f;
        }
    };

    private void initAnimation() {
        mTransformer = new SlidingMenu.CanvasTransformer() {
            @TargetApi(11)
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The menu grows from 0.8 when closed to 1.0 when open, about its center. At
                // percentOpen 0.5 the scale is 0.9, and the menu's alpha follows percentOpen.
                float scale = (float) (0.8 + percentOpen * 0.2);
                canvas.scale(scale, scale, canvas.getWidth() / 2, canvas.getHeight() / 2);

                getSlidingMenu().getMenu().setAlpha(percentOpen);
            }
        };

        mTransformerAbove = new SlidingMenu.CanvasTransformer() {
            @TargetApi(11)
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // The content shrinks from 1.0 to 0.75 about its left edge at mid-height; at
                // percentOpen 0.5 the scale is 0.875.
                float scale = (float) (1-percentOpen * 0.25);
                Matrix matrix = new Matrix();
                Camera camera = new Camera();
                camera.rotateY(-45 * percentOpen);
                camera.getMatrix(matrix);
                canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
            }
        };
    }

    /**
     * Has an effect only when the sliding menu was set up.
     */
    public void setBackgroundResource(int resid) {
        if (sm != null) {
            sm.setBackgroundResource(resid);
        }
    }

    public void setBackgroundColor(int color) {
        if (sm != null) {
            sm.setBackgroundColor(color);
        }
    }

    /**
     * Returns the live stack, so changes a caller makes alter back navigation.
     */
    public Stack<BaseFragment> getStackFrag() {
        return stackFrag;
    }


}
