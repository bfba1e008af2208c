/*
 * Checks that TestResult.protect reports an AssertionFailedError to its listeners as a failure,
 * any other throwable as an error, and a block that returns normally as neither; the listener
 * records each report as text, in call order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;

public class TestResultTest {

    @org.junit.Test
    public void protectTellsFailuresFromErrors() {
        final List<String> seen = new ArrayList<String>();
        TestResult result = new TestResult();
        result.addListener(new TestListener() {
            public void addError(Test test, Throwable t) {
                seen.add("error " + t.getMessage());
            }

            public void addFailure(Test test, AssertionFailedError t) {
                seen.add("failure " + t.getMessage());
            }

            public void endTest(Test test) {
            }

            public void startTest(Test test) {
            }
        });
        // TestCase is abstract, so an empty anonymous subclass stands for the test; its name is
        // only passed on to the listener.
        Test test = new TestCase("sample") {
        };

        result.protect(test, () -> {
            throw new AssertionFailedError("expected 1");
        });
        result.protect(test, () -> {
            throw new IllegalStateException("broken");
        });
        result.protect(test, () -> {
        });

        // The third, passing block adds nothing, so exactly two entries remain, in the order of
        // the calls.
        assertEquals("[failure expected 1, error broken]", seen.toString());
    }
}
