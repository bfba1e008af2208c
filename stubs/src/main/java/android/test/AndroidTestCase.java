// Stand-in for the platform's instrumentation test base android.test.AndroidTestCase (not in the
// Robolectric android-all jar): a JUnit 3 TestCase that holds the Context the runner gives it.
package android.test;

import android.content.Context;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
