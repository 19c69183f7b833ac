/*
 * Pager adapter that reuses a fixed pool of ten fragments instead of creating one per page.
 * instantiateItem claims the first free slot, lets the subclass fill it through initFragment and
 * queues its addition. finishUpdate commits that addition. destroyItem removes the fragment at
 * once, marks its slot free and calls onPause on it. A slot with position -1 is free, and more
 * than ten live pages leave the extra ones without a fragment.
 */
package ru.dormelor.bestru.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Array;

import ru.dormelor.bestru.utill.Logger;

public abstract class OPPFragmentAdapter<T extends Fragment> extends PagerAdapter {

   private FragmentManager mFragmentManager;
   private FragmentTransaction mCurTransaction = null;
   private static final int COUNT_FRAGMENT = 10; //count fragment on page

   private FragmentItem[] mFragments;

   public abstract void initFragment(T fragment, int position);

   /**
    * All ten fragments are created here through the class's no-argument constructor; its failures
    * surface as the declared exceptions.
    */
   public OPPFragmentAdapter(FragmentManager fm, Class<T> fragments) throws InstantiationException, IllegalAccessException {
      mFragmentManager = fm;
      mFragments = (FragmentItem[]) Array.newInstance(FragmentItem.class, COUNT_FRAGMENT);
      for (int i = 0; i < COUNT_FRAGMENT; i++) {
         mFragments[i] = new FragmentItem<T>();
         mFragments[i].fragment = fragments.newInstance(); 
         mFragments[i].position = -1;
      }
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      try {
         if (mFragmentManager == null)
            return;
         // Commits immediately rather than waiting for finishUpdate, so the fragment is gone
         // before the slot is handed out again.
         if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
         }
         mCurTransaction.remove(((T) object));
         if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
         }
         // release the pooled slot that held this position
         for (FragmentItem<T> f : mFragments) {
            if (f.position == position) {
               f.position = -1;
               // The slot's fragment gets onPause directly; the loop stops at the first slot
               // holding this position.
               f.fragment.onPause();
               break;
            }
         }
      } catch (Exception e) {
         Logger.logError("", e);
      }

   }

   @Override
   public boolean isViewFromObject(View view, Object object) {
      // A page's view belongs to a fragment only if it is that fragment's root view; null on
      // either side never matches.
      return object != null && view != null ? ((T)object).getView() == view : false;
   }

   @SuppressWarnings({"unchecked" })
   @Override
   public Object instantiateItem(ViewGroup container, int position) {

      // take the first free slot (position -1) from the pool
      for (FragmentItem<T> fragmentItem : mFragments) {
         if (fragmentItem.position == -1) {
            fragmentItem.position = position;

            initFragment(fragmentItem.fragment, position);
            if (mCurTransaction == null) {
               mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.add(container.getId(), (Fragment) fragmentItem.fragment);
            return fragmentItem.fragment;
         }
      }
      // Null when all ten slots are taken.
      return null;
   }

   @Override
   public void finishUpdate(ViewGroup container) {
      super.finishUpdate(container);
      // Commits the additions queued by instantiateItem; allowing state loss lets it run after the
      // activity state is saved, and pending transactions are run at once.
      if (mCurTransaction != null) {
         mCurTransaction.commitAllowingStateLoss();
         mCurTransaction = null;
         mFragmentManager.executePendingTransactions();
      }
   }

   private static String makeFragmentName(int viewId, int index) {
      return "android:switcher:" + viewId + ":" + index;
   }

   /**
    * A pool slot: position is the page it shows, or -1 when free.
    */
   private class FragmentItem<T extends Fragment> {
      T fragment;
      int position = -1;
   }
}
