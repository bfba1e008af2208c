package unnamed;

import junit.framework.Test;

/**
 * A <code>TestFailure</code> collects a failed test together with
 * the caught exception.
 *
 */
public class TestFailure {
    protected Test       failedTest;
    protected Throwable   thrownException;

    /**
     * Constructs a TestFailure with the given test and exception.
     * @param failedTest 失败测试
     * @param thrownException 异常
     */
    public TestFailure(Test failedTest, Throwable thrownException) {
        this.failedTest= failedTest;
        this.thrownException= thrownException;
    }

    @Override
    public String toString() {
        StringBuffer buffer= new StringBuffer();
        buffer.append(failedTest+": "+thrownException.getMessage());
        return buffer.toString();
    }
}
