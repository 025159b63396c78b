/*
 * Process-wide singleton that records the selected menu items so that a back press can return to
 * the previous item. MainMenuViewHolder pushes items as they are selected, onbackPress pops them,
 * and clearListSelected empties the history.
 */
package vn.com.mimenix.projectbase.mainMenu;

import java.util.Stack;

public class MainMenuStack {

    private static MainMenuStack instant;

    /**
     * Double-checked locking creates one shared instance on first use.
     */
    public static MainMenuStack getInstant(){
        if (instant == null){
            synchronized (MainMenuStack.class){
                if (instant == null){
                    instant = new MainMenuStack();
                }
            }
        }
        return instant;
    }

    /**
     * Stays null until the first push.
     */
    private Stack<MainMenuObject> stackMenu;

    public void addMenuObject(MainMenuObject menuObject){
        if (stackMenu == null){
            stackMenu = new Stack<>();
        }
        stackMenu.push(menuObject);
    }

    /**
     * Needs at least two entries. It pops the current item, then re-runs the item beneath it and
     * marks that item as checked; that item stays on the stack. For example, the stack [Home,
     * News] becomes [Home], Home.onClick() runs and indexChecked becomes Home's id. With fewer
     * than two entries it returns false, and the caller handles back itself.
     */
    public boolean onbackPress(){
        if (stackMenu != null && stackMenu.size() >= 2){
            try {
                stackMenu.pop();
                MainMenuObject menuItem = stackMenu.peek();
                // Calls the item directly rather than through the view holder, so the item is not
                // pushed again.
                menuItem.onClick();
                MainMenuObject.indexChecked = menuItem.getId();
                return true;
            } catch (Exception e){
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Only empties the history. indexChecked keeps its value.
     */
    public void clearListSelected(){
        if (stackMenu != null){
            stackMenu.clear();
        }
    }

}
