/*
 * Removes one record from the middle of a support FragmentManager back stack by reaching its
 * private fields and methods through reflection. performRemoveFragment finds the record by name
 * and hands its position to removeBackStackEntry. For the top record that method does a normal
 * pop. Otherwise it renumbers later entries, passes the removed record's 'removed' list to the
 * record after it, destroys and detaches the fragment, and frees its slot. Field access goes
 * through two reflective helpers that print exceptions and carry on.
 */
package vn.com.mimenix.projectbase.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FragmentUtil {

    private static final String TAG = "FragmentUtil";

    private FragmentUtil() {
    }

    private static FragmentUtil instant;

    public static FragmentUtil getInstant() {
        if (instant == null) {
            synchronized (FragmentUtil.class) {
                if (instant == null) {
                    instant = new FragmentUtil();
                }
            }
        }
        return instant;

    }

    /**
     * remove backstack entry with index
     *
     * @param index
     * @param fm
     */
    public void removeBackStackEntry(int index, FragmentManager fm) {
        // Reads the manager's private back stack list; the helper returns null if the field is not
        // found on the manager's runtime class.
        @SuppressWarnings("unchecked")
        ArrayList<FragmentManager.BackStackEntry> backStack = (ArrayList<FragmentManager.BackStackEntry>) getValueFromField(null, fm,
                "mBackStack");
        // With a single entry, or when the target is the top, a normal pop does the job.
        if(backStack.size() <= 1 || backStack.size() - 1 == index){
            Log.i(TAG,"Invoked popBackStack on manager");
            fm.popBackStack();
            return;
        }
        // This check runs after the top-pop check, so an out-of-range index still causes a pop
        // when the stack has one entry or fewer.
        if (backStack.size() <= index || index < 0) {
            Log.i(TAG,"Fragment index invalid: " + index);
            return;
        }

        synchronized (fm) {
            List<Fragment> activeFragments = fm.getFragments();
            // The fragment at the same position in the active fragment list is treated as the one
            // belonging to the back stack record at that position.
            if (index < 0 || index > activeFragments.size() - 1 || activeFragments.get(index) == null) {
                Log.d(TAG, "Index " + index + " not valid");
                return;
            }

            // Renumber all of the subsequent fragments so the transaction can be removed properly
            for (int i = index, len = backStack.size(); i < len; i++) {
                Log.i(TAG,"Reseting mIndex of " + i + " to " + (i - 1));
                Fragment tmpFr = activeFragments.get(i);
                FragmentManager.BackStackEntry tmpBse = backStack.get(i);
                if (tmpFr != null) {
                    // Renumbering starts at index itself: with index 2 and five records, the
                    // fragments and records at positions 2, 3 and 4 get mIndex 1, 2 and 3, and a
                    // record is skipped when its fragment is null.
                    setValueToField(Fragment.class, activeFragments.get(i), "mIndex", (i - 1));
                    if (tmpBse != null) {
                        setValueToField(null, backStack.get(i), "mIndex", (i - 1));
                    } else {
                        Log.d(TAG, "BackStackEntry for index " + i + " is null");
                    }
                } else {
                    Log.d(TAG, "Fragment for index " + i + " is null");
                }
            }
            // The top record was handled by a plain pop, so after this removal a following record
            // always exists at the same position, which the reads below rely on.
            FragmentManager.BackStackEntry removedEntry = backStack.remove(index);
            int removedEntryIndex = index;
            Object removedEntryOpHead = getValueFromField(null, removedEntry, "mHead");
            Object removedOpRemovedFragment = getValueFromField(null, removedEntryOpHead, "removed");
            Object nextEntryOpHead = getValueFromField(null, backStack.get(removedEntryIndex), "mHead");
            // The removed record's head op 'removed' list is copied onto both the head op and the
            // tail op of the next record.
            setValueToField(null, nextEntryOpHead, "removed", removedOpRemovedFragment);
            Object nextEntryOpTail = getValueFromField(null, backStack.get(removedEntryIndex), "mTail");
            setValueToField(null, nextEntryOpTail, "removed", removedOpRemovedFragment);

            Log.i(TAG,"Fragments 'removed' list set to next backstack record");


            Fragment removedFragment = activeFragments.get(index);
            try {
                Method performDestoryMethod = Fragment.class.getDeclaredMethod("performDestroy");
                performDestoryMethod.setAccessible(true);
                performDestoryMethod.invoke(removedFragment);
                Log.i(TAG,"Invoked performDestory on fragment");
                List<Integer> availableIndices = (List<Integer>) getValueFromField(fm.getClass(), fm, "mAvailBackStackIndices");
                List<FragmentManager.BackStackEntry> backStackIndices = (List<FragmentManager.BackStackEntry>) getValueFromField(fm.getClass(), fm, "mBackStackIndices");
                // Target slot: the last free back stack index minus one, capped at the last
                // position; for example, free indices [2, 5] with four records give min(3, 4) = 3.
                // Without free indices it is the last position.
                int nextAvailableIndex = backStackIndices.size() - 1;
                if (availableIndices != null && availableIndices.size() > 0) {
                    nextAvailableIndex = availableIndices.get(availableIndices.size() - 1);
                    nextAvailableIndex = Math.min(backStackIndices.size() - 1, nextAvailableIndex - 1);
                } else if(backStackIndices.size() < activeFragments.size()) {
                    nextAvailableIndex = backStackIndices.size() - 1;
                }
                // The fragment and its record both move from index to the target slot, and the
                // fragment's mIndex is then set to match.
                activeFragments.remove(index);
                activeFragments.add(nextAvailableIndex, removedFragment);
                setValueToField(Fragment.class, removedFragment, "mIndex", nextAvailableIndex);
                Log.i(TAG,"Moved the fragment to the back of the list");
                removedFragment.onDetach();
                backStackIndices.remove(index);
                backStackIndices.add(nextAvailableIndex, removedEntry);
                Log.i(TAG,"Moved the backstack record to the back of the list");
                // Releases the target slot through the manager's private method, passing the new
                // position of the moved record.
                Method freeIndexMethod = fm.getClass().getDeclaredMethod("freeBackStackIndex", int.class);
                freeIndexMethod.setAccessible(true);
                freeIndexMethod.invoke(fm, nextAvailableIndex);
                Log.i(TAG,"Freed backstack index");
                setValueToField(Fragment.class, removedFragment, "mAdded", true);
                Method detachFragmentMethod = fm.getClass().getDeclaredMethod("detachFragment", Fragment.class, int.class, int.class);
                detachFragmentMethod.setAccessible(true);
                detachFragmentMethod.invoke(fm, removedFragment, 0, 0);
                Log.i(TAG,"Fragment detached");
                Method makeInactiveMethod = fm.getClass().getDeclaredMethod("makeInactive", Fragment.class);
                makeInactiveMethod.setAccessible(true);
                makeInactiveMethod.invoke(fm, removedFragment);
                Log.i(TAG,"Fragment made inactive");
                // Clears the fragment's references to its activity and manager last; any exception
                // in this try block is only printed, so steps already run stay in place.
                setValueToField(Fragment.class, removedFragment, "mActivity", null);
                setValueToField(Fragment.class, removedFragment, "mFragmentManager", null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * @param tag fragment id.
     * @param fm  FragmentManager.
     */
    public void performRemoveFragment(String tag, FragmentManager fm) {
        // Finds the first back stack record whose name equals tag and removes it through
        // removeBackStackEntry; nothing happens when no name matches.
        try {
            @SuppressWarnings("unchecked")
            ArrayList<FragmentManager.BackStackEntry> backStack = (ArrayList<FragmentManager.BackStackEntry>) getValueFromField(null, fm,
                    "mBackStack");
            // With more than one record the whole list is scanned; with exactly one, only its name
            // is checked, and an empty or missing list is ignored.
            if (backStack != null && backStack.size() > 1) {
                for (int i = 0, backStackSize = backStack.size(); backStack != null && i < backStackSize; i++) {
                    FragmentManager.BackStackEntry entry = backStack.get(i);
                    Log.i(entry.getName(),tag);
                    if (entry.getName() != null && entry.getName().equals(tag)) {
                        // Uses the loop position, which is the entry's position in the back stack
                        // list.
                        int bsrIndex = i;
                        removeBackStackEntry(bsrIndex, fm);
                        Log.d(TAG, "remove " + bsrIndex);
                        Log.d(TAG, backStack.size() + " records left in the back stack");
                        break;
                    }
                }
            } else {
                if(backStack != null && backStack.size() != 0 && backStack.get(0).getName() != null
                        && backStack.get(0).getName().equals(tag)){
                    removeBackStackEntry(0,fm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setValueToField(Class<?> clazz, Object fieldObject, String fieldName, Object value) {
        // When clazz is null the runtime class of fieldObject is used, so fieldObject must then be
        // non-null, because getClass runs outside the try.
        Class<?> c = clazz == null ? fieldObject.getClass() : clazz;
        try {
            // getDeclaredField looks only at the given class itself, not its superclasses, which
            // is why Fragment.class is passed for fragment fields.
            Field field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(fieldObject, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object getValueFromField(Class<?> clazz, Object fieldObject, String fieldName) {
        Object o = null;
        // Returns null for a null object, and also when the field is missing or unreadable,
        // because exceptions are only printed.
        if (fieldObject == null)
            return o;
        Class<?> c = clazz == null ? fieldObject.getClass() : clazz;
        try {
            Field field = c.getDeclaredField(fieldName);
            field.setAccessible(true);
            o = field.get(fieldObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o;
    }
}
