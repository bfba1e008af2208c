package unnamed;

import java.util.ArrayList;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.Protectable;
import junit.framework.Test;
import junit.framework.TestCase;

/**
 * A <code>TestResult</code> collects the results of executing a test case.
 * It is an instance of the Collecting Parameter pattern.
 * The test framework distinguishes between <i>failures</i> and <i>errors</i>.
 * A failure is anticipated and checked for with assertions. Errors are
 * unanticipated problems signified by exceptions that are not generated
 * by the framework.
 *
 */

public class TestResult  {

    protected List<TestFailure> failures;
    protected List<TestFailure> errors;
    protected List<TestListener> listeners;
    protected int testCount;
    private boolean         stopped;

    public TestResult() {
        failures= new ArrayList<TestFailure>();
        errors= new ArrayList<TestFailure>();
        listeners = new ArrayList<TestListener>();
        testCount= 0;
        stopped= false;
    }
    /**
     * 向测试结果中添加一个异常信息
     * @param test 测试
     * @param t 异常信息
     */
    public synchronized void addError(Test test, Throwable t) {
        errors.add(new TestFailure(test, t));
        for (TestListener each : copyListeners())
            each.addError(test, t);
    }
    /**
     * 向测试结果中添加一个故障信息
     * @param test 测试
     * @param t 失败
     */
    public synchronized void addFailure(Test test, AssertionFailedError t) {
        failures.add(new TestFailure(test, t));
        for (TestListener each : copyListeners())
            each.addFailure(test, t);
    }

    /**
     * 注册测试过程监听
     */
    public synchronized void addListener(TestListener listener) {
        listeners.add(listener);
    }

    private synchronized List<TestListener> copyListeners() {
        List<TestListener> copy = new ArrayList<TestListener>();
        copy.addAll(listeners);
        return copy;
    }

    public void fireEndTest(Test test) {
        for (TestListener each : copyListeners())
            each.endTest(test);
    }

    protected void runTest(final TestCase test) {
        fireStartTest(test);
        protect(test, new Protectable() {
            @Override
            public void protect() throws Throwable {
                    test.runBare();
            }
        });
        fireEndTest(test);
    }

    /**
     * Runs the protectable and records its failures and errors for the test.
     * @param test 测试用例
     * @param p 受保护的对象
     */
    public void protect(Test test, Protectable p) {
            try {
                p.protect();
            }
            catch (AssertionFailedError e) {
                addFailure(test, e);
            }
            catch (ThreadDeath e) { // don't catch ThreadDeath by accident
                throw e;
            }
            catch (Throwable e) {
                addError(test, e);
            }
    }

    public synchronized boolean isStopped() {
        return stopped;
    }

    public void fireStartTest(Test test) {
        int count = test.countTestCases();
        synchronized (this) {
            testCount+= count;
        }
        for (final TestListener each : copyListeners()) {
            each.startTest(test);
        }
    }

}
