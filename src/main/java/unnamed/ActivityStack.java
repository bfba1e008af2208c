/*
 * Keeps one shared stack of live activities so that any code can finish an activity by class, or
 * finish all of them at once. getInstance creates the single instance on first use. Callers push
 * an activity when it starts and pop it when it goes away. finishActivity and finishAll call
 * finish on the activities and then remove them from the stack.
 */
package unnamed;

import android.app.Activity;

import java.util.Stack;

/**
 * 管理activity的栈
 */
public class ActivityStack {
    private static ActivityStack instance = null;

    private Stack<Activity> activityStack;

    private ActivityStack() {
        activityStack = new Stack<Activity>();
    }

    public static ActivityStack getInstance() {
        if (instance == null)
            instance = new ActivityStack();

        return instance;
    }

    public void pushActivity(Activity activity) {
        if (activity != null) {
            // Null is ignored, so every entry in the stack is non-null and findActivity can call
            // getClass without a check.
            activityStack.add(activity);
        }
    }

    public void popActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }

    public void finishActivity(Class<?> c) {
        Activity activity = findActivity(c);
        if (activity != null) {
            activity.finish();
            popActivity(activity);
        }
    }
    
    public Activity findActivity(Class<?> c) {
        int size = activityStack.size();
        for (int i = 0; i < size; i++) {
            Activity a = activityStack.get(i);
            // Compares the exact runtime class, so a subclass of c does not match. The first match
            // from the bottom of the stack is returned.
            if (a.getClass() == c)
                return a;
        }
        return null;
    }
    
    public void finishAll() {
        for (Activity a : activityStack) {
            a.finish();
        }
        
        activityStack.clear();
    }
}
